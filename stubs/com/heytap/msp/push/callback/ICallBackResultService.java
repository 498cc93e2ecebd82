// Stand-in for the Heytap (Oppo) push SDK (com.heytap.msp.push): the callback through which HeytapPushManager
// answers the app.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String result);
}
