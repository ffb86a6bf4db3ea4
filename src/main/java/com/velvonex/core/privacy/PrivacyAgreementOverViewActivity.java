/*
 * Shows the privacy agreement in a WebView. When either button is tapped, it closes itself and
 * reports the choice to the inner listener that PrivacyAction holds.
 */
package com.velvonex.core.privacy;

import android.view.View;
import android.webkit.WebView;

import com.velvonex.base.network.Url;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * The privacy agreement with its agree and disagree buttons, answered through PrivacyAction.
 */
public class PrivacyAgreementOverViewActivity extends BaseActivity {

    private WebView mDetail;
    private View mAgree;
    private View mDisagree;

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_privacy_agreement_overview");
    }

    @Override
    public void initVariable() {
        mDetail = findViewById(ResourceUtils.getId(this, "jh_privacy_agreement_detail"));
        mAgree = findViewById(ResourceUtils.getId(this, "jh_agree"));
        mDisagree = findViewById(ResourceUtils.getId(this, "jh_disagree"));
    }

    @Override
    public void initView() {
        // MetaInfo.hasShowLogo fills the format argument of the privacy protocol URL template.
        mDetail.loadUrl(String.format(Url.PRIVACY_PROTOCOL, MetaInfo.hasShowLogo(this)));
    }

    @Override
    public void initListener() {
        mAgree.setOnClickListener(this);
        mDisagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mAgree) {
            // finish comes before the callback, so the listener runs with this screen already
            // finishing; the disagree branch keeps the same order.
            finish();
            PrivacyAction.getInstance().getInnerListener().agree();
        } else if (view == mDisagree) {
            finish();
            PrivacyAction.getInstance().getInnerListener().disagree();
        }
    }
}
