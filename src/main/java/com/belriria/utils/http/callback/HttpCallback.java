/*
 * Defines the single callback through which callers receive a parsed server answer.
 */
package com.belriria.utils.http.callback;

import com.belriria.utils.http.response.HttpResponse;

/**
 * Receives the answer of {@link com.belriria.utils.http.HttpHelper#post}, on the main thread.
 */
public interface HttpCallback {

    void onResponse(HttpResponse response);
}
