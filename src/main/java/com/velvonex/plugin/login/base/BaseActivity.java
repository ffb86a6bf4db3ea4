/*
 * Base for login plugin screens, giving every subclass the AccountAction instance as the field
 * action.
 */
package com.velvonex.plugin.login.base;

import com.velvonex.plugin.login.api.AccountAction;

/**
 * 登录插件界面的基类：在核心界面模板上加上登录流程的 AccountAction。
 */
public abstract class BaseActivity extends com.velvonex.core.base.BaseActivity {

    protected AccountAction action = AccountAction.getInstance();
}
