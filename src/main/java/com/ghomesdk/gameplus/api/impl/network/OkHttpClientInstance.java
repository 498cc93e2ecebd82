package com.ghomesdk.gameplus.api.impl.network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the SDK's requests share.
 */
public final class OkHttpClientInstance {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkHttpClientInstance() {
    }

    public static OkHttpClient getInstance() {
        return CLIENT;
    }
}
