/*
 * Created at class load with default settings; Gson instances are thread-safe, so all threads
 * share this one.
 */
package com.belriria.utils.http;

import com.google.gson.Gson;

/**
 * The one Gson the app parses its answers with.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
