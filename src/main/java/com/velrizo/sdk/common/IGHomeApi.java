package com.velrizo.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * The calls a game makes on GHome.getInstance().
 */
public interface IGHomeApi {

    /**
     * Answers a call on the activity's UI thread.
     */
    interface Callback {
        /**
         * @param code 0 on success, otherwise an error code
         * @param msg  a message for the code
         * @param data the call's result fields
         */
        void onCallback(int code, String msg, Map<String, String> data);
    }

    void initialUI(Activity activity, Callback callback);

    void loginUI(Activity activity, Callback callback);

    void logoutUI(Activity activity, Callback callback);

    /**
     * @param orderMap the game's order (money in yuan, item_name, ...), posted to the back end
     */
    void payUI(Activity activity, Map<String, String> orderMap, Callback callback);

    void doExtendUI(Activity activity, int requestCommand, Map<String, String> extendMap, Callback callback);

    void showFloatIconUI(Activity activity, boolean show, int position);

    void onUserAgreement(Activity activity, boolean isUserAction, boolean isAgreed);

    void onBackPressed(Activity activity);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    String getChannelCode();
}
