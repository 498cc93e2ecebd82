package com.velrizo.sdk.common;

import android.app.Application;

import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.utils.ManifestUtil;

/**
 * Hands the application context to ManifestUtil and loads Config when the process starts.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ManifestUtil.init(this);
        Config.load(this);
    }
}
