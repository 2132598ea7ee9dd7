// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), which no registry serves:
// the query-string and form-body parameters of a request, in the order they were added.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<Map.Entry<String, String>> queryStringParams = new ArrayList<>();
    private final List<Map.Entry<String, String>> bodyParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryStringParams;
    }

    public List<Map.Entry<String, String>> getBodyParams() {
        return bodyParams;
    }
}
