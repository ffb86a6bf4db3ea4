/*
 * Shared navigation and account flows for the login screens. The jump methods and openProtocol
 * start other screens through the inherited startActivity, passing true for the login screens and
 * false for the agreement page. quickGame registers a generated account, asks for storage
 * permission to save it as an image, then logs in. accountLogin is the common last step for both
 * quick and typed registration, and it finishes the screen on status 4.
 */
package com.velvonex.plugin.login.ui;

import android.Manifest;
import android.os.Bundle;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.login.utils.Screenshot;

import java.util.List;

/**
 * 注册登录的基类（转换注册登录界面通用方法）
 */
public abstract class BaseAccountActivity extends BaseActivity {

    protected void jumpToAccountLoginActivity() {
        startActivity(true, new Bundle(), AccountLoginActivity.class);
    }

    protected void jumpToPhoneLoginActivity() {
        startActivity(true, new Bundle(), PhoneLoginActivity.class);
    }

    protected void jumpToAccountRegisterActivity() {
        startActivity(true, new Bundle(), AccountRegisterActivity.class);
    }

    /**
     * 打开协议界面
     */
    protected void openProtocol(int flag, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("PROTOCOL_FLAG", flag);
        // String.format turns the boolean into "true" or "false", so a url ending in hasLogo=%s
        // becomes hasLogo=true when the logo is shown.
        bundle.putString("PROTOCOL_URL", String.format(url, MetaInfo.hasShowLogo(this)));
        startActivity(false, bundle, ProtocolActivity.class);
    }

    protected void quickGame() {
        showMyDialog();
        HttpHelper.quickRegister(this, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> result) {
                hideMyDialog();
                int status = result.getStatusCode();
                User user = new User();
                // The status is reported to action before branching, with an empty User; only
                // status 2 goes on, using the User returned in the response data.
                action.handlerResult(status, "", user);
                if (status == 2) {
                    saveQuickAccountImage(result.getData());
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    private void saveQuickAccountImage(final User user) {
        // Both outcomes end in accountLogin, so a refused permission never blocks the login.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                Log.d("onGranted");
                // The saved-to-gallery message is shown only when the image was written. On denial
                // or a failed write the account is logged in without a saved copy.
                if (Screenshot.save(BaseAccountActivity.this, user)) {
                    showToast("帐号密码已保存在手机图库中");
                }
                accountLogin(user);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                Log.d("onDenied");
                accountLogin(user);
            }
        });
    }

    protected void accountLogin(final User user) {
        showMyDialog();
        HttpHelper.accountLogin(this, user, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> result) {
                hideMyDialog();
                int status = result.getStatusCode();
                if (status == 4) {
                    // Copies the id and authorize code from the response into the caller's User,
                    // so the object passed in is changed and then reported before the screen
                    // closes.
                    user.setUserId(result.getData().getUserId());
                    user.setAuthorizeCode(result.getData().getAuthorizeCode());
                    action.handlerResult(status, "", user);
                    finish();
                } else {
                    showToast(result.getMessage());
                    // On failure the message goes both to a toast and to action, with an empty
                    // User instead of the one submitted.
                    action.handlerResult(status, result.getMessage(), new User());
                }
            }
        });
    }

}
