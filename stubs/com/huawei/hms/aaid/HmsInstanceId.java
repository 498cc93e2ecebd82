// Stand-in for the Huawei HMS push SDK (com.huawei.hms.aaid): the app's client of the HMS push service.
// getToken answers with a device token made from the app id, the scope and the package, or throws ApiException
// for an empty app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private final Context m_context;

    private HmsInstanceId(Context context) {
        m_context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("the app id is empty");
        }
        return UUID.nameUUIDFromBytes((appId + scope + m_context.getPackageName()).getBytes()).toString();
    }
}
