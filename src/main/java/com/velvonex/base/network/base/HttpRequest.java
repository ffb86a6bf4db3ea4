/*
 * Builder that gathers a context, a URL and a parameter map into one RequestContent and hands it
 * to the shared Requester, which runs it in the background.
 */
package com.velvonex.base.network.base;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class HttpRequest {

    public static class HttpRequestBuilder {

        private final RequestContent mRequestContent = new RequestContent();

        public HttpRequestBuilder() {
            // Starts with an empty sorted map, so a request built without addParams still carries
            // non-null params.
            mRequestContent.setParams(new TreeMap<String, Object>());
        }

        public HttpRequestBuilder addContext(Context context) {
            mRequestContent.setContext(context);
            return this;
        }

        public HttpRequestBuilder addParams(Map<String, Object> params) {
            // Replaces the whole map rather than merging into it, and keeps the caller's own map,
            // so later changes by the caller show in the request.
            mRequestContent.setParams(params);
            return this;
        }

        public HttpRequestBuilder addUrl(String url) {
            mRequestContent.setRequestUrl(url);
            return this;
        }

        /**
         * Queues the request and returns at once; the result arrives later through the callback.
         */
        public void execute(CallBack callBack) {
            Requester.getInstance().enqueue(mRequestContent, callBack);
        }
    }
}
