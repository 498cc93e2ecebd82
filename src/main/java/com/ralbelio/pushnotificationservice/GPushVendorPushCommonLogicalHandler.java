/*
 * Turns a vendor pass-through JSON string into a message id and a text payload. The id defaults to
 * -1 and the contents to an empty string when their keys are absent or null.
 */
package com.ralbelio.pushnotificationservice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushVendorPushCommonLogicalHandler {
    protected static class GPushPassThroughMsg {
        int m_nMsgID = -1;
        String m_strMsgContents = "";
    }

    /**
     * Returns null for an empty string or invalid JSON, and also when the id cannot be read as an
     * int. A JSON object payload is re-serialized, a string payload is used as is, and any other
     * type leaves the contents empty.
     */
    protected static GPushPassThroughMsg parsePassThroughMsg(String strOrginalMsg) {
        if(strOrginalMsg == null || TextUtils.isEmpty(strOrginalMsg))
            return null;

        GPushPassThroughMsg passThroughMsg = null;
        try {
            JSONObject msgObj = new JSONObject(strOrginalMsg);
            passThroughMsg = new GPushPassThroughMsg();

            if(!msgObj.isNull(GPushInterface.GPUSH_MSG_ID_PARAM))
                passThroughMsg.m_nMsgID = msgObj.getInt(GPushInterface.GPUSH_MSG_ID_PARAM);

            if(!msgObj.isNull(GPushInterface.GPUSH_USER_DATA_PARAM)) {
                Object dataObject = msgObj.get(GPushInterface.GPUSH_USER_DATA_PARAM);
                if(dataObject instanceof JSONObject)
                    passThroughMsg.m_strMsgContents = dataObject.toString();
                else if(dataObject instanceof String)
                    passThroughMsg.m_strMsgContents = (String)dataObject;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return passThroughMsg;
    }
}
