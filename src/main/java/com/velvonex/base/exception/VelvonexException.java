package com.velvonex.base.exception;

/**
 * A failure of the SDK's own work (e.g. saving the float menu) that its caller must handle.
 */
public class VelvonexException extends Exception {

    /**
     * Checked, so every caller must catch it or declare it.
     */
    public VelvonexException(String message) {
        super(message);
    }
}
