/*
 * Common result of a base request, shared by success and failure: it keeps the request that
 * produced it, a status code, a message and the parsed JSON body.
 */
package com.velvonex.base.network.base;

import org.json.JSONObject;

public class ResponseComplete {

    private RequestContent requestContent;
    private int statusCode;
    private String message;
    private JSONObject responseContent;

    public RequestContent getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(RequestContent requestContent) {
        this.requestContent = requestContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(JSONObject responseContent) {
        this.responseContent = responseContent;
    }

    /**
     * Leaves out requestContent; for example status 200, message ok and body {"ret":1} print as
     * {statusCode=200, message=ok, content={"ret":1}}.
     */
    @Override
    public String toString() {
        return "{statusCode=" + statusCode + ", message=" + message + ", content=" + responseContent + "}";
    }
}
