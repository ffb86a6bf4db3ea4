/*
 * Subclasses inflate their layout in getContentView, look up views in initVariable, wire clicks in
 * initListener and load data in initView. The order matters because each later hook uses the views
 * found by the earlier ones. Each page also creates one progress dialog on first use and shows or
 * hides it around its requests.
 */
package com.velvonex.plugin.login.floatmenu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 浮动菜单页面的模板：第一次挂到窗口上时依次 getContentView、initVariable、initListener、initView，
 * 之后再挂上（返回上一页）不再重建。子类在构造函数里 super 之后才设的字段，到那时都已就绪。
 */
public abstract class BaseRelativeLayout extends RelativeLayout implements View.OnClickListener {
    protected Context mContext;
    /**
     * The flag is set before the hooks run. A later attach, such as returning to this page,
     * therefore skips inflating again and keeps the existing views and their input.
     */
    private boolean mInitialized;
    private ProgressDialog mDialog;

    public BaseRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public abstract void getContentView();

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInitialized) {
            mInitialized = true;
            getContentView();
            initVariable();
            initListener();
            initView();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The page reuses one dialog. setCancelable(false) stops the back key from dismissing it while
     * a request is pending.
     */
    protected void showMyDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("请稍候...");
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    protected void hideMyDialog() {
        // This does nothing if the dialog was never created or is already hidden, so request
        // callbacks can call it on every outcome.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
