/*
 * Holds login results in three unchecked fields: an arbitrary custom object, arbitrary login
 * parameters and the authorize code string. Each field has a plain getter and setter.
 */
package com.velvonex.common.bean;

/**
 *
 * @deprecated use {@link com.velvonex.base.bean.LoginInfo} instead.
 */
@Deprecated
public class LoginInfo {

    private Object custom;
    private Object loginParams;
    private String authorizeCode;

    public Object getCustom() {
        return custom;
    }

    public void setCustom(Object custom) {
        this.custom = custom;
    }

    public Object getLoginParams() {
        return loginParams;
    }

    public void setLoginParams(Object loginParam) {
        this.loginParams = loginParam;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
