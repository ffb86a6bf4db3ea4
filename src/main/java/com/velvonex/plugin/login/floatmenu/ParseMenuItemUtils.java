/*
 * Turns a server menu description into the float menu's two-level item tree for one user, keeping
 * each item's row id and red-dot flag in a local database. parse resets the shared static state
 * and then hands every element of the data array to the three section parsers. Each section parser
 * reads its own key, creates or reloads the level-one row, and then creates or reloads a level-two
 * row for each child id it accepts. The sections raise the red-packet and logo red-dot flags, and
 * parse combines them into a logo drawable that it returns with the item map in one JSONObject.
 */
package com.velvonex.plugin.login.floatmenu;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.exception.VelvonexException;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseMenuItemUtils {

    /**
     * Section keys: each is both the JSON key read from a data element and the level-one menu id,
     * and also the key of that item in the map returned under MENU_ITEMS.
     */
    static final String PERSONAL = "personal";
    static final String BENEFITS = "benefits";
    static final String CUSTOMER_SERVICE = "customer_service";

    /**
     * Level-two ids: ACCOUNT is accepted only under the personal section, RED_PACKET only under
     * benefits.
     */
    private static final String ACCOUNT = "account";
    private static final String RED_PACKET = "red_packet";

    private static final String CUSTOMER_HELP = "customer_help";
    private static final String FAQ = "faq";

    /**
     * Keys of the JSONObject returned by parse.
     */
    static final String HAS_RED_PACKET = "has_red_packet";

    static final String MENU_ITEMS = "menu_items";
    static final String LOGO_RES_ID = "logo_res_id";

    /**
     * Shared by the section parsers during one parse call; parse clears them first, so nothing
     * carries over between calls, but two calls must not overlap.
     */
    private static boolean hasRedPacket = false;
    private static boolean hasLogoRedDot = false;
    /**
     * Level-one items keyed by section id; if several data elements contain the same section, the
     * last one parsed replaces the earlier entry.
     */
    private static Map<String, LevelOneFloatMenuItem> mLevelOneFloatMenuItems;

    /**
     * Display names by menu id. BENEFITS sits in both maps because it is used as a level-one id
     * and as a level-two id; an id missing from a map gets a null name.
     */
    private static final Map<String, String> LEVEL_ONE_MENU_ITEM_MAP = new HashMap<>();
    private static final Map<String, String> LEVEL_TWO_MENU_ITEM_MAP = new HashMap<>();

    static {
        LEVEL_ONE_MENU_ITEM_MAP.put(PERSONAL, "个人");
        LEVEL_TWO_MENU_ITEM_MAP.put(ACCOUNT, "帐号");
        LEVEL_ONE_MENU_ITEM_MAP.put(BENEFITS, "福利");
        LEVEL_TWO_MENU_ITEM_MAP.put(BENEFITS, "福利");
        LEVEL_TWO_MENU_ITEM_MAP.put(RED_PACKET, "红包");
        LEVEL_ONE_MENU_ITEM_MAP.put(CUSTOMER_SERVICE, "客服");
        LEVEL_TWO_MENU_ITEM_MAP.put(CUSTOMER_HELP, "客服");
        LEVEL_TWO_MENU_ITEM_MAP.put(FAQ, "FAQ");
    }

    private ParseMenuItemUtils() {
    }


    /**
     * Default red-dot state used only when a level-one row is first created: shown for personal
     * while the user is not certified, always for benefits, never otherwise.
     */
    private static boolean getLevelOneItemRedDotStatus(String menuId, User user) {
        if (menuId.equals(PERSONAL)) {
            return !user.isCertification();
        } else if (menuId.equals(BENEFITS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lookup-or-insert: a stored row for this menu id and user supplies the id and red-dot flag;
     * otherwise the default flag is computed and a new row saved. A save result of -1 aborts the
     * whole parse with VelvonexException, which the callers' JSONException handlers do not catch.
     */
    private static LevelOneFloatMenuItem parseLevelOneMenuItem(Context context, User user, String menuId) throws VelvonexException {
        LevelOneFloatMenuItem levelOneFloatMenuItem = new LevelOneFloatMenuItem();
        levelOneFloatMenuItem.setUserId(user.getUserId());
        levelOneFloatMenuItem.setMenuId(menuId);
        levelOneFloatMenuItem.setMenuName(LEVEL_ONE_MENU_ITEM_MAP.get(menuId));
        /* 查询该项数据是否存在 */
        LevelOneFloatMenuItem tempLevelOneFloatMenuItem = FloatMenuDao.getInstance(context).queryLevelOneMenuItem(menuId, user.getUserId());
        if (tempLevelOneFloatMenuItem != null) {
            /* 该项数据存在 */
            levelOneFloatMenuItem.setId(tempLevelOneFloatMenuItem.getId());
            levelOneFloatMenuItem.setShowRedDot(tempLevelOneFloatMenuItem.isShowRedDot());
        } else {
            // 该项数据不存在
            levelOneFloatMenuItem.setShowRedDot(getLevelOneItemRedDotStatus(menuId, user));
            long id = FloatMenuDao.getInstance(context).saveLevelOneMenuItem(levelOneFloatMenuItem);
            if (id == -1) {
                throw new VelvonexException(String.format("saveLevelOneMenuItem for %s error", menuId));
            } else {
                levelOneFloatMenuItem.setId(id);
            }
        }

        return levelOneFloatMenuItem;
    }

    /**
     * Same lookup-or-insert as the level-one case, but a new level-two row starts without a red
     * dot, and the parent row id is set on the returned object in both branches.
     */
    private static LevelTwoFloatMenuItem parseLevelTwoMenuItem(Context context, User user, long parentMenuPid, String menuId) throws VelvonexException {
        LevelTwoFloatMenuItem levelTwoFloatMenuItem = new LevelTwoFloatMenuItem();
        levelTwoFloatMenuItem.setUserId(user.getUserId());
        levelTwoFloatMenuItem.setMenuId(menuId);
        levelTwoFloatMenuItem.setMenuName(LEVEL_TWO_MENU_ITEM_MAP.get(menuId));
        levelTwoFloatMenuItem.setShowRedDot(false);

        LevelTwoFloatMenuItem tempLevelTwoFloatMenuItem = FloatMenuDao.getInstance(context).queryLevelTwoMenuItem(menuId, user.getUserId());
        if (tempLevelTwoFloatMenuItem != null) {
            /* 该项数据存在 */
            levelTwoFloatMenuItem.setId(tempLevelTwoFloatMenuItem.getId());
            levelTwoFloatMenuItem.setParentMenuPid(parentMenuPid);
            levelTwoFloatMenuItem.setShowRedDot(tempLevelTwoFloatMenuItem.isShowRedDot());
        } else {
            /* 该项数据不存在 */
            long id = FloatMenuDao.getInstance(context).saveLevelTwoMenuItem(levelTwoFloatMenuItem);
            if (id == -1) {
                throw new VelvonexException(String.format("saveLevelTwoMenuItem for %s error", menuId));
            } else {
                levelTwoFloatMenuItem.setParentMenuPid(parentMenuPid);
                levelTwoFloatMenuItem.setId(id);
            }
        }

        return levelTwoFloatMenuItem;
    }

    private static void parsePersonal(Context context, User user, JSONObject jsonObject) throws VelvonexException {
        try {
            // Reading the array first means an element without this key throws JSONException
            // before any row is created or flag set, so the section is skipped.
            JSONArray jsonArray = jsonObject.getJSONArray(PERSONAL);

            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, PERSONAL);
            // Unlike benefits, the stored flag is replaced on every parse by the current
            // certification state and written back; e.g. a stored true becomes false once
            // isCertification() returns true.
            levelOneFloatMenuItem.setShowRedDot(!user.isCertification());
            FloatMenuDao.getInstance(context).updateLevelOneMenuItemRedDot(levelOneFloatMenuItem.getId(), levelOneFloatMenuItem.isShowRedDot());
            if (levelOneFloatMenuItem.isShowRedDot()) {
                hasLogoRedDot = true;
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_account_with_red_dot);
            } else {
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_account);
            }

            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only account entries become children; other strings are ignored, and a repeated
                // entry adds the same stored row twice.
                if (ACCOUNT.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(), ACCOUNT));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);
            mLevelOneFloatMenuItems.put(PERSONAL, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parsePersonal error");
        }
    }

    private static void parseBenefits(Context context, User user, JSONObject jsonObject) throws VelvonexException {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(BENEFITS);

            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, BENEFITS);
            // The stored flag is kept, so benefits shows a dot when first created and afterwards
            // whatever the database holds.
            if (levelOneFloatMenuItem.isShowRedDot()) {
                hasLogoRedDot = true;
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_welfare_with_red_dot);
            } else {
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_welfare);
            }

            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Children follow array order; e.g. ["benefits", "red_packet"] puts the benefits
                // child first and also sets hasRedPacket.
                if (RED_PACKET.equals(jsonArray.getString(i))) {
                    hasRedPacket = true;
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(), RED_PACKET));
                }
                if (BENEFITS.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(), BENEFITS));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);
            mLevelOneFloatMenuItems.put(BENEFITS, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parseBenefits error");
        }
    }

    private static void parseCustomerService(Context context, User user, JSONObject jsonObject) throws VelvonexException {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(CUSTOMER_SERVICE);

            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, CUSTOMER_SERVICE);
            levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_faq);
            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (CUSTOMER_HELP.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(), CUSTOMER_HELP));
                }

                if (FAQ.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(), FAQ));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);
            mLevelOneFloatMenuItems.put(CUSTOMER_SERVICE, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parseCustomerService error");
        }
    }

    static JSONObject parse(Context context, User user, JSONArray data) throws VelvonexException {
        hasRedPacket = false;
        hasLogoRedDot = false;
        mLevelOneFloatMenuItems = new HashMap<>();
        // The same element is offered to all three parsers, so one element may carry several
        // sections.
        for (int i = 0; i < data.length(); i++) {
            parsePersonal(context, user, data.optJSONObject(i));
            parseBenefits(context, user, data.optJSONObject(i));
            parseCustomerService(context, user, data.optJSONObject(i));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Logo priority: red packet over red dot over plain; e.g. a benefits dot with no
            // red_packet entry gives the red-dot logo.
            if (hasRedPacket) {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo_red_packet);
            } else if (hasLogoRedDot) {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo_with_red_dot);
            } else {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo);
            }

            jsonObject.put(MENU_ITEMS, mLevelOneFloatMenuItems);
            jsonObject.put(HAS_RED_PACKET, hasRedPacket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
