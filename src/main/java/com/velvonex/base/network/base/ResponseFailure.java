/*
 * Failure result type that adds nothing, so callers tell outcomes apart by which callback method
 * runs.
 */
package com.velvonex.base.network.base;

public class ResponseFailure extends ResponseComplete {
}
