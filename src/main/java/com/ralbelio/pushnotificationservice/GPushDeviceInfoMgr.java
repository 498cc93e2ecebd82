package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * . What the push SDK knows of the device: its ROM type and its ids.
 */
public class GPushDeviceInfoMgr {
    private static final String PREFS_NAME = "gpush_device_info";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * . Gets the ROM type from the maker: 0 none, 1 Xiaomi, 2 Huawei, 3 Meizu (Flyme), 4 Oppo, 5 vivo.
     *
     * @return rom类型
     */
    public static int getROMType() {
        String strManufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(strManufacturer)) {
            return 1;
        } else if ("huawei".equalsIgnoreCase(strManufacturer)) {
            return 2;
        } else if ("meizu".equalsIgnoreCase(strManufacturer)) {
            return 3;
        } else if ("oppo".equalsIgnoreCase(strManufacturer)) {
            return 4;
        } else if ("vivo".equalsIgnoreCase(strManufacturer)) {
            return 5;
        }

        return 0;
    }

    /**
     * . Gets the android id.
     *
     * @param context
     * @return android id，没有则返回""
     */
    public static String getAndroidID(Context context) {
        if (null == context) {
            return "";
        }

        String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (null == strAndroidID) ? "" : strAndroidID;
    }

    /**
     * . Gets the device id: a UUID derived from the android id, or without one a UUID kept once generated.
     *
     * @param context
     * @return device id
     */
    public static synchronized String getDeviceID(Context context) {
        if (null == context) {
            return "";
        }

        String strAndroidID = getAndroidID(context);
        if (!strAndroidID.isEmpty()) {
            return UUID.nameUUIDFromBytes(strAndroidID.getBytes(Charset.forName("UTF-8"))).toString();
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String strDeviceID = prefs.getString(PREF_DEVICE_ID, null);
        if (null == strDeviceID) {
            strDeviceID = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, strDeviceID).commit();
        }

        return strDeviceID;
    }

    /**
     * . Gets the imei, "" where the platform gives none (no phone, or no permission to read it).
     *
     * @param context
     * @return imei
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (null == context) {
            return "";
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == telephonyManager) {
                return "";
            }

            String strImei = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return (null == strImei) ? "" : strImei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
