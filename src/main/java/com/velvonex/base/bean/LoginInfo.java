package com.velvonex.base.bean;

/**
 * The login result a channel hands back (authorize code, login params, custom data); the same
 * thing as the deprecated com.velvonex.common.bean.LoginInfo, whose members it takes over.
 */
@SuppressWarnings("deprecation")
public class LoginInfo extends com.velvonex.common.bean.LoginInfo {
}
