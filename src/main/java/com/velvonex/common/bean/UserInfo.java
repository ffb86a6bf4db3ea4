package com.velvonex.common.bean;

/**
 *
 * @deprecated use {@link com.velvonex.base.bean.UserInfo} instead.
 */
@Deprecated
public class UserInfo extends com.velvonex.base.bean.UserInfo {
}
