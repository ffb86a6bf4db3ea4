/*
 * The benefit page asks the server for the game name and shows it in a prompt to follow the
 * official account of that name. A copy button passes the name it currently holds to StrUtil.copy.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 福利页：关注游戏名对应的公众号领礼包，游戏名可一键复制。
 */
public class BenefitView extends BaseRelativeLayout {
    private TextView mGameText;
    /**
     * The field starts empty, so copying before the request succeeds, or after it fails, passes an
     * empty string rather than null.
     */
    private String mGameName = "";

    public BenefitView(Context context, BenefitCenterContainer benefitCenterContainer) {
        super(context);
        // The page takes its layout params from the container instead of from the inflated layout.
        setLayoutParams(benefitCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_benefit_view, this);
    }

    @Override
    public void initVariable() {
        mGameText = findViewById(R.id.jh_game_text);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_copy_text).setOnClickListener(this);
    }

    @Override
    public void initView() {
        // This runs once per page instance, because initView runs only on the first attach. Status
        // 1 counts as success; any other status leaves the text and mGameName unchanged and shows
        // no message.
        HttpHelper.getGameInfo(mContext, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                if (responseResult.getStatusCode() == 1) {
                    mGameName = responseResult.getData();
                    mGameText.setText(String.format("关注公众号“%s”，领取游戏礼包", mGameName));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_copy_text) {
            // The success toast is shown every time, right after the copy call, whatever the call
            // did.
            StrUtil.copy(mGameName, mContext);
            ToastUtil.getInstance(mContext).showShortToast("复制成功");
        }
    }
}
