/*
 * A drop-down of saved users shown under an anchor view, with each row showing the user name and a
 * delete icon. Row taps, delete taps and dismissal all go to one OnStatusChangeListener. The popup
 * only reads the list, so after a delete the caller hands over the new list through updateUsers.
 */
package com.velvonex.plugin.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.sdk.mkt.R;

import java.util.List;

/**
 * 帐号输入框下方的已登录帐号列表：点一项填入帐号，点删除图标删掉这条记录。
 */
public class AccountPopupWindow extends PopupWindow {

    private final OnStatusChangeListener mListener;
    /**
     * Replaced by updateUsers; the adapter reads this field on every call, so it always works from
     * the latest list.
     */
    private List<User> mUsers;
    private final BaseAdapter mAdapter;

    public interface OnStatusChangeListener {
        void onDismiss();

        void onItemClick(User user);

        void onAccountDelete(User user);
    }

    public AccountPopupWindow(final Context context, List<User> users, OnStatusChangeListener listener) {
        // A focusable popup sized to its content until showAsDropDown sets the width.
        super(LayoutInflater.from(context).inflate(R.layout.jh_popup_account_record_listview, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mUsers = users;
        mListener = listener;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mUsers.size();
            }

            @Override
            public User getItem(int position) {
                return mUsers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are rebound in full, including a fresh delete listener for this
                // position's user, so a reused row never deletes the user it showed before.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.jh_popup_account_record_item, parent, false);
                final User user = getItem(position);
                ((TextView) item.findViewById(R.id.jh_account)).setText(user.getUserName());
                item.findViewById(R.id.jh_account_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports the delete; the row stays until the caller supplies a new
                        // list.
                        mListener.onAccountDelete(user);
                    }
                });
                return item;
            }
        };
        ListView listView = getContentView().findViewById(R.id.jh_account_record_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the user before dismiss runs, and dismiss then fires onDismiss
                // below, so for a row tap onItemClick always comes before onDismiss.
                mListener.onItemClick(mUsers.get(position));
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onDismiss();
            }
        });
    }

    /**
     * Keeps the list reference as given and redraws, so later changes to that list also show after
     * the next refresh.
     */
    public void updateUsers(List<User> users) {
        mUsers = users;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Matches the popup to the anchor's current width, so the anchor must already be laid out;
        // before layout its width is 0.
        setWidth(anchor.getWidth());
        super.showAsDropDown(anchor);
    }
}
