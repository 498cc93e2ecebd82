/*
 * Puts the shared GHome logic around a channel subclass. The public API methods forward to the
 * channel* hooks, and login and pay also go through the private post. post sends a signed form to
 * the back end asynchronously with OkHttp and turns the JSON answer into code, msg and data. Login
 * runs the channel first and then the back end; pay runs the back end first and then the channel.
 * All answers reach the game on the activity's UI thread through doCallback, and the lifecycle and
 * extension methods only log.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.ghomesdk.gameplus.api.impl.network.OkHttpClientInstance;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.ghomesdk.gameplus.utils.ManifestUtil;
import com.ghomesdk.gameplus.utils.SignUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel-independent part of the GHome API: a channel subclass supplies the channel* hooks,
 * this class exchanges the channel's login and creates orders at the GHome back end.
 */
public abstract class GHomeChannelBase implements IGHomeApi {

    /**
     * configMap is what getConfigMap returned for the activity.
     */
    protected abstract void channelInitialUI(Activity activity, Map<String, String> configMap, Callback callback);

    protected abstract void channelLoginUI(Activity activity, Callback callback);

    protected abstract void channelLogoutUI(Activity activity, Callback callback);

    /**
     * @param orderMap the game's order plus the back end's answer (gorder_id, vivoSignature, notifyUrl, ...)
     */
    protected abstract void channelPayUI(Activity activity, Map<String, String> orderMap, Callback callback);

    public abstract void channelOnUserAgreement(Activity activity, boolean isUserAction, boolean isAgreed);

    /**
     * Used only in initialUI's log line, together with getChannelSDKVersion.
     */
    protected abstract String getGHomeSDKVersion();

    protected abstract String getChannelSDKVersion();

    /** The key back-end requests are signed with. */
    protected abstract String getChannelKey();

    protected abstract String getLoginUrl();

    protected abstract String getOrderUrl();

    /**
     * The channel parameters (at least appId) from the settings file in assets.
     */
    public Map<String, String> getConfigMap(Context context) {
        // Overridable; initialUI passes its result to channelInitialUI.
        return Config.readSettings(context);
    }

    @Override
    public void initialUI(Activity activity, Callback callback) {
        LogDebugger.println("GHomeChannelBase.initialUI() ->GHome SDK " + getGHomeSDKVersion()
                + ", channel SDK " + getChannelSDKVersion());
        channelInitialUI(activity, getConfigMap(activity), callback);
    }

    /**
     * A channel login (code 0) is exchanged at getLoginUrl(); the game gets the back end's answer.
     * Other channel codes reach the game unchanged.
     */
    @Override
    public void loginUI(final Activity activity, final Callback callback) {
        channelLoginUI(activity, new Callback() {
            @Override
            public void onCallback(int code, String msg, Map<String, String> data) {
                // A channel success must come with a non-null data map, since post iterates it as
                // the form.
                if (code == 0) {
                    // The game's callback receives the back end's answer, not the channel's data.
                    post(activity, getLoginUrl(), data, callback);
                } else {
                    doCallback(activity, callback, code, msg, data);
                }
            }
        });
    }

    @Override
    public void logoutUI(Activity activity, Callback callback) {
        channelLogoutUI(activity, callback);
    }

    /**
     * Creates the order at getOrderUrl(), then pays it through the channel with the back end's
     * fields added to the order.
     */
    @Override
    public void payUI(final Activity activity, final Map<String, String> orderMap, final Callback callback) {
        post(activity, getOrderUrl(), orderMap, new Callback() {
            @Override
            public void onCallback(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    // A copy, so the game's map is left as it was. Back-end fields overwrite game
                    // fields with the same key: money=6 plus gorder_id=G1 reaches channelPayUI as
                    // both.
                    Map<String, String> order = new HashMap<>(orderMap);
                    order.putAll(data);
                    channelPayUI(activity, order, callback);
                } else {
                    doCallback(activity, callback, code, msg, data);
                }
            }
        });
    }

    @Override
    public void onUserAgreement(Activity activity, boolean isUserAction, boolean isAgreed) {
        channelOnUserAgreement(activity, isUserAction, isAgreed);
    }

    @Override
    public void doExtendUI(Activity activity, int requestCommand, Map<String, String> extendMap, Callback callback) {
        LogDebugger.println("GHomeChannelBase.doExtendUI() ->requestCommand:" + requestCommand);
    }

    @Override
    public void showFloatIconUI(Activity activity, boolean show, int position) {
        LogDebugger.println("GHomeChannelBase.showFloatIconUI() ->show:" + show + " ->position:" + position);
    }

    @Override
    public void onBackPressed(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onBackPressed()");
    }

    @Override
    public void onCreate(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onCreate()");
    }

    @Override
    public void onStart(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onStart()");
    }

    @Override
    public void onResume(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onResume()");
    }

    @Override
    public void onPause(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onPause()");
    }

    @Override
    public void onStop(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onStop()");
    }

    @Override
    public void onDestroy(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onDestroy()");
    }

    /**
     * Delivers a result to callback on the activity's UI thread; a null callback gets nothing.
     */
    protected void doCallback(Activity activity, final Callback callback, final int code, final String msg,
                              final Map<String, String> data) {
        if (callback == null) {
            return;
        }
        // Needed because post's answers arrive on an OkHttp thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(code, msg, data);
            }
        });
    }

    /**
     * Posts params as a signed form to url and answers with the back end's JSON: its code and msg,
     * its other fields in the data map.
     */
    private void post(final Activity activity, String url, Map<String, String> params, final Callback answer) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // The signature covers the same params as the form body and uses the channel's key.
        Request request = new Request.Builder()
                .url(url)
                .post(form.build())
                .addHeader("X-APP-ID", Config.APP_ID)
                .addHeader("X-Signature", SignUtil.paySign(params, getChannelKey()))
                .addHeader("X-Channel", ManifestUtil.getApplicationSuperChannel())
                .build();
        LogDebugger.println("GHomeChannelBase.post() ->url:" + url);
        // enqueue returns at once; the answer comes later through onFailure or onResponse.
        OkHttpClientInstance.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogDebugger.exception("GHomeChannelBase.post() ->" + e);
                fail(Constants.ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status plays no part: any body that parses as JSON with a numeric code
                // is passed on.
                String body = response.body().string();
                LogDebugger.println("GHomeChannelBase.post() ->response:" + body);
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    fail(Constants.ERROR_RESPONSE);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString flattens every value, so nested objects reach the map as JSON
                    // text.
                    data.put(key, json.optString(key));
                }
                // Removed so that data holds only the other fields.
                // {"code":"0","msg":"ok","gorder_id":"G1"} gives code 0, msg ok and data
                // {gorder_id=G1}. A missing code makes parseInt(null) throw NumberFormatException,
                // which leads to ERROR_RESPONSE.
                String code = data.remove("code");
                String msg = data.remove("msg");
                try {
                    doCallback(activity, answer, Integer.parseInt(code), msg, data);
                } catch (NumberFormatException e) {
                    fail(Constants.ERROR_RESPONSE);
                }
            }

            private void fail(int code) {
                // Failures carry an empty map rather than null, with the message from Constants.
                doCallback(activity, answer, code, Constants.getErrorMsg(code), new HashMap<String, String>());
            }
        });
    }
}
