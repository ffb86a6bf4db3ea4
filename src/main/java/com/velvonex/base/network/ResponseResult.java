package com.velvonex.base.network;

/**
 * An HttpHelper result: the call's status code (its meaning is set per call), the server's
 * message and the parsed data.
 */
public class ResponseResult<T> {

    private int statusCode;
    private String message;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Prints data through its own toString, so what a log line shows depends on T.
     */
    @Override
    public String toString() {
        return "ResponseResult{statusCode=" + statusCode + ", message=" + message + ", data=" + data + '}';
    }
}
