/*
 * Mutable account bean: every setter stores its argument without checks and every getter returns
 * it, so unset strings read null, numbers 0 and certification false.
 */
package com.velvonex.base.bean;

/**
 * A player account of the SDK: ids, credentials, token, bound phone, real-name state and user type.
 */
public class User {

    private String userId;
    private String userName;
    /**
     * Held as given, with no hashing or masking in this class.
     */
    private String password;
    private String accessToken;
    private String authorizeCode;
    /**
     * Kept apart from bindPhone; this class neither links nor compares the two.
     */
    private String phoneNumber;
    private String bindPhone;
    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from an unknown age here.
     */
    private int age;
    /**
     * An int here, while CertificationInfo keeps registerTime as a string; nothing in this class
     * converts between them.
     */
    private int registerTime;
    private boolean certification;
    /**
     * An int code whose values this class does not define.
     */
    private int userType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(int registerTime) {
        this.registerTime = registerTime;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
