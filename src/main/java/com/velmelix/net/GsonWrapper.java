package com.velmelix.net;

import com.google.gson.Gson;

/**
 * The one Gson the app uses to write and read the server's JSON.
 */
public final class GsonWrapper {

    private static final Gson GSON = new Gson();

    private GsonWrapper() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
