/*
 * The password-change page checks the old and new passwords locally and sends them with the
 * current user to changePassword. On success, the new password replaces the stored one for that
 * user and the account page is rebuilt.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

/**
 * 凭旧密码修改密码；成功后新密码存进本地帐号。
 */
public class ModifyPasswordView extends BaseRelativeLayout {
    private PersonalCenterContainer mPersonalCenterContainer;
    private EditText mOldPassword;
    private EditText mNewPassword;

    public ModifyPasswordView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_modify_password_view, this);
    }

    @Override
    public void initVariable() {
        mOldPassword = findViewById(R.id.jh_edit_old_password);
        mNewPassword = findViewById(R.id.jh_edit_new_password);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_update_password).setOnClickListener(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_update_password) {
            updatePassword();
        }
    }

    private void updatePassword() {
        String oldPassword = mOldPassword.getText().toString();
        // This is final so the callback can store it once the server accepts it.
        final String newPassword = mNewPassword.getText().toString();
        // An empty old password is rejected here, but only the server judges whether it matches.
        // The new one must also pass isPasswordLegal.
        if (oldPassword.equals("") || newPassword.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入旧密码和新密码");
        } else if (!VerifyUtil.isPasswordLegal(newPassword)) {
            ToastUtil.getInstance(mContext).showShortToast("新密码须为6-20位字母、数字或符号");
        } else {
            // The same User object is sent with the request and updated afterwards, so the stored
            // password changes only when the server returns status 1.
            final User currentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
            showMyDialog();
            HttpHelper.changePassword(mContext, oldPassword, newPassword, currentUser, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    if (responseResult.getStatusCode() == 1) {
                        // The password is set in memory first and then written through
                        // updatePassword. On any other status neither happens, and the server's
                        // message is shown.
                        currentUser.setPassword(newPassword);
                        UserDao.getInstance(mContext).updatePassword(currentUser);
                        ToastUtil.getInstance(mContext).showLongToast("修改密码成功");
                        mPersonalCenterContainer.backToPersonalView();
                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                    }
                }
            });
        }
    }
}
