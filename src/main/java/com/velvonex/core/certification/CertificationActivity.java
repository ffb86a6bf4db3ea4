/*
 * Runs a certification screen where the user enters a name and an ID card number, which are
 * submitted with the stored user's id and access token. Closing without certifying opens
 * NoCertificationLimitTipActivity with the LIMIT_TYPE value this activity was started with. A
 * successful response finishes the screen and updates the shared CertificationAction: the
 * certification info is marked certified, its listener is told, and game time calculation stops.
 * Each delete icon is visible only while its field has text.
 */
package com.velvonex.core.certification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.core.base.BaseActivity;

public class CertificationActivity extends BaseActivity {

    private ImageView mClose;
    private EditText mName;
    private ImageView mNameDelete;
    private EditText mIdCardNumber;
    private ImageView mIdCardNumberDelete;
    private Button mConfirm;
    private int mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a statistics event each time the screen is created.
        VelvonexStatisticsUtil.getInstance().saveEvent(this, "jhsdk_certification_update");
    }

    @Override
    public void initVariable() {
        mClose = findViewById(ResourceUtils.getId(this, "jh_close"));
        mName = findViewById(ResourceUtils.getId(this, "jh_edit_name"));
        mNameDelete = findViewById(ResourceUtils.getId(this, "jh_name_delete"));
        mIdCardNumber = findViewById(ResourceUtils.getId(this, "jh_edit_id_card_number"));
        mIdCardNumberDelete = findViewById(ResourceUtils.getId(this, "jh_id_card_number_delete"));
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        // LIMIT_TYPE comes from the launching intent's extras and is kept only to pass on when the
        // screen is closed.
        mViewType = getIntent().getExtras().getInt("LIMIT_TYPE");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mNameDelete.setOnClickListener(this);
        mIdCardNumberDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        // Each watcher hides its field's delete icon when the text is empty and shows it
        // otherwise. Because setText("") also triggers onTextChanged, tapping a delete icon hides
        // that icon.
        mName.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNameDelete.setVisibility(mName.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mIdCardNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIdCardNumberDelete.setVisibility(mIdCardNumber.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_certification");
    }

    @Override
    public void onClick(View view) {
        // The superclass handler runs first. The view id is then matched against the four
        // registered views, and any other id does nothing here.
        super.onClick(view);
        int id = view.getId();

        if (id == mClose.getId()) {
            close();
        } else if (id == mNameDelete.getId()) {
            deleteName();
        } else if (id == mIdCardNumberDelete.getId()) {
            deleteIdCardNumber();
        } else if (id == mConfirm.getId()) {
            confirm();
        }
    }

    private void close() {
        Intent intent = new Intent();
        intent.setClass(this, NoCertificationLimitTipActivity.class);
        intent.putExtra("LIMIT_TYPE", mViewType);

        startActivity(intent);

        // Finishing right after starting the tip activity replaces this screen with it, so this
        // screen does not stay on the back stack.
        finish();
    }

    private void deleteName() {
        mName.setText("");
    }

    private void deleteIdCardNumber() {
        mIdCardNumber.setText("");
    }

    private void confirm() {
        String name, idCardNumber;

        name = mName.getText().toString();
        idCardNumber = mIdCardNumber.getText().toString();

        // Only emptiness is checked. If either field is empty, a short toast asks for complete
        // input and no request is sent.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCardNumber)) {
            String userId = CertificationAction.getInstance().getUserInfo().getUserId();
            String accessToken = CertificationAction.getInstance().getUserInfo().getAccessToken();

            // The request carries a new User built from the id and token that CertificationAction
            // holds.
            User user = new User();
            user.setUserId(userId);
            user.setAccessToken(accessToken);

            HttpHelper.certification(mContext, name, idCardNumber, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    // Status code 1 is the only success. Any other code shows the response message
                    // and leaves the screen open for another try.
                    if (responseResult.getStatusCode() == 1) {
                        ToastUtil.getInstance(mContext).showLongToast("实名成功");
                        // finish only schedules the close, so the CertificationAction updates
                        // below still run within this callback.
                        finish();
                        CertificationAction.getInstance().getCertificationInfo().setCertification(true);
                        CertificationAction.getInstance().getCertificationListener().onCertified();
                        CertificationAction.getInstance().stopToCalculateGameTime();
                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                    }
                }
            });
        } else {
            ToastUtil.getInstance(mContext).showShortToast("请输入完整的认证信息");
        }
    }
}
