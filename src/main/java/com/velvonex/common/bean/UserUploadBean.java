/*
 * A Role with one extra int, actionType, which defaults to 0 and whose values this class does not
 * interpret.
 */
package com.velvonex.common.bean;

import com.velvonex.base.bean.Role;

/**
 *
 * @deprecated use {@link com.velvonex.base.bean.Role} instead.
 */
@Deprecated
public class UserUploadBean extends Role {

    private int actionType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
