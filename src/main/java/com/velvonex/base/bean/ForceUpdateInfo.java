/*
 * Holds an update package's download address and size, both as strings, so no arithmetic or unit
 * is applied here.
 */
package com.velvonex.base.bean;

public class ForceUpdateInfo {

    private String packageUrl;
    private String packageSize;

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }
}
