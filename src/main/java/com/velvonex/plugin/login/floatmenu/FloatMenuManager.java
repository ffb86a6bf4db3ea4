/*
 * Builds and runs the float menu after login. The constructor takes the latest logged-in user from
 * UserDao and asks the server for its menu; initFloatWindow parses the answer, adds the personal,
 * benefits and customer-service entries in that fixed order, and reports onInitSuccess. Clicking
 * an entry hides the window and lays the matching panel over the activity, and the panel's
 * onClosed brings the window back with a refreshed logo. Red-dot state is changed in memory and in
 * FloatMenuDao together. destroyFloatWindow marks the manager destroyed, so a late menu answer
 * builds nothing.
 */
package com.velvonex.plugin.login.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.BenefitCenterContainer;
import com.velvonex.plugin.login.floatmenu.ui.customer.CustomerServiceContainer;
import com.velvonex.plugin.login.floatmenu.ui.personal.PersonalCenterContainer;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindow;
import com.velvonex.plugin.login.widget.floatwindow.FloatWindowMenuBuilder;
import com.velvonex.sdk.mkt.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * 登录后的浮动菜单：取当前用户的菜单项，建悬浮窗，点菜单项打开对应面板（个人、福利、客服），
 * 维护红点和 logo，把初始化完成和从菜单退出登录告诉监听者。
 */
public class FloatMenuManager implements OnItemMenuCloseListener {
    /**
     * The index of each id here is the position passed to addMenuItem, even when an earlier entry
     * is absent.
     */
    private static final String[] MENU_ORDER = {
            ParseMenuItemUtils.PERSONAL, ParseMenuItemUtils.BENEFITS, ParseMenuItemUtils.CUSTOMER_SERVICE};

    private final Activity mActivity;
    private final FloatMenuListener mFloatMenuListener;
    private final User mUser;
    private Role mRoleInfo;
    private FloatWindow mFloatWindow;
    private Map<String, LevelOneFloatMenuItem> mMenuItems;
    private boolean mHasRedPacket;
    private BaseContainerLayout mContainer;
    private boolean mDestroyed;

    public interface FloatMenuListener {
        void onInitSuccess();

        void onLogoutSuccess();
    }

    public FloatMenuManager(Context context, FloatMenuListener floatMenuListener) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mFloatMenuListener = floatMenuListener;
        mUser = UserDao.getInstance(context).getLatestLoginUser(0);
        HttpHelper.getFloatMenuItem(context, mUser, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                // A failed or empty answer is only logged: no window is built and onInitSuccess
                // never fires.
                if (responseResult.getStatusCode() == 1 && responseResult.getData() != null) {
                    initFloatWindow(responseResult.getData());
                } else {
                    Log.e("FloatMenuManager getFloatMenuItem fail");
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initFloatWindow(JSONArray data) {
        // Skips building when destroyFloatWindow ran while the menu request was pending.
        if (mDestroyed) {
            return;
        }
        try {
            JSONObject result = ParseMenuItemUtils.parse(mActivity, mUser, data);
            // parse puts the menu map, keyed by menu id, inside its JSON result, hence the
            // unchecked cast.
            mMenuItems = (Map<String, LevelOneFloatMenuItem>) result.get(ParseMenuItemUtils.MENU_ITEMS);
            mHasRedPacket = result.optBoolean(ParseMenuItemUtils.HAS_RED_PACKET);
            // Starts from the logo resource chosen by parse and a black background with alpha
            // 0xCC.
            FloatWindowMenuBuilder builder = new FloatWindowMenuBuilder(mActivity)
                    .setLogoRes(result.getInt(ParseMenuItemUtils.LOGO_RES_ID))
                    .setBackgroundColor(0xCC000000);
            for (int i = 0; i < MENU_ORDER.length; i++) {
                if (mMenuItems.containsKey(MENU_ORDER[i])) {
                    builder.addMenuItem(i, mMenuItems.get(MENU_ORDER[i]));
                }
            }
            mFloatWindow = builder.build();
            mFloatWindow.setOnMenuItemClickListener(new FloatWindow.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(LevelOneFloatMenuItem levelOneFloatMenuItem) {
                    openContainer(levelOneFloatMenuItem);
                }
            });
        } catch (Exception e) {
            // Any parse or build error is logged and ends init without calling onInitSuccess.
            Log.e("FloatMenuManager init error: " + e);
            return;
        }
        mFloatMenuListener.onInitSuccess();
    }

    private void openContainer(LevelOneFloatMenuItem item) {
        String menuId = item.getMenuId();
        // Any menu id other than personal or benefits opens the customer-service panel.
        if (ParseMenuItemUtils.PERSONAL.equals(menuId)) {
            mContainer = new PersonalCenterContainer(mActivity, item, this, this);
        } else if (ParseMenuItemUtils.BENEFITS.equals(menuId)) {
            // 看过福利后红点消失，存进库里，下次解析菜单时也不再显示
            item.setShowRedDot(false);
            item.setIconResId(R.drawable.jh_float_welfare);
            FloatMenuDao.getInstance(mActivity).updateLevelOneMenuItemRedDot(item.getId(), false);
            mContainer = new BenefitCenterContainer(mActivity, item, this, this);
        } else {
            mContainer = new CustomerServiceContainer(mActivity, item, this);
        }
        // Hidden while a panel is open; onClosed shows it again.
        mFloatWindow.hide();
        // The panel fills the activity's content area on top of the game view.
        mActivity.addContentView(mContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * logo 优先级同 ParseMenuItemUtils：有红包活动，再是任一一级菜单的红点，最后普通 logo。
     */
    private void refreshLogo() {
        if (mFloatWindow == null) {
            return;
        }
        // Example: with no red packet, a cleared benefits dot but a dotted personal entry gives
        // jh_float_logo_with_red_dot; with a red packet the dots are not consulted.
        int logoRes = R.drawable.jh_float_logo;
        if (mHasRedPacket) {
            logoRes = R.drawable.jh_float_logo_red_packet;
        } else {
            // mMenuItems is set before mFloatWindow, so this loop is reached only after a
            // successful parse.
            for (LevelOneFloatMenuItem item : mMenuItems.values()) {
                if (item.isShowRedDot()) {
                    logoRes = R.drawable.jh_float_logo_with_red_dot;
                }
            }
        }
        mFloatWindow.setLogoRes(logoRes);
    }

    @Override
    public void onClosed() {
        // Forgets the closed panel before restoring the logo and the window.
        mContainer = null;
        refreshLogo();
        show();
    }

    public void show() {
        if (mFloatWindow != null) {
            mFloatWindow.show();
        }
    }

    public void setRoleInfo(Role role) {
        mRoleInfo = role;
    }

    public Role getRoleInfo() {
        return mRoleInfo;
    }

    /**
     * Called after certification; does nothing before the menu is loaded or when there is no
     * personal entry.
     */
    public void onCertified() {
        LevelOneFloatMenuItem personal = mMenuItems == null ? null : mMenuItems.get(ParseMenuItemUtils.PERSONAL);
        if (personal != null) {
            personal.setShowRedDot(false);
            personal.setIconResId(R.drawable.jh_float_account);
            // Saved so a later parse also shows no dot for this entry.
            FloatMenuDao.getInstance(mActivity).updateLevelOneMenuItemRedDot(personal.getId(), false);
            refreshLogo();
        }
    }

    /**
     * 从浮动菜单退出登录。
     */
    public void logout() {
        // Only notifies the listener; the float window stays until destroyFloatWindow is called.
        mFloatMenuListener.onLogoutSuccess();
    }

    public void destroyFloatWindow() {
        // Set first, so a menu answer still in flight is ignored by initFloatWindow.
        mDestroyed = true;
        // Removes an open panel from its parent before forgetting it, so it does not stay on
        // screen.
        if (mContainer != null && mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        mContainer = null;
        if (mFloatWindow != null) {
            mFloatWindow.destroy();
            mFloatWindow = null;
        }
    }
}
