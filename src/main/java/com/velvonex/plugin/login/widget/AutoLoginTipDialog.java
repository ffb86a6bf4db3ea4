/*
 * A welcome dialog pinned to the top that closes itself 3000 ms after show. Its switch button
 * closes it and then calls OnSwitchAccountListener. The user must be non-null, because its name
 * heads the welcome text.
 */
package com.velvonex.plugin.login.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.sdk.mkt.R;

/**
 * 登录成功后在顶部出现几秒的欢迎提示，带“切换帐号”按钮。
 */
public class AutoLoginTipDialog extends Dialog {

    private static final long SHOW_TIME = 3000;

    private final User mUser;
    private final OnSwitchAccountListener mOnSwitchAccountListener;

    public interface OnSwitchAccountListener {
        void onSwitchAccount();
    }

    public AutoLoginTipDialog(Context context, User user, OnSwitchAccountListener listener) {
        super(context, R.style.jh_dialog_auto_login_tip_style);
        mUser = user;
        mOnSwitchAccountListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_dialog_auto_login_tip);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.jh_dialog_auto_login_tip_animation_style);
        // Not touch-modal: touches outside the dialog's area go to the window behind instead of
        // being consumed.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        ((TextView) findViewById(R.id.jh_account_welcome)).setText(mUser.getUserName() + "，欢迎回来");
        findViewById(R.id.jh_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the listener runs with the tip already gone.
                dismiss();
                mOnSwitchAccountListener.onSwitchAccount();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The timer is posted on the decor view after super.show, so the window exists by then.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap on switch may already have closed the dialog within the 3 s; this check
                // skips a second dismiss.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
