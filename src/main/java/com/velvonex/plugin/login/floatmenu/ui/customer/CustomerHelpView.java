/*
 * Shows the customer-service QQ, phone and email contacts loaded from the server, and records an
 * analysis event whenever the view is attached. Tapping an entry copies its shown text to the
 * clipboard. It then opens a QQ chat for the QQ number, opens the dialer for the phone number, or
 * shows a toast for the email. The QQ and dial paths first check that a handler exists and show a
 * toast instead when none does.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import org.json.JSONObject;

public class CustomerHelpView extends BaseRelativeLayout{
	private CustomerServiceContainer mCustomerServiceContainer;
	private TextView serviceQQ;
	private TextView servicePhone;
	private TextView serviceEmail;

    @Override
    protected void onAttachedToWindow(){
        // Runs on every attach, so showing this view again logs the event again.
        super.onAttachedToWindow();
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_contact");
    }

	public CustomerHelpView(Context context, CustomerServiceContainer customerServiceContainer){
		super(context);
		mCustomerServiceContainer = customerServiceContainer;
		// Layout params are taken from the container rather than set here.
		this.setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
	}

	@Override
	public void initVariable(){
		serviceQQ = findViewById(R.id.jh_service_qq);
		servicePhone = findViewById(R.id.jh_service_phone);
		serviceEmail = findViewById(R.id.jh_service_email);
	}

	@Override
	public void initListener(){
		serviceQQ.setOnClickListener(this);
		servicePhone.setOnClickListener(this);
		serviceEmail.setOnClickListener(this);
	}

	@Override
	public void initView(){
		// Underline is added to the paint's flags, so anti-alias and the others stay.
		serviceQQ.getPaint().setFlags(serviceQQ.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		servicePhone.getPaint().setFlags(servicePhone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		serviceEmail.getPaint().setFlags(serviceEmail.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The texts keep the layout's defaults until the request returns status 1. Any other
		// status leaves them unchanged, and optString gives an empty string for a missing key.
		HttpHelper.getCustomerService(mContext, new HttpCallBack<JSONObject>(){
			@Override
			public void onFinished(ResponseResult<JSONObject> result){
				int statusCode = result.getStatusCode();
				if(statusCode == 1){
					serviceQQ.setText(result.getData().optString("qq"));
					servicePhone.setText(result.getData().optString("phone"));
					serviceEmail.setText(result.getData().optString("email"));
				}
			}
		});
	}

	@Override
	public void getContentView(){
		LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_help_view, this);
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.jh_service_qq){
			// The copy happens before the app check, so the number is on the clipboard even when
			// no QQ client is found.
			StrUtil.copy(serviceQQ.getText().toString(), mContext);
			callQQ();
		}else if(id == R.id.jh_service_phone){
			StrUtil.copy(servicePhone.getText().toString(), mContext);
			callPhoneDial();
		}else if(id == R.id.jh_service_email){
			StrUtil.copy(serviceEmail.getText().toString(), mContext);
			ToastUtil.getInstance(mContext).showLongToast("复制成功");
		}
	}

	/**
	 * 唤起QQ聊天
	 */
	private void callQQ(){
		// Checking first avoids startActivity throwing ActivityNotFoundException when no installed
		// app handles the chat URI.
		if(CommonUtils.isQQClientAvailable(mContext)){
			// The URI uses the text as currently displayed, so a tap before the server answers
			// sends the layout's default text.
			String qq = "mqqwpa://im/chat?chat_type=crm&uin=" + serviceQQ.getText().toString() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qq)));
		}else{
			ToastUtil.getInstance(mContext).showLongToast("未检测到QQ，请先安装QQ哦");
		}
	}

	/**
	 * 唤起电话拨号界面
	 */
	private void callPhoneDial(){
		Uri uri = Uri.parse("tel:" + servicePhone.getText().toString());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		// resolveActivity returns null when no app handles ACTION_DIAL. The start below also needs
		// mContext to be an Activity for the cast to succeed.
		if(intent.resolveActivity(mContext.getPackageManager()) != null){
			((Activity) mContext).startActivity(intent);
		}else{
			ToastUtil.getInstance(mContext).showLongToast("未检测到拨号软件，请先安装拨号软件");
		}
	}
}
