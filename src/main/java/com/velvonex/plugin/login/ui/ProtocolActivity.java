/*
 * Shows a protocol page whose title comes from PROTOCOL_FLAG in the "action_params" bundle and
 * whose WebView loads PROTOCOL_URL from the same bundle. The view fields are set in initVariable
 * and then used by initView and initListener, so the lookups must run before those two.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

/**
 * 协议页：PROTOCOL_FLAG 为 1 是用户协议，2 是隐私协议，内容是 PROTOCOL_URL 的网页。
 */
public class ProtocolActivity extends BaseActivity {

    private TextView mTitle;
    private View mClose;
    private WebView mContent;

    @Override
    public void initVariable() {
        mTitle = findViewById(R.id.jh_protocol_title);
        mClose = findViewById(R.id.jh_protocol_close);
        mContent = findViewById(R.id.jh_protocol_content);
    }

    @Override
    public void initView() {
        Bundle bundle = getIntent().getBundleExtra("action_params");
        // Only flag 2 gives the privacy title; flag 1, a missing key (read as 0) or any other
        // value shows the user agreement title.
        mTitle.setText(bundle.getInt("PROTOCOL_FLAG") == 2 ? "隐私协议" : "用户协议");
        mContent.loadUrl(bundle.getString("PROTOCOL_URL"));
    }

    @Override
    public void initListener() {
        // The activity itself is the click listener, and onClick below filters by view id.
        mClose.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_protocol;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.jh_protocol_close) {
            finish();
        }
    }
}
