/*
 * Every getter returns its field unchanged and every setter stores its argument without checks, so
 * unset numbers read 0 and unset flags read false.
 */
package com.velvonex.base.bean;

/**
 * The user's real-name state as the SDK server gives it (getUserInfo).
 */
public class CertificationInfo {

    private int age;
    /**
     * Kept as text here, while User keeps its registerTime as an int; nothing in this class
     * converts between the two.
     */
    private String registerTime;
    private boolean certification;
    private boolean forceCertification;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public boolean isForceCertification() {
        return forceCertification;
    }

    public void setForceCertification(boolean forceCertification) {
        this.forceCertification = forceCertification;
    }
}
