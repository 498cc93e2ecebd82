/*
 * Initialises the VivoUnionSDK when the application starts and handles the orders the SDK delivers
 * as missed. onCreate reads appId through GHome's config map, initialises the SDK and registers
 * mMissOrderEventHandler, which passes each delivered list to checkOrder. checkOrder posts one
 * signed form request per order to the game server. When a reply has code 0 and needReport 1, it
 * reports the transaction numbers to the SDK as complete. map2QueryString builds the request body
 * and json2Map reads the reply.
 */
package com.velrizo.sdk;

import com.velrizo.sdk.common.BaseApplication;
import com.ghomesdk.gameplus.api.impl.network.OkHttpClientInstance;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.ghomesdk.gameplus.utils.EncoderUtil;
import com.ghomesdk.gameplus.utils.ManifestUtil;
import com.ghomesdk.gameplus.utils.SignUtil;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GHomeApplication extends BaseApplication {

    /**
     * Fixed endpoint for missed-order notifications; unlike GHome's URLs it is not built from
     * Config.DOMAIN.
     */
    private static final String MISSORDER_URL = "https://mservice.example/v1/gchannel/third/pay/vivo/notifyVivoMissOrder";

    /**
     * Created together with the application object and registered in onCreate; it forwards every
     * delivered list unchanged to checkOrder.
     */
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List<OrderResultInfo> orderResultInfos) {
            checkOrder(orderResultInfos);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // appId is read through GHome's getConfigMap before the SDK is initialised with it.
        Map<String, String> mapChannelConfig = GHome.getInstance().getConfigMap(this);
        String appid = mapChannelConfig.get("appId");
        System.out.println(appid + "ds");
        VivoConfigInfo config = new VivoConfigInfo();
        // Privacy is not marked as passed here; GHome.channelOnUserAgreement calls onPrivacyAgreed
        // once the user agrees.
        config.setPassPrivacy(false);
        VivoUnionSDK.initSdk(this, appid, false,config);
        VivoUnionSDK.registerMissOrderEventHandler(this, mMissOrderEventHandler);
    }

    /**
     * Returns at once on a null or empty list. Each order becomes its own asynchronous OkHttp
     * request, so replies can arrive in any order and off the main thread.
     */
    public void checkOrder(List<OrderResultInfo> orderResultInfoList) {
        if (orderResultInfoList == null || orderResultInfoList.isEmpty()) {
            return;
        }

        // Shared by all replies of this batch and locked while in use; each reply that needs
        // reporting appends its transaction number and reports the whole list so far, so after two
        // such replies the second report holds both numbers.
        final List<String> listOrder = new ArrayList<>();
        for (int i = 0; i < orderResultInfoList.size(); i++) {
            String out_trade_no = orderResultInfoList.get(i).getCpOrderNumber();
            final String orderNumber = orderResultInfoList.get(i).getTransNo();

            Map<String, String> map = new HashMap<>();
            map.put("payOrderNo", out_trade_no);
            map.put("orderNumber", orderNumber);
            // The signature covers payOrderNo and orderNumber with GHome.GHOME_KEY and is sent in
            // the X-Signature header, while the same pair forms the url-encoded body.
            String sign = SignUtil.paySign(map, GHome.GHOME_KEY);

            String queryString = map2QueryString(map);

            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), queryString);

            LogDebugger.println("GHomeApplication => registerOrderResultEventHandler: queryString = " + queryString);

            Request.Builder builder = new Request.Builder();
            builder.url(MISSORDER_URL);
            builder.post(body);
            builder.addHeader("X-APP-ID", Config.APP_ID);
            builder.addHeader("X-Signature", sign);
            builder.addHeader("X-Channel", ManifestUtil.getApplicationSuperChannel() + "");

            Request request = builder.build();

            OkHttpClientInstance.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogDebugger.println("GHomeApplication->request onFailure");//只是一些日志
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a body that starts with { and ends with } is parsed; any other body is
                    // logged and dropped.
                    String responseStr = response.body().string();
                    if(responseStr != null && responseStr.startsWith("{") && responseStr.endsWith("}")) {
                        LogDebugger.println("GHomeApplication->request end->response->result: " + responseStr);
                    } else {
                        LogDebugger.exception("response data is not json format.");
                        return;
                    }

                    Map<String,String> resultMap = json2Map(responseStr);
                    if(resultMap != null) {
                        String code = resultMap.get("code");
                        // A code of 0 with needReport 1 triggers reporting; code 0 without it does
                        // nothing more, and any other code only logs msg.
                        if(code != null && code.equals("0")) {
                            String needReport = resultMap.get("needReport");
                            if(needReport != null && needReport.equals("1")) {
                                synchronized (listOrder) {
                                    listOrder.add(orderNumber);
                                    reportOrderComplete(listOrder);
                                }
                                LogDebugger.println("GHomeApplication->request end->response->orderNumber = " + orderNumber);
                            }
                        } else {
                            String msg = resultMap.get("msg");
                            LogDebugger.println("GHomeApplication->request end->response->msg : " + msg);
                        }

                    }
                }
            });
        }
    }

    /**
     * Joins key=value pairs with &, url-encoding only the values through EncoderUtil; pair order
     * follows HashMap key iteration, which is not fixed.
     */
    protected String map2QueryString(Map<String,String> sourceMap) {
        StringBuffer sb = new StringBuffer();
        for(String key : sourceMap.keySet()) {
            String value = sourceMap.get(key);
            if(sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(EncoderUtil.encode(value));
        }
        return sb.toString();
    }

    /**
     * Turns each top-level JSON member into a string through toString, so nested objects stay as
     * JSON text; a parse error is logged and leaves the map empty, and null is never returned.
     */
    protected Map<String, String> json2Map(String jsonString) {
        Map<String, String> resultMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIt = jsonObject.keys();
            while(keyIt.hasNext()) {
                String key = keyIt.next();
                String value = jsonObject.get(key) != null ? jsonObject.get(key).toString() : null;
                resultMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Passes true to reportOrderComplete, while GHome passes false after a direct payment result.
     */
    public void reportOrderComplete(List<String>  list){
        if(list==null || list.isEmpty()){
            return;
        }
        LogDebugger.println("GHomeApplication->reportOrderComplete->list = " + list);
        //上报已完成订单
        VivoUnionSDK.reportOrderComplete(list,true);
    }
}
