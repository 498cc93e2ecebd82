/*
 * Keeps the application context handed to init and reads the GHOME_SUPER_CHANNEL meta-data through
 * it. init must run before getApplicationSuperChannel, since appContext stays null until then.
 */
package com.ghomesdk.gameplus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ghomesdk.gameplus.log.LogDebugger;

/**
 * Reads the application's manifest meta-data, through the context BaseApplication hands over.
 */
public final class ManifestUtil {

    private static Context appContext;

    private ManifestUtil() {
    }

    public static void init(Context context) {
        // Keeping the application context rather than the given one means no Activity is held past
        // its life.
        appContext = context.getApplicationContext();
    }

    /**
     * The GHOME_SUPER_CHANNEL meta-data; "" if it is missing.
     */
    public static String getApplicationSuperChannel() {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("GHOME_SUPER_CHANNEL");
            // String.valueOf because meta-data may be parsed as a number or boolean, e.g. a value
            // of 7 gives "7".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogDebugger.exception("ManifestUtil.getApplicationSuperChannel() -> " + e);
            return "";
        }
    }
}
