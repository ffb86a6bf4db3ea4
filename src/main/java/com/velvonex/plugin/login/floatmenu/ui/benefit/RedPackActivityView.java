/*
 * Shows a red-packet activity for the current user and game role, and lets the user join it or
 * withdraw the balance. Setup reads the latest logged-in user and builds a request user holding
 * only its id and token. It then resolves a role, or an empty placeholder, and fetches the
 * activity. That response fills activityInfo and the screen, and chains a second request for the
 * reward record list. Joining and withdrawing both send the activity id, user and role, and on
 * success reload the activity so the screen shows the new server state. Withdrawal first sends
 * users with no bound phone to the phone-binding view.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.bean.RedPacketActivityInfo;
import com.velvonex.plugin.login.bean.RedPacketRecordBean;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.widget.CommonDialog;
import com.velvonex.plugin.login.widget.CustomListView;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPackActivityView extends BaseRelativeLayout {
    private RedPacketContainer mRedPacketContainer;
    private TextView mTvActivityDesc;
    private TextView mTvTotalMoney;
    private TextView mTvRewardCondition;
    private Button mBtnGetMoney;
    private TextView mTvActivityName;
    private TextView mTvRemainingTime;
    private TextView mTvActivityMoney;
    private Button mBtnJoinActivity;
    private TextView mTvServerId;
    private TextView mTvRoleName;
    private TextView mTvRoleInfo;
    private TextView mTvRedPacketName;
    private CustomListView mLvRedPacketCondition;
    /**
     * Request identity built by setUserInfo with only the id and token of mCurrentUser; every
     * HttpHelper call in this class sends it.
     */
    private User mUser;
    /**
     * Set by getRoleInfo before the first fetch and never null afterwards, because of the
     * placeholder fallback.
     */
    private Role mRole;
    private RedPacketActivityInfo activityInfo;
    /**
     * Loaded in initVariable and reloaded in getMoney, so a phone bound in another view since
     * setup is picked up.
     */
    protected User mCurrentUser;

    public RedPackActivityView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mTvActivityDesc = findViewById(R.id.tv_activity_desc);
        mTvTotalMoney = findViewById(R.id.tv_total_money);
        mTvRewardCondition = findViewById(R.id.tv_reward_condition);
        mBtnGetMoney = findViewById(R.id.btn_get_money);
        mTvActivityName = findViewById(R.id.tv_activity_name);
        mTvRemainingTime = findViewById(R.id.tv_remaining_time);
        mTvActivityMoney = findViewById(R.id.tv_activity_money);
        mBtnJoinActivity = findViewById(R.id.btn_join_activity);
        mTvServerId = findViewById(R.id.tv_server_id);
        mTvRoleName = findViewById(R.id.tv_rold_name);
        mTvRoleInfo = findViewById(R.id.tv_roleinfo);
        mTvRedPacketName = findViewById(R.id.tv_redpacket_name);
        mLvRedPacketCondition = findViewById(R.id.lv_redpacket_condition);
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        // Must come after mCurrentUser is loaded, since setUserInfo copies its id and token.
        setUserInfo();
    }

    @Override
    public void initListener() {
        mTvActivityDesc.setOnClickListener(this);
        mBtnGetMoney.setOnClickListener(this);
        mBtnJoinActivity.setOnClickListener(this);
    }

    private void getRoleInfo() {
        mRole = mRedPacketContainer.getFloatMenuManager().getRoleInfo();
        // When the float menu manager reports no role, a placeholder with empty ids and zero
        // levels stands in, so the requests still carry a role object.
        if (mRole == null) {
            mRole = new Role();
            mRole.setRoleId("");
            mRole.setRoleName("");
            mRole.setServerId("");
            mRole.setServerName("");
            mRole.setRoleLevel(0);
            mRole.setVipLevel(0);
            mRole.setCareerLevel(0);
            mRole.setPower(0L);
        }
        // The fetch starts only after mRole is set, because the request and the later record-list
        // request both send it.
        getRedPacketActivityInfo();
    }

    private void setUserInfo() {
        mUser = new User();
        mUser.setUserId(mCurrentUser.getUserId());
        mUser.setAccessToken(mCurrentUser.getAccessToken());
    }

    @Override
    public void initView() {
        // Relies on initVariable having already built mUser, since the activity request sends it.
        getRoleInfo();
    }

    public void getRedPacketActivityInfo() {
        HttpHelper.getRedPacketActivityInfo(mContext, mUser, mRole, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                // activityInfo is replaced on every reload; click handlers read it, so they do
                // nothing before the first response arrives.
                activityInfo = new RedPacketActivityInfo();
                JSONObject activity = responseResult.getData().optJSONObject("activity");
                activityInfo.setActivityId(activity.optString("id"));
                activityInfo.setActivityName(activity.optString("name"));
                activityInfo.setActivityDescription(activity.optString("description"));
                activityInfo.setActivityRemainingDays(activity.optInt("remaining_days"));
                activityInfo.setTotalPrize(activity.optString("total_prize"));
                activityInfo.setWithdrawAmount(activity.optInt("withdraw_amount"));
                activityInfo.setStatus(activity.optInt("status"));
                // Later, setViewData reads only the first entry of packet_name and the first three
                // entries of role_info.
                JSONArray data = activity.optJSONArray("packet_name");
                JSONArray roleInfoData = responseResult.getData().optJSONArray("role_info");
                JSONObject redPacket = responseResult.getData().optJSONObject("red_packet");
                // The balance stays a string and is shown as received with a currency suffix; the
                // red-packet status drives the withdraw button.
                String balance = redPacket.optString("balance");
                int redPacketStatus = redPacket.optInt("status");
                setViewData(mRole, data, roleInfoData, balance, redPacketStatus);
            }
        });
    }

    private void setViewData(Role role, JSONArray data, JSONArray roleInfoData, String money, int status) {
        mTvTotalMoney.setText(money + "元");
        // Built from withdraw_amount: a value of 50 gives 满50元能提现.
        mTvRewardCondition.setText("满" + activityInfo.getWithdrawAmount() + "元能提现");
        mTvActivityName.setText(activityInfo.getActivityName());
        mTvRemainingTime.setText("剩余" + activityInfo.getActivityRemainingDays() + "天");
        mTvActivityMoney.setText("+" + activityInfo.getTotalPrize() + "元");
        // Activity status 0 and 2 both grey out the join button, with different labels; any other
        // status leaves the button as it was laid out or last styled.
        if (activityInfo.getStatus() == 0) {
            mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
            mBtnJoinActivity.setTextColor(Color.WHITE);
            mBtnJoinActivity.setText("活动结束");
        } else if (activityInfo.getStatus() == 2) {
            mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
            mBtnJoinActivity.setTextColor(Color.WHITE);
            mBtnJoinActivity.setText("已参与");
        }
        // Red-packet status 1 enables withdrawal and status 2 disables it; other values leave the
        // button's clickable state as it was.
        if (status == 1) {
            mBtnGetMoney.setBackgroundResource(R.drawable.jh_selector_positive_button);
            mBtnGetMoney.setClickable(true);
        } else if (status == 2) {
            mBtnGetMoney.setBackgroundColor(Color.LTGRAY);
            mBtnGetMoney.setTextColor(Color.WHITE);
            mBtnGetMoney.setClickable(false);
        }
        // getString throws JSONException for a missing index, and the first failure skips the
        // remaining assignments in this block. For example, an empty packet_name array leaves all
        // four texts unchanged, while the record list below is still requested.
        try {
            mTvRedPacketName.setText(data.getString(0));
            mTvServerId.setText(roleInfoData.getString(0));
            mTvRoleName.setText(roleInfoData.getString(1));
            mTvRoleInfo.setText(roleInfoData.getString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after activityInfo has been filled, so the record request and the adapter get the
        // freshly loaded activity id.
        setRedPacketRecordList(role, activityInfo.getActivityId());
    }

    private void setRedPacketRecordList(final Role role, String activityId) {
        // The request sends mRole, while the role parameter is only handed to the adapter.
        HttpHelper.getRedPacketRecord(mContext, mUser, mRole, activityId, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                JSONArray data = responseResult.getData();
                List<RedPacketRecordBean> redPacketRecordList = new ArrayList<RedPacketRecordBean>();
                // Each array element becomes one bean with prize, desc, status and level; an empty
                // array yields an empty list, which still replaces the previous adapter.
                for (int i = 0; i < data.length(); i++) {
                    RedPacketRecordBean redPacketRecordBean = new RedPacketRecordBean();
                    redPacketRecordBean.setRewardPrize(data.optJSONObject(i).optString("prize"));
                    redPacketRecordBean.setRewardDesc(data.optJSONObject(i).optString("desc"));
                    redPacketRecordBean.setStatus(data.optJSONObject(i).optInt("status"));
                    redPacketRecordBean.setRewardLevel(data.optJSONObject(i).optInt("level"));
                    redPacketRecordList.add(redPacketRecordBean);
                }
                // A new adapter is built on every load, so rows from an earlier load are replaced,
                // not merged.
                mLvRedPacketCondition.setAdapter(new RedPackRecordAdapter(mContext, RedPackActivityView.this, redPacketRecordList, role, activityInfo.getActivityId()));
            }
        });
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_view, this);
    }

    @Override
    public void onClick(View v) {
        if (activityInfo == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.tv_activity_desc) {
            // The description text comes from the last loaded activity and is handed to the next
            // view by value.
            mRedPacketContainer.goNextView(new RedPacketActivityDescView(mContext, mRedPacketContainer, activityInfo.getActivityDescription()));
        } else if (viewId == R.id.btn_get_money) {
            getMoney();
        } else if (viewId == R.id.btn_join_activity) {
            joinRedPacketActivity();
        }
    }

    private void getMoney() {
        // Reloaded from UserDao because GetMoneyFirstStepView.confirm persists the bound phone
        // there, so a binding done after setup counts here.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        // A non-empty bindPhone means a phone is bound, so the user is asked to confirm the
        // one-time withdrawal; an empty one sends the user to the binding step first.
        if (!mCurrentUser.getBindPhone().equals("")) {
            CommonDialog commonDialog = new CommonDialog(mContext);
            commonDialog.setTitle("温馨提示？")
                    .setSingle(false)
                    .setMessage("一个帐号只能提现一次，提现成功后活动即结束，是否提现？")
                    .setPositiveBtnText("是")
                    .setNegativeBtnText("否")
                    .setOnPositiveClickListener(new CommonDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The withdraw request is sent only from the positive listener; no
                            // negative listener is set here.
                            realGetMoney();
                        }
                    })
                    .show();
        } else {
            mRedPacketContainer.goNextView(new GetMoneyFirstStepView(mContext, mRedPacketContainer));
        }
    }

    private void realGetMoney() {
        HttpHelper.getCash(mContext, activityInfo.getActivityId(), mUser, mRole, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                //0:失败 1:成功 2:进入第二步
                int statusCode = responseResult.getStatusCode();
                // The reload is asynchronous, so this grey styling is applied first, and
                // setViewData may restyle the button from the returned red-packet status when the
                // reload completes.
                if (statusCode == 1) {
                    getRedPacketActivityInfo();
                    mBtnGetMoney.setBackgroundColor(Color.LTGRAY);
                    mBtnGetMoney.setTextColor(Color.WHITE);
                    mBtnGetMoney.setClickable(false);
                    mBtnGetMoney.setText("活动结束");
                    ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                } else if (statusCode == 2) {
                    // Status 2 continues in GetMoneySecondStepView; status codes other than 0, 1
                    // and 2 give no feedback at all.
                    mRedPacketContainer.goNextView(new GetMoneySecondStepView(mContext, mRedPacketContainer));
                } else if (statusCode == 0) {
                    ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                }
            }
        });
    }

    private void joinRedPacketActivity() {
        HttpHelper.joinRedPacketActivity(mContext, activityInfo.getActivityId(), mUser, mRole, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                //1成功 其他失败
                if (responseResult.getStatusCode() == 1) {
                    // The button is greyed at once, and the reload then refreshes balances and
                    // styles; setViewData applies the same label if the activity status comes back
                    // as 2.
                    mBtnJoinActivity.setBackgroundColor(Color.LTGRAY);
                    mBtnJoinActivity.setTextColor(Color.WHITE);
                    mBtnJoinActivity.setText("已参与");
                    getRedPacketActivityInfo();
                } else {
                    ToastUtil.getInstance(mContext).showShortToast(responseResult.getMessage());
                }
            }
        });
    }
}
