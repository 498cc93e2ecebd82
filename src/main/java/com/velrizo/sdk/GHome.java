/*
 * Adapts the game SDK's channel base class to the VivoUnionSDK. It turns the base class's init,
 * login, logout, pay and extend requests into SDK calls and reports each result through
 * doCallback. channelInitialUI must run first, because it stores the appId used by payments and
 * registers the account listener that finishes every login; channelLoginUI only stores the
 * activity and callback that this listener answers. Role data cached by extend command 1003 is
 * reported to the SDK at once and again after each successful login. Activities and callbacks are
 * kept in one field pair per flow, so each asynchronous result goes to the most recent caller of
 * that flow.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeChannelBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.ghomesdk.gameplus.utils.StringUtils;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GHome extends GHomeChannelBase {

    /**
     * Version string returned by getChannelSDKVersion, kept apart from this wrapper's own version
     * in Version.
     */
    private static final String CHANNEL_SDK_VERSION = "V4.7.4.1";
    /**
     * channel.id 分配
     */
    private static final String CHANNEL_MARKET_CODE = "G40";

    /**
     * 内部签名值
     */
    public static final String GHOME_KEY = "YOUR_GHOME_KEY";

    /**
     * Relative paths; getLoginUrl and getOrderUrl prepend Config.DOMAIN to build the full
     * endpoints.
     */
    private static final String LOGIN_URL = "/v1/gchannel/third/account/vivo/newuser";
    private static final String PAY_ORDER_URL = "/v1/gchannel/third/pay/vivo/newPayOrder";

    /**
     * 单例
     */
    private static GHome instance;

    /**
     * 空的map
     */
    private static final Map<String, String> EMPTY_MAP = new HashMap<>();

    /**
     * One activity and callback pair is kept per flow so that later SDK events can answer the
     * matching request; each new call of a flow overwrites its pair, so only the latest request of
     * that flow gets the result.
     */
    private Activity initActivity;
    private IGHomeApi.Callback initCallback;
    private Activity loginActivity;
    private IGHomeApi.Callback loginCallback;
    private Activity logoutActivity;
    private IGHomeApi.Callback logoutCallback;
    private Activity payActivity;
    private IGHomeApi.Callback payCallback;


    /**
     * Read from the appId entry of the init config map and set as the app id of every payment, so
     * it is null until channelInitialUI has read it.
     */
    private String appid;

    /**
     * 是否是竖屏
     */
    private boolean isPortrait = false;
    /**
     * Set on each successful login; used as the ext uid of payments and as the account passed to
     * queryMissOrderResult.
     */
    private String vivo_openid;
    /**
     * Auth token from the last login event; it is stored even when empty, and its emptiness
     * decides whether the login succeeds.
     */
    private String token;

    /**
     * Role fields start as empty strings and are replaced by extend command 1003, so a login
     * before that command reports an empty role to the SDK.
     */
    private String roleId = "";
    private String zoneId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String zoneName = "";

    /**
     * Lazily creates one shared instance on the first call; GHomeApplication also reads the
     * channel config through it.
     */
    public static GHome getInstance() {
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    @Override
    protected void channelInitialUI(final Activity activity, Map<String, String> configMap, IGHomeApi.Callback callback) {
        // Stored because a logout raised by the SDK is reported through the init callback rather
        // than the logout callback.
        initActivity = activity;
        initCallback = callback;
        System.out.println("star");
        // A missing or empty appId stops init before the account listener is registered and
        // reports failure code -10869610.
        appid = configMap.get("appId");
        if (StringUtils.isEmpty(appid)) {
            doCallback(activity, callback, -10869610, "初始化失败，渠道参数配置错误", EMPTY_MAP);
            return;
        }

        //账号回调注册
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String vivoName, String openId, final String authToken) {
                VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
                    //实名认证信息回调
                    @Override
                    public void onGetRealNameInfoSucc(boolean isRealNameUser, int interval) {
                        // Success path: besides the token, the extras carry isRealName and the
                        // interval value under age, both as strings, e.g. true and 18 become
                        // "true" and "18".
                        LogDebugger.println("GHome.getRealNameInfo() ->isRealName:" + isRealNameUser + " ->age:" + interval);
                        System.out.println("vivo login openId: " + openId);
                        LogDebugger.println("GHome.onAccountLogin authtoken=" + (TextUtils.isEmpty(authToken) ? "empty" : "***"));
                        // An empty or null token takes the failure branch with code -10869608;
                        // otherwise the openId is kept for payments and the cached role is
                        // reported before the login callback fires.
                        token = authToken;
                        if (!TextUtils.isEmpty(token)) {
                            LogDebugger.println("GHome.onAccountLogin 渠道登录成功");
                            vivo_openid = openId;
                            // Sends the cached role fields.
                            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName));
                            Map<String, String> extras = new HashMap<>();
                            extras.put("token", token);
                            extras.put("isRealName", String.valueOf(isRealNameUser));
                            extras.put("age", String.valueOf(interval));
                            doCallback(loginActivity, loginCallback, 0, "登录成功", extras);
                            // Runs after the login callback and asks the SDK for order results
                            // still pending for this account.
                            VivoUnionSDK.queryMissOrderResult(vivo_openid);
                        } else {
                            doCallback(loginActivity, loginCallback, -10869608, "渠道登录失败： userInfo为空", EMPTY_MAP);
                        }

                    }

                    //出错时不进行判断处理-完成后续流程
                    @Override
                    public void onGetRealNameInfoFailed() {
                        // A failed real-name query does not fail the login; the steps match the
                        // success path except that the extras hold only the token.
                        System.out.println("vivo login openId: " + openId);
                        LogDebugger.println("GHome.onAccountLogin authtoken=" + (TextUtils.isEmpty(authToken) ? "empty" : "***"));
                        token = authToken;
                        if (!TextUtils.isEmpty(token)) {
                            LogDebugger.println("GHome.onAccountLogin 渠道登录成功");
                            vivo_openid = openId;
                            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName));
                            Map<String, String> extras = new HashMap<>();
                            extras.put("token", token);
                            doCallback(loginActivity, loginCallback, 0, "登录成功", extras);
                            VivoUnionSDK.queryMissOrderResult(vivo_openid);
                        } else {
                            doCallback(loginActivity, loginCallback, -10869608, "渠道登录失败： userInfo为空", EMPTY_MAP);
                        }
                    }
                });


            }

            @Override
            public void onVivoAccountLogout(int resultCode) {
                System.out.println("vivo logout");
                // Reported with code 1 and the Constants message for that code, on the init pair
                // and not the logout pair.
                doCallback(initActivity, initCallback, 1,
                        Constants.getErrorMsg(1), EMPTY_MAP);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                System.out.println("vivo logout cancel");
                // Cancelling the SDK login answers the pending login callback with code -100.
                doCallback(loginActivity, loginCallback, -100,
                        Constants.getErrorMsg(-100), EMPTY_MAP);
            }
        });
        // Init reports success as soon as the listener is registered, without waiting for any SDK
        // event.
        doCallback(activity, callback, 0, "初始化成功", EMPTY_MAP);
    }

    /**
     * 隐私协议回调
     *
     * @param isUserAction 用户是否操作
     * @param isAgreed     用户是否同意隐私协议 true:同意/false:不同意
     */
    @Override
    public void channelOnUserAgreement(final Activity activity, boolean isUserAction, boolean isAgreed) {
        LogDebugger.println("GHome.channelOnUserAgreement() ->isUserAction:" + isUserAction + " ->isAgreed:" + isAgreed);
        // Only agreement is passed on; onPrivacyAgreed runs on the UI thread of the given
        // activity, and a refusal is only logged.
        if (isAgreed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VivoUnionSDK.onPrivacyAgreed(activity);
                    LogDebugger.println("GHome.channelOnUserAgreement() ->成功调用隐私协议" + activity);
                }
            });

        } else {
            LogDebugger.println("GHome.channelOnUserAgreement() ->隐私协议不通过");
        }
    }

    @Override
    public String getChannelCode() {
        return CHANNEL_MARKET_CODE;
    }

    @Override
    protected String getGHomeSDKVersion() {
        // Returns this wrapper's own version from Version, not the channel library version.
        return Version.VERSION;
    }

    @Override
    protected String getChannelSDKVersion() {
        return CHANNEL_SDK_VERSION;
    }

    @Override
    protected String getChannelKey() {
        // GHomeApplication uses the same key to sign its missed-order requests.
        return GHOME_KEY;
    }


    @Override
    protected void channelLoginUI(final Activity activity, IGHomeApi.Callback callback) {
        loginActivity = activity;
        loginCallback = callback;
        System.out.println("channel login");
        // Only starts the SDK login; the outcome comes later through the account listener
        // registered in channelInitialUI, which answers loginActivity and loginCallback.
        VivoUnionSDK.login(loginActivity);
    }

    @Override
    protected void channelLogoutUI(final Activity activity, IGHomeApi.Callback callback) {
        logoutActivity = activity;
        logoutCallback = callback;
        System.out.println("channel logout");
        // Logout makes no SDK call and reports success at once with an empty message.
        doCallback(logoutActivity, logoutCallback, 0, "", EMPTY_MAP);
    }

    @Override
    protected void channelPayUI(final Activity activity, Map<String, String> orderMap, IGHomeApi.Callback callback) {
        payActivity = activity;
        payCallback = callback;

        LogDebugger.println("vivo pay data:" + orderMap);
        String roleMoney = orderMap.get("money");
        //金额(元)转换为分
        DecimalFormat df = new DecimalFormat("#.##");
        // The money entry is converted from yuan to fen: "12.5" parses to 12.5, times 100 gives
        // 1250.0, which rounds to 1250 and is sent as "1250"; if parsing throws ParseException the
        // amount stays 0.
        Long pay_Price = 0L;
        try {
            pay_Price = Long.parseLong(String.valueOf((int) Math.round(df.parse(roleMoney).doubleValue() * 100.0)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //游戏服务器返回的订单号
        String out_trade_no = orderMap.get("gorder_id");
        // item_name is used as both product name and description, while vivoSignature and
        // notifyUrl from the order map are passed through as they are.
        String pay_subject = orderMap.get("item_name");
        String pay_vivoSignature = orderMap.get("vivoSignature");
        String pay_notifyUrl = orderMap.get("notifyUrl");
        LogDebugger.println("vivo pay ExtUid:" + vivo_openid);
        LogDebugger.println("vivo pay price:" + pay_Price);
        LogDebugger.println("vivo pnotifyUrl:" + pay_notifyUrl);

        // The ext uid is the openId from the last successful login and is null before one.
        VivoPayInfo payInfo = new VivoPayInfo.Builder().setAppId(appid)//VIVO申请的APP_ID
                .setCpOrderNo(out_trade_no)
                .setOrderAmount("" + pay_Price)
                .setProductDesc(pay_subject)
                .setProductName(pay_subject)
                .setVivoSignature(pay_vivoSignature)
                .setExtUid(vivo_openid)
                .setNotifyUrl(pay_notifyUrl)
                .build();

        Log.d("GHome", "vivo pay info:" + payInfo.toString());

        // Result codes map as follows: 0 reports the transaction number as complete and answers
        // success; -1 answers -10869609; -100 queries pending orders for the account again and
        // answers -10869605; any other code answers -10869604. Replies go to the payActivity and
        // payCallback fields, which hold the latest channelPayUI caller.
        VivoUnionSDK.payV2(activity, payInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo msg) {
                LogDebugger.println("vivo pay result info:" + code + ",TransNo --> " + msg.getTransNo());
                if (code == 0) {
                    LogDebugger.println("vivo pay success！");
                    List<String> listOrder = new ArrayList<>();
                    listOrder.add(msg.getTransNo());
                    VivoUnionSDK.reportOrderComplete(listOrder, false);
                    doCallback(GHome.this.payActivity, GHome.this.payCallback, 0, "支付成功", EMPTY_MAP);
                } else if (-1 == code) {
                    //vivo支付用户取消
                    LogDebugger.println("vivo pay cancel！");
                    doCallback(GHome.this.payActivity, GHome.this.payCallback, -10869609, "支付取消", EMPTY_MAP);
                } else if (-100 == code) {
                    //vivo支付结果未知,当前为支付失败
                    LogDebugger.println("vivo pay未知状态，请查询订单！");
                    VivoUnionSDK.queryMissOrderResult(vivo_openid);
                    doCallback(GHome.this.payActivity, GHome.this.payCallback, -10869605, "支付失败", EMPTY_MAP);
                } else {
                    LogDebugger.println("vivo pay fail！");
                    doCallback(GHome.this.payActivity, GHome.this.payCallback, -10869604, "支付失败", EMPTY_MAP);

                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle override from here through onStop only delegates to the base class and
        // logs.
        super.onCreate(activity);
        LogDebugger.println("GHome.onCreate() ->activity=" + activity);
        LogDebugger.println("GHome.onCreate() -> end");
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        LogDebugger.println("GHome.onStart() ->activity=" + activity);
        LogDebugger.println("GHome.onStart() -> end");
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LogDebugger.println("GHome.onDestroy()->activity=" + activity);
        LogDebugger.println("GHome.onDestroy() -> end");
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        LogDebugger.println("GHome.onResume() ->activity=" + activity);
        LogDebugger.println("GHome.onResume() -> end");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        LogDebugger.println("GHome.onPause() ->activity=" + activity);
        LogDebugger.println("GHome.onPause() -> end");

    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        LogDebugger.println("GHome.onStop() ->activity=" + activity);
        LogDebugger.println("GHome.onStop() -> end");
    }


    @Override
    public void doExtendUI(final Activity activity, int requestCommand, Map<String, String> extendMap, IGHomeApi.Callback callback) {
        // The request command is echoed in outMap under doExtendRequestCommand, which is sent with
        // the success and unknown-command replies.
        super.doExtendUI(activity, requestCommand, extendMap, null);
        final Map<String, String> outMap = new HashMap<>();
        outMap.put("doExtendRequestCommand", String.valueOf(requestCommand));

        switch (requestCommand) {
            // Command 1005 shows the SDK exit dialog; the callback fires only on confirm, and a
            // cancel sends no reply at all.
            case 1005:
                System.out.println("Channel exit");
                VivoUnionSDK.exit(activity, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                        System.out.println("vivo exit cancel");
                    }

                    @Override
                    public void onExitConfirm() {
                        System.out.println("vivo exit");
                        doCallback(activity, callback, 0, "", outMap);
                    }
                });
                return;
            // Command 1003 expects a JSON string under data; a null map, a missing data entry or
            // unparsable JSON each answer -10869612.
            case 1003:
                if (extendMap == null) {
                    doCallback(activity, callback, -10869612, Constants.getErrorMsg(-10869612), new HashMap<String, String>());
                    return;
                }
                String dataStr = extendMap.get("data");
                if (dataStr == null) {
                    doCallback(activity, callback, -10869612, Constants.getErrorMsg(-10869612), new HashMap<String, String>());
                    return;
                }
                JSONObject jsonData = null;
                try {
                    // Missing JSON keys become empty strings through optString; if parsing throws,
                    // it does so before any field is assigned, so the cached role keeps its
                    // previous values.
                    jsonData = new JSONObject(dataStr);
                    zoneId = jsonData.optString("zoneId");
                    roleId = jsonData.optString("roleId");
                    roleName = jsonData.optString("roleName");
                    roleLevel = jsonData.optString("roleLevel");
                    zoneName = jsonData.optString("zoneName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonData == null) {
                    doCallback(activity, callback, -10869612, Constants.getErrorMsg(-10869612), new HashMap<String, String>());
                    return;
                }
                // Reports the updated role right away; each later successful login reports it
                // again.
                VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName));
                doCallback(activity, callback, 0, "", outMap);
                return;
            default:
                // Any other command answers -10869613 together with the echoed command.
                doCallback(activity, callback, -10869613, Constants.getErrorMsg(-10869613), outMap);

        }
    }

    @Override
    public void showFloatIconUI(Activity activity, boolean show, int position) {
        // Only delegates to the base class; no float icon is handled here.
        super.showFloatIconUI(activity, show, position);
    }


    @Override
    public void onBackPressed(final Activity activity) {
        // Back press goes through the SDK exit dialog: confirm finishes the activity, while cancel
        // only logs and leaves it open.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                System.out.println("onBackPressed vivo exit cancel");
            }

            @Override
            public void onExitConfirm() {
                System.out.println("onBackPressed vivo exit");
                activity.finish();
            }
        });
    }

    @Override
    protected String getLoginUrl() {
        return Config.DOMAIN + LOGIN_URL;
    }

    @Override
    protected String getOrderUrl() {
        return Config.DOMAIN + PAY_ORDER_URL;
    }


    private void channelLogin() {

    }

}
