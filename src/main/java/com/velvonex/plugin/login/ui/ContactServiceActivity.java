/*
 * Customer-service contact screen: three underlined text views are filled with contact values
 * fetched from the server. Tapping one copies its text, then opens the matching app, or for the
 * email only confirms the copy. The views show the layout's text until the request returns status
 * 1, and on any other status they are left unchanged. The back button just finishes the screen.
 */
package com.velvonex.plugin.login.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

import org.json.JSONObject;

/**
 * 联系客服界面
 */
public class ContactServiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView serviceQQ;
    private TextView servicePhone;
    private TextView serviceEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event each time the screen is created.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "placate_service_pop_open");
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        serviceQQ = findViewById(R.id.jh_service_qq);
        servicePhone = findViewById(R.id.jh_service_phone);
        serviceEmail = findViewById(R.id.jh_service_email);
    }


    @Override
    public void initListener() {
        mBack.setOnClickListener(this);

        serviceQQ.setOnClickListener(this);
        servicePhone.setOnClickListener(this);
        serviceEmail.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it to the existing flags.
        serviceQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        servicePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        HttpHelper.getCustomerService(this, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                if (result.getStatusCode() == 1) {
                    // optString returns an empty string for a missing key, so an absent field
                    // clears the view instead of failing.
                    serviceQQ.setText(result.getData().optString("qq"));
                    servicePhone.setText(result.getData().optString("phone"));
                    serviceEmail.setText(result.getData().optString("email"));
                }
            }
        });
    }


    @Override
    public int getContentView() {
        return R.layout.jh_activity_contact_service;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.jh_service_qq) {
            // The copy happens before launching, so the number stays on the clipboard even when
            // the chat app is missing.
            StrUtil.copy(serviceQQ.getText().toString(), this);
            callQQ();
        } else if (id == R.id.jh_service_phone) {
            StrUtil.copy(servicePhone.getText().toString(), this);
            callPhoneDial();
        } else if (id == R.id.jh_service_email) {
            StrUtil.copy(serviceEmail.getText().toString(), this);
            showToast("复制成功");
        }
    }


    private void callQQ() {
        // Without the client installed only a toast is shown; with it, the displayed number is put
        // into a chat URI and opened with ACTION_VIEW.
        if (CommonUtils.isQQClientAvailable(this)) {
            String url = "mqqwpa://im/chat?chat_type=crm&uin=" + serviceQQ.getText().toString() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            showToast("未检测到QQ，请先安装QQ哦");
        }
    }

    private void callPhoneDial() {
        Uri number = Uri.parse("tel:" + servicePhone.getText().toString());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(number);
        // ACTION_DIAL only fills in the dialer and does not place the call. A null from
        // resolveActivity means no app handles it, and starting anyway would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showToast("未检测到拨号软件，请先安装拨号软件");
        }
    }

    private void back() {
        finish();
    }
}
