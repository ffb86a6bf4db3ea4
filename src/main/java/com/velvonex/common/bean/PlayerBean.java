/*
 * Plain holder of a result code, age, adult and real-name flags and identity and contact text,
 * with getters and setters that store values as given.
 */
package com.velvonex.common.bean;

/**
 *
 * @deprecated use {@link com.velvonex.core.bean.CertificationInfo} instead.
 */
@Deprecated
public class PlayerBean {

    /**
     * Defaults to 0 until set; this class gives its values no meaning.
     */
    private int retCode;
    /**
     * Kept as text, whereas core.bean.CertificationInfo holds age as an int, so moving a value
     * across needs parsing that fails on non-numeric text.
     */
    private String age;
    /**
     * Both flags default to false, so an unset bean reads as not adult and not certified.
     */
    private boolean adult;
    private boolean realNameAuthentication;
    private String realName;
    private String idCard;
    private String mobile;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
