/*
 * Shows a fixed list of four FAQ entries, each a title and an answer built in code, in a ListView
 * through the nested FAQAdapter. An analysis event is recorded each time the view is attached. The
 * view registers no click listeners, and its onClick does nothing.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ  视图
 */
public class FAQView extends BaseRelativeLayout{
	private CustomerServiceContainer mCustomerServiceContainer;
	private ListView mListView;

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Logged on each attach, so returning to this view counts again.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_faq");
    }

	public FAQView(Context context, CustomerServiceContainer customerServiceContainer){
		super(context);
		mCustomerServiceContainer = customerServiceContainer;
		this.setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
	}

	@Override
	public void initVariable(){
		mListView = findViewById(R.id.jh_faq_list_view);
	}

	@Override
	public void initListener(){
	}

	@Override
	public void initView(){
		// The order of the add calls is the display order. A new FAQItem is created before each
		// entry, so each list element is a distinct object rather than one reused item.
		List<FAQItem> faqItems = new ArrayList<>();
		FAQItem item = new FAQItem();
		item.title = "如何绑定手机号";
		item.content = "在个人中心可以看到手机绑定状态，如果提示未绑定，请及时绑定手机号，绑定过程需要手机接受验证码信息。";
		faqItems.add(item);
		item = new FAQItem();
		item.title = "如何修改绑定手机号";
		item.content = "在个人中心可以看到手机绑定状态，如果原手机号可用，可以换绑手机号，换绑过程需要原手机号接受验证信息。请注意换绑的新手机号必须未绑定过其他游戏帐号，否则换绑失败。";
		faqItems.add(item);
		item = new FAQItem();
		item.title = "如何修改/重置密码";
		item.content = "在个人中心可以通过验证旧的登录密码来修改密码。如果旧密码忘记可以通过绑定手机号重置密码，重置过程需要绑定的手机号接受验证信息。";
		faqItems.add(item);
		item = new FAQItem();
		item.title = "其他问题";
		item.content = "请添加QQ公众号：100000001，联系人工客服咨询处理。";
		faqItems.add(item);
		// The list is local and is not changed after this point, so the rows stay the same for the
		// view's life.
		FAQAdapter adapter = new FAQAdapter(mContext, faqItems);
		mListView.setAdapter(adapter);
	}

	@Override
	public void getContentView(){
		LayoutInflater.from(getContext()).inflate(R.layout.jh_float_faq_view, this);
	}

	@Override
	public void onClick(View v){

	}

	static class FAQItem{
		String title;
		String content;
	}

	/**
	 * Maps each FAQItem to one row, and positions double as item ids.
	 */
	static class FAQAdapter extends BaseAdapter{
		private Context mContext;
		private List<FAQItem> mFaqItems;

		FAQAdapter(Context context, List<FAQItem> faqItems){
			mContext = context;
			mFaqItems = faqItems;
		}

		@Override
		public int getCount(){
			return mFaqItems.size();
		}

		@Override
		public Object getItem(int position){
			return mFaqItems.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder;
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// Passing parent with attachToRoot false applies the row layout's layout_
				// attributes without adding the row, which the ListView does itself.
				convertView = inflater.inflate(R.layout.jh_float_faq_listview_item, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mTitle.setText(mFaqItems.get(position).title);
			viewHolder.mContent.setText(mFaqItems.get(position).content);
			return convertView;
		}

		/**
		 * Looks up the two text views once per inflated row, and getView reuses it from the view's
		 * tag.
		 */
		static class ViewHolder{
			TextView mTitle;
			TextView mContent;

			ViewHolder(View view){
				mTitle = view.findViewById(R.id.jh_faq_title);
				mContent = view.findViewById(R.id.jh_faq_content);
			}
		}
	}
}
