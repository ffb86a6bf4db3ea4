package com.velvonex.core.bean;

/**
 * Real-name state handed to the game: age, adult flag and whether the real name is certified.
 */
public class CertificationInfo {

    /**
     * Defaults to 0; adult is stored apart and is not worked out from age here.
     */
    private int age;
    private boolean adult;
    private boolean realNameAuthentication;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isRealNameAuthentication() {
        return realNameAuthentication;
    }

    public void setRealNameAuthentication(boolean realNameAuthentication) {
        this.realNameAuthentication = realNameAuthentication;
    }
}
