/*
 * Process-wide singleton, made when the class loads, that wraps each request and its callback in a
 * RequestTask and passes it to its one Dispatcher.
 */
package com.velvonex.base.network.base;

public class Requester {

    private static final Requester INSTANCE = new Requester();

    private final Dispatcher mDispatcher = new Dispatcher();

    public static Requester getInstance() {
        return INSTANCE;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    void enqueue(RequestContent requestContent, CallBack callBack) {
        mDispatcher.enqueue(new RequestTask(this, requestContent, callBack));
    }
}
