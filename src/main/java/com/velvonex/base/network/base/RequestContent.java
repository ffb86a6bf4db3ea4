/*
 * Mutable holder of one request's context, URL and parameters, filled by HttpRequestBuilder and
 * handed into the Requester's task; the setters do no checks, so unset values stay null.
 */
package com.velvonex.base.network.base;

import android.content.Context;

import java.util.Map;

public class RequestContent {

    private Context context;
    private String requestUrl;
    private Map<String, Object> params;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
