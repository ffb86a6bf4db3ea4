package com.velvonex.core.certification;

/**
 * Called when the player chooses to log out at the limit tip instead of certifying.
 */
public interface CertificationListener {
    /**
     * The player leaves at the limit tip instead of certifying.
     */
    void onLogout();

    /**
     * The player has certified; this is the counterpart of onLogout.
     */
    void onCertified();
}
