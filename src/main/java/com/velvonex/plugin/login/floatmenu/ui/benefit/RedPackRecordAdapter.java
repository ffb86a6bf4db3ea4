/*
 * Binds red-packet reward records to list rows and lets the user claim a reward. Each row shows
 * the money and condition text plus one of four state views, chosen by the record's status; status
 * 4 shows a claim button. A claim sends the current user's id and token, the role and the row's
 * reward level. On status 1 the row switches to received and the owning RedPackActivityView
 * reloads the activity info; on any other status the server message is toasted. The user is read
 * from UserDao once, in the constructor.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.bean.RedPacketRecordBean;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.sdk.mkt.R;

import java.util.List;

public class RedPackRecordAdapter extends BaseAdapter {
	private List<RedPacketRecordBean> mRedPacketRecordList;
	private RedPackActivityView mRedPackActivityView;
	private Context mContext;
	/**
	 * Rebound on every getView call, so it only refers to the row bound last; code that runs later
	 * must copy it to a local first.
	 */
	private ViewHolder mHolder;
	private Role mRole;
	private String mActivityId;
	/**
	 * Set once in the constructor, so claims keep using this user's id and token even if another
	 * login happens while the adapter exists.
	 */
	protected User mCurrentUser;

	RedPackRecordAdapter(Context context, RedPackActivityView redPackActivityView, List<RedPacketRecordBean> list, Role roleInfo, String activityId) {
		mContext = context;
		mRedPacketRecordList = list;
		mRole = roleInfo;
		mActivityId = activityId;
		mRedPackActivityView = redPackActivityView;
		mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
	}

	@Override
	public int getCount(){
		return mRedPacketRecordList.size();
	}

	@Override
	public RedPacketRecordBean getItem(int position){
		return mRedPacketRecordList.get(position);
	}

	@Override
	public long getItemId(int position){
		// Row ids are just positions, so an id does not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView == null){
			// With a null root, the layout_ attributes on the row layout's root are not applied.
			// The holder is stored as the view's tag so that recycled rows skip the findViewById
			// calls.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jh_float_redpacket_condition_item, null);
			mHolder = new ViewHolder();
			mHolder.tvRewardMoney = convertView.findViewById(R.id.tv_reward_money);
			mHolder.tvRewardConditionDesc = convertView.findViewById(R.id.tv_reward_condition_desc);
			mHolder.btnGetReward = convertView.findViewById(R.id.btn_get_reward);
			mHolder.tvIncomplete = convertView.findViewById(R.id.tv_incomplete);
			mHolder.tvReceived = convertView.findViewById(R.id.tv_received);
			mHolder.tvEnd = convertView.findViewById(R.id.tv_end);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		if(mRedPacketRecordList.get(position) != null){
			mHolder.tvRewardMoney.setText(mRedPacketRecordList.get(position).getRewardPrize());
			mHolder.tvRewardConditionDesc.setText(mRedPacketRecordList.get(position).getRewardDesc());
			// Status 1 shows the incomplete label, 2 received, 3 ended and 4 the claim button, and
			// each hides the other three. Any other value changes no visibility, so a recycled row
			// keeps the states it had last.
			if(mRedPacketRecordList.get(position).getStatus() == 1){
				mHolder.tvReceived.setVisibility(View.GONE);
				mHolder.tvEnd.setVisibility(View.GONE);
				mHolder.btnGetReward.setVisibility(View.GONE);
				mHolder.tvIncomplete.setVisibility(View.VISIBLE);
			}else if(mRedPacketRecordList.get(position).getStatus() == 2){
				mHolder.btnGetReward.setVisibility(View.GONE);
				mHolder.tvReceived.setVisibility(View.VISIBLE);
				mHolder.tvIncomplete.setVisibility(View.GONE);
				mHolder.tvEnd.setVisibility(View.GONE);
			}else if(mRedPacketRecordList.get(position).getStatus() == 3){
				mHolder.btnGetReward.setVisibility(View.GONE);
				mHolder.tvReceived.setVisibility(View.GONE);
				mHolder.tvEnd.setVisibility(View.VISIBLE);
				mHolder.tvIncomplete.setVisibility(View.GONE);
			}else if(mRedPacketRecordList.get(position).getStatus() == 4){
				mHolder.tvReceived.setVisibility(View.GONE);
				mHolder.tvEnd.setVisibility(View.GONE);
				mHolder.btnGetReward.setVisibility(View.VISIBLE);
				mHolder.tvIncomplete.setVisibility(View.GONE);
				// A local copy is taken because mHolder will point at another row by the time the
				// button is tapped.
				final ViewHolder holder = mHolder;
				// The listener is set again on each bind, so a recycled button claims the level of
				// the position it now shows, not an earlier one.
				mHolder.btnGetReward.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						getRedPacketLevelPrize(mActivityId, mRedPacketRecordList.get(position).getRewardLevel(), holder);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Sends a claim for one reward level using the current user's id and token and the role given
	 * at construction; holder is the tapped row's.
	 */
	private void getRedPacketLevelPrize(String activityID, int rewardLevel, final ViewHolder holder){
		// Only the id and token are copied into a new User for the request.
		User user = new User();
		user.setUserId(mCurrentUser.getUserId());
		user.setAccessToken(mCurrentUser.getAccessToken());
		HttpHelper.getLevelPrize(mContext, activityID, user, mRole, rewardLevel, new HttpCallBack<String>(){
			@Override
			public void onFinished(ResponseResult<String> result){
				int statusCode = result.getStatusCode();
				// On success this marks the tapped row received; the activity info is then
				// reloaded so the list shows the server's state.
				if(statusCode == 1){
					// The tapped row's holder is changed at once, before the reload started on the
					// next step returns.
					holder.btnGetReward.setVisibility(View.GONE);
					holder.tvReceived.setVisibility(View.VISIBLE);
					holder.tvIncomplete.setVisibility(View.GONE);
					holder.tvEnd.setVisibility(View.GONE);
					mRedPackActivityView.getRedPacketActivityInfo();
				}else{
					ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
				}
			}
		});
	}

	static class ViewHolder{
		TextView tvRewardMoney, tvRewardConditionDesc, tvIncomplete, tvReceived, tvEnd;
		Button btnGetReward;
	}
}
