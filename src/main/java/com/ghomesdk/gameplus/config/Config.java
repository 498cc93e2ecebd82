package com.ghomesdk.gameplus.config;

import android.content.Context;

import com.ghomesdk.gameplus.log.LogDebugger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The GHome back end's settings, loaded from the settings file in assets when the application
 * starts.
 */
public final class Config {

    private static final String SETTINGS_FILE = "ghome_sdk.properties";

    /** The game's app id at the GHome back end. */
    public static String APP_ID;
    /** The GHome back end's base address. */
    public static String DOMAIN;

    private Config() {
    }

    public static void load(Context context) {
        Map<String, String> settings = readSettings(context);
        APP_ID = settings.get("APP_ID");
        DOMAIN = settings.get("DOMAIN");
    }

    /**
     * All entries of the settings file; an empty map if it cannot be read.
     */
    public static Map<String, String> readSettings(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LogDebugger.exception("Config.readSettings() -> " + SETTINGS_FILE + ": " + e);
        }
        Map<String, String> settings = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            settings.put(name, properties.getProperty(name));
        }
        return settings;
    }
}
