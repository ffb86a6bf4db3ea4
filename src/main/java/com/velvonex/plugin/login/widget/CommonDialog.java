/*
 * A builder-style wrapper over com.velvonex.base.utils.CommonDialog: each setter forwards to the
 * wrapped dialog and returns this for chaining. show installs click handling that dismisses on
 * either button and reports only the positive one.
 */
package com.velvonex.plugin.login.widget;

import android.content.Context;

/**
 * 浮动菜单用的提示框写法，落到 SDK 共用的 {@link com.velvonex.base.utils.CommonDialog} 上；
 * 点任一按钮都关闭对话框，点确定再回调。
 */
public class CommonDialog {

    private final com.velvonex.base.utils.CommonDialog mDialog;
    private OnPositiveClickListener mOnPositiveClickListener;

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    public CommonDialog(Context context) {
        mDialog = com.velvonex.base.utils.CommonDialog.getInstance(context);
    }

    public CommonDialog setTitle(String title) {
        mDialog.setTitle(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        mDialog.setMessage(message);
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        mDialog.setSingle(single);
        return this;
    }

    public CommonDialog setPositiveBtnText(String text) {
        mDialog.setPositive(text);
        return this;
    }

    public CommonDialog setNegativeBtnText(String text) {
        mDialog.setNegative(text);
        return this;
    }

    public CommonDialog setOnPositiveClickListener(OnPositiveClickListener listener) {
        mOnPositiveClickListener = listener;
        return this;
    }

    public void show() {
        // The positive handler reads mOnPositiveClickListener at click time, so a listener set
        // even after show is still used.
        mDialog.setOnClickListener(new com.velvonex.base.utils.CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                mDialog.dismiss();
                // With a null listener, the positive button only dismisses, just like the negative
                // one.
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onPositiveClick();
                }
            }

            @Override
            public void onNegativeClick() {
                mDialog.dismiss();
            }
        }).show();
    }
}
