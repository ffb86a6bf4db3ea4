/*
 * Shows the account section of the floating personal center: the account name with any bound
 * phone, plus the phone-binding and real-name status, all read from the latest login user fetched
 * in initVariable. Taps on the password, phone and certification rows replace this view through
 * the shared PersonalCenterContainer. For phone and certification, the target is the "already
 * done" variant when the user is bound or certified. initView and the click handlers read
 * mCurrentUser, so initVariable must have run and found a user before either.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class PersonalView extends BaseRelativeLayout {

    private PersonalCenterContainer mPersonalCenterContainer;
    private TextView mAccount;
    private TextView mModifyPassword;
    private TextView mBindPhone;
    private TextView mRealNameCertification;
    private TextView mBindPhoneStatus;
    private TextView mRealNameCertificationStatus;
    private View mRealNameCertificationStatusRedDot;
    private User mCurrentUser;

    public PersonalView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        this.mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_personal_view, this);
    }

    @Override
    public void initVariable() {
        mAccount = findViewById(R.id.jh_account);
        mModifyPassword = findViewById(R.id.jh_modify_password);
        mBindPhone = findViewById(R.id.jh_bind_phone);
        mBindPhoneStatus = findViewById(R.id.jh_bind_phone_status);
        mRealNameCertification = findViewById(R.id.jh_real_name_certification);
        mRealNameCertificationStatus = findViewById(
                R.id.jh_real_name_certification_status);
        mRealNameCertificationStatusRedDot =
                findViewById(R.id.jh_real_name_certification_status_red_dot);
        // Read once when the view is set up and never re-read, so later changes to the stored user
        // show only in a newly created PersonalView.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mAccount.setOnClickListener(this);
        mModifyPassword.setOnClickListener(this);
        mBindPhone.setOnClickListener(this);
        mRealNameCertification.setOnClickListener(this);
    }

    @Override
    public void initView() {
        setAccount();
        setBindPhoneStatus();
        setRealNameCertificationStatus();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.jh_modify_password) {
            mPersonalCenterContainer
                    .goNextView(new ModifyPasswordView(mContext, mPersonalCenterContainer));
        } else if (viewId == R.id.jh_bind_phone) {
            bindPhone();
        } else if (viewId == R.id.jh_real_name_certification) {
            realNameAuthentication();
        }
    }

    private void setAccount() {
        // An empty bound phone means none is appended: name player1 with phone p gives
        // 帐号：player1（p）, and with no phone just 帐号：player1.
        if (mCurrentUser.getBindPhone().equals("")) {
            mAccount.setText(String.format("帐号：%s", mCurrentUser.getUserName()));
        } else {
            mAccount.setText(String.format("帐号：%s（%s）", mCurrentUser.getUserName(),
                    mCurrentUser.getBindPhone()));
        }
    }

    private void setBindPhoneStatus() {
        // Only the bound case sets text; otherwise the label keeps whatever the layout gives it.
        if (!mCurrentUser.getBindPhone().equals("")) {
            mBindPhoneStatus.setText("已绑定");
        }
    }

    private void setRealNameCertificationStatus() {
        if (mCurrentUser.isCertification()) {
            mRealNameCertificationStatus.setText("已实名");
        }
        // The red dot shows only for an uncertified user while the container's personal entry
        // still asks for it; realNameAuthentication clears that flag, so the dot stays off once
        // certification has been opened.
        if (!mCurrentUser.isCertification()
                && mPersonalCenterContainer.getPersonal().isShowRedDot()) {
            mRealNameCertificationStatusRedDot.setVisibility(VISIBLE);
        }
    }

    private void bindPhone() {
        // Same empty-string test as setAccount decides between the already-bound screen and the
        // binding screen.
        if (!mCurrentUser.getBindPhone().equals("")) {
            mPersonalCenterContainer
                    .goNextView(new AlreadyBindPhoneView(mContext, mPersonalCenterContainer));
        } else {
            mPersonalCenterContainer.goNextView(new BindPhoneView(mContext, mPersonalCenterContainer));
        }
    }

    private void realNameAuthentication() {
        if (mCurrentUser.isCertification()) {
            mPersonalCenterContainer.goNextView(new AlreadyCertificationView(mContext, mPersonalCenterContainer));
        } else {
            // Before opening certification, hide the dot, clear the shared personal entry's dot
            // flag and swap its icon, so the dot does not come back when a later view checks that
            // flag.
            mRealNameCertificationStatusRedDot.setVisibility(INVISIBLE);
            mPersonalCenterContainer.getPersonal().setShowRedDot(false);
            mPersonalCenterContainer.getPersonal().setIconResId(R.drawable.jh_float_account);
            mPersonalCenterContainer.goNextView(new CertificationView(mContext, mPersonalCenterContainer));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach to a window, not once per construction.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_user_account");
    }
}
