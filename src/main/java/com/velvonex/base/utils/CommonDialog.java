/*
 * Shows a confirm dialog with an optional title, a message and one or two buttons, built from
 * layout, style and view ids looked up by name through ResourceUtils. Setters only store values
 * and return the dialog for chaining, and refreshView copies them into the views when the dialog
 * is created and again on every show(). Button taps only reach the registered OnClickListener, and
 * neither button dismisses the dialog itself.
 */
package com.velvonex.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog shared by the callers of one Context; its setters change that instance, and their
 * values stay in place for later callers until changed again.
 */
public class CommonDialog extends Dialog {

    private Context mContext;
    private String message;
    private String title;
    private String positive;
    private String negative;
    private Button btnPositive;
    private Button btnNegative;
    private TextView tvTitle;
    private TextView tvMsg;
    private boolean isSingle = false;
    /**
     * Holds the most recently created dialog, and with it that dialog's Context.
     */
    private static CommonDialog commonDialog;
    private OnClickListener onClickListener;

    private CommonDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context,"jh_base_dialog_style"));
        this.mContext = context;
    }

    /**
     * A caller with another Context gets a new dialog bound to that Context, so a finished
     * activity's window is never used again.
     */
    public static CommonDialog getInstance(Context context) {
        // Contexts are compared by identity, so any different Context object gets a new dialog.
        if (commonDialog == null || commonDialog.mContext != context) {
            commonDialog = new CommonDialog(context);
        }
        return commonDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(mContext,"jh_base_custom_dialog"));
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // initView must come first, since refreshView and initEvent both use the views it finds
        // and would hit null without it.
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.onPositiveClick();
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.onNegativeClick();
                }
            }
        });
    }

    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // An empty message leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(message)) {
            tvMsg.setText(message);
        }


        if (!TextUtils.isEmpty(positive)) {
            btnPositive.setText(positive);
        } else {
            btnPositive.setText("确定");
        }

        if (!TextUtils.isEmpty(negative)) {
            btnNegative.setText(negative);
        } else {
            btnNegative.setText("取消");
        }

        // Setting single back to false only shows the negative button again; the positive button
        // keeps the MATCH_PARENT width it was given.
        if (isSingle) {
            btnNegative.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = btnPositive.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            btnPositive.setLayoutParams(layoutParams);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the views exist before refreshView;
        // later calls pick up values set since the last show.
        super.show();
        refreshView();
    }

    private void initView() {
        btnNegative = findViewById(ResourceUtils.getId(mContext,"btn_negative"));
        btnPositive = findViewById(ResourceUtils.getId(mContext,"btn_positive"));
        tvTitle = findViewById(ResourceUtils.getId(mContext,"tv_title"));
        tvMsg = findViewById(ResourceUtils.getId(mContext,"tv_message"));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1, Color.BLACK);
        // Replaces the negative button's layout background with a rectangle outlined by a 1 px
        // black stroke.
        btnNegative.setBackgroundDrawable(shape);
    }

    public interface OnClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * Replaces any earlier listener, and on the shared instance a caller that sets none gets the
     * previous caller's listener.
     */
    public CommonDialog setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * Like the other setters this leaves the views alone; a change to a dialog already on screen
     * shows only after another show().
     */
    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

}
