// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves. Here it keeps what
// it is given and answers with what a test's own call has set: login cancels and pay answers
// "not paid" unless a test says otherwise.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {

    /** Pay result "not paid": neither success (0), cancel (-1) nor unknown (-100). */
    public static final int PAY_NOT_PAID = -2;

    // What the SDK was given.
    public static String appId;
    public static MissOrderEventHandler missOrderHandler;
    public static VivoAccountCallback accountCallback;
    public static Activity privacyAgreedActivity;
    public static VivoPayInfo payInfo;
    public static VivoRoleInfo roleInfo;
    public static final List<String> completedOrders = new ArrayList<>();

    // Answers a test sets; reset() restores the defaults.
    /** name, openId, token of the signed-in account; null: the user cancels login. */
    public static String[] account;
    /** real-name answer; null: the query fails. */
    public static Boolean realNameUser;
    public static int age;
    public static int payResult = PAY_NOT_PAID;
    public static boolean exitConfirm = true;
    public static final List<OrderResultInfo> missOrders = new ArrayList<>();

    public static void reset() {
        privacyAgreedActivity = null;
        payInfo = null;
        roleInfo = null;
        completedOrders.clear();
        account = null;
        realNameUser = null;
        payResult = PAY_NOT_PAID;
        exitConfirm = true;
        missOrders.clear();
    }

    public static void initSdk(Context context, String appId, boolean isDebug, VivoConfigInfo configInfo) {
        VivoUnionSDK.appId = appId;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void onPrivacyAgreed(Activity activity) {
        privacyAgreedActivity = activity;
    }

    /** Without a registered account callback (no init) nothing answers. */
    public static void login(Activity activity) {
        if (accountCallback == null) {
            return;
        }
        if (account != null) {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        } else {
            accountCallback.onVivoAccountLoginCancel();
        }
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (realNameUser != null) {
            callback.onGetRealNameInfoSucc(realNameUser, age);
        } else {
            callback.onGetRealNameInfoFailed();
        }
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        callback.onVivoPayResult(payResult, new OrderResultInfo(info.getCpOrderNo(), "TN" + info.getCpOrderNo()));
    }

    public static void queryMissOrderResult(String openId) {
        if (missOrderHandler != null) {
            missOrderHandler.process(new ArrayList<>(missOrders));
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isMissOrder) {
        completedOrders.addAll(transNos);
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirm) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
