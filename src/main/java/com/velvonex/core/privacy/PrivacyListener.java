/*
 * Receives the user's answer to the privacy agreement.
 */
package com.velvonex.core.privacy;

public interface PrivacyListener {
    void agree();

    void disagree();
}
