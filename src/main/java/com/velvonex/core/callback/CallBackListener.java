package com.velvonex.core.callback;

/**
 * The same listener as the deprecated com.velvonex.common.interfaces.CallBackListener, whose
 * members it takes over: onSuccess(T) once with the result, onFailure(code, msg) on failure.
 */
@SuppressWarnings("deprecation")
public interface CallBackListener<T> extends com.velvonex.common.interfaces.CallBackListener<T> {
}
