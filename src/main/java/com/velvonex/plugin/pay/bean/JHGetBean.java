/*
 * Two string fields that default to empty rather than null until filled.
 */
package com.velvonex.plugin.pay.bean;

public class JHGetBean {
    private String jhGet = "";
    private String transStatus = "";

    public String getJhGet() {
        return jhGet;
    }

    public String getTransStatus() {
        return transStatus;
    }
}
