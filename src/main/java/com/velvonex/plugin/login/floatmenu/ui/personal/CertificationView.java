/*
 * This real-name form trims both fields and requires each to be non-empty. It then sends the name
 * and ID number together with the current user's id and token. No format check is done locally, so
 * the server's status decides the result. On failure the server's message is shown and the form
 * stays open for another try.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 个人中心里的实名认证：姓名和身份证号交给服务器，成功后同实名认证页一样告诉 CertificationAction（记下实名、
 * 通知其监听者、停止游戏时长计算），由核心经渠道记下实名并更新浮动菜单。
 */
public class CertificationView extends BaseRelativeLayout {
    private PersonalCenterContainer mPersonalCenterContainer;
    private EditText mRealName;
    private EditText mIdCardNumber;

    public CertificationView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_certification_view, this);
    }

    @Override
    public void initVariable() {
        mRealName = findViewById(R.id.jh_edit_real_name);
        mIdCardNumber = findViewById(R.id.jh_edit_id_card_number);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_confirm).setOnClickListener(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_confirm) {
            confirm();
        }
    }

    private void confirm() {
        String name = mRealName.getText().toString().trim();
        String idCardNumber = mIdCardNumber.getText().toString().trim();
        // Only emptiness is checked after trimming, so an ID number of any length or format is
        // sent as typed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入完整的认证信息");
            return;
        }
        // Identity comes from the latest stored login user; only its id and token are copied into
        // the request object.
        User currentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        User user = new User();
        user.setUserId(currentUser.getUserId());
        user.setAccessToken(currentUser.getAccessToken());
        showMyDialog();
        HttpHelper.certification(mContext, name, idCardNumber, user, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                hideMyDialog();
                if (responseResult.getStatusCode() == 1) {
                    ToastUtil.getInstance(mContext).showLongToast("实名成功");
                    // The listener from getCertificationListener() is called without a null check,
                    // so one must already be set when a request succeeds.
                    CertificationAction.getInstance().getCertificationInfo().setCertification(true);
                    CertificationAction.getInstance().getCertificationListener().onCertified();
                    CertificationAction.getInstance().stopToCalculateGameTime();
                    // The form is replaced by a newly built account page instead of going back one
                    // step.
                    mPersonalCenterContainer.backToPersonalView();
                } else {
                    ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                }
            }
        });
    }
}
