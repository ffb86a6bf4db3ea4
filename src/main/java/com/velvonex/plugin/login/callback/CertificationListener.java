/*
 * Callback receiving the player's age and certification state.
 */
package com.velvonex.plugin.login.callback;

public interface CertificationListener {
    void getCertificationInfo(int age, boolean isCertification);
}
