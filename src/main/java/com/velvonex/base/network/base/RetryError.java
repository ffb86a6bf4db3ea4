/*
 * Checked exception a RetryPolicy throws once no further attempt should be made.
 */
package com.velvonex.base.network.base;

public class RetryError extends Exception {

    public RetryError(String message) {
        super(message);
    }
}
