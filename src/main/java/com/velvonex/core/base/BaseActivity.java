/*
 * Abstract activity that fixes the creation steps for subclasses and gives them a reused progress
 * dialog, short toasts, activity launching with a bundle extra, and runtime permission requests
 * whose results come back through onRequestPermissionsResult.
 */
package com.velvonex.core.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.base.utils.ToastUtil;

/**
 * Screen template of the SDK: the layout from getContentView, then initVariable, initView and
 * initListener; the screen is the click listener of its views.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;
    private ProgressDialog mProgressDialog;
    private PermissionUtil mPermissionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init hooks so they can already use it.
        mContext = this;
        // The layout is set before initView, so views can be looked up there.
        setContentView(getContentView());
        initVariable();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    /**
     * Clicks do nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) {
    }

    protected void showMyDialog() {
        // Created once and reused; not cancelable, so it stays until hideMyDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("请稍候...");
            mProgressDialog.setCancelable(false);
        }
        // The isShowing check keeps repeated calls from showing it twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void hideMyDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        // ToastUtil stores the application context, not this activity.
        ToastUtil.getInstance(mContext).showShortToast(msg);
    }

    protected void startActivity(boolean finishSelf, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // The target reads the bundle under the key "action_params".
        intent.putExtra("action_params", bundle);
        startActivity(intent);
        if (finishSelf) {
            finish();
        }
    }

    protected void requestPermissions(String[] permissions, PermissionListener listener) {
        // Each request replaces the previous PermissionUtil, so only the latest request's results
        // reach a listener.
        mPermissionUtil = new PermissionUtil();
        mPermissionUtil.requestPermissions(this, permissions, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until the first requestPermissions call, so results before that are ignored here.
        if (mPermissionUtil != null) {
            mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so no dialog is left attached to a destroyed
        // activity.
        hideMyDialog();
        super.onDestroy();
    }
}
