/*
 * Plain holder of four package switches; each setter stores its argument unchanged, so a fresh
 * instance reads false for every flag and 0 for orderPollingTime.
 */
package com.velvonex.base.bean;

/**
 * The package's switches from the SDK server (getVelvonexParams).
 */
public class PackageParams {

    private boolean certificationRegister;
    private boolean forceCertification;
    private boolean privacyPolicySwitch;
    /**
     * This class fixes no unit for this value.
     */
    private int orderPollingTime;

    public boolean isCertificationRegister() {
        return certificationRegister;
    }

    public void setCertificationRegister(boolean certificationRegister) {
        this.certificationRegister = certificationRegister;
    }

    public boolean isForceCertification() {
        return forceCertification;
    }

    public void setForceCertification(boolean forceCertification) {
        this.forceCertification = forceCertification;
    }

    public boolean isPrivacyPolicySwitch() {
        return privacyPolicySwitch;
    }

    public void setPrivacyPolicySwitch(boolean privacyPolicySwitch) {
        this.privacyPolicySwitch = privacyPolicySwitch;
    }

    public int getOrderPollingTime() {
        return orderPollingTime;
    }

    public void setOrderPollingTime(int orderPollingTime) {
        this.orderPollingTime = orderPollingTime;
    }

    /**
     * Lists all four fields in declaration order, so a fresh instance prints
     * PackageParams{certificationRegister=false, forceCertification=false,
     * privacyPolicySwitch=false, orderPollingTime=0}.
     */
    @Override
    public String toString() {
        return "PackageParams{certificationRegister=" + certificationRegister + ", forceCertification="
                + forceCertification + ", privacyPolicySwitch=" + privacyPolicySwitch
                + ", orderPollingTime=" + orderPollingTime + '}';
    }
}
