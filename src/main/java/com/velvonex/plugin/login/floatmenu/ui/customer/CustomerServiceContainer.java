/*
 * The customer-service panel shows a tab for each of the two known menu ids found among the
 * first-level item's second-level items. Tapping a tab swaps the matching page into the container.
 * Both pages are built once in initVariable and reused, so switching tabs does not rebuild them.
 * Closing runs the base close first and then notifies the listener the caller supplied.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.plugin.login.floatmenu.OnItemMenuCloseListener;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 客服面板：按客服菜单的二级项显示“客服”“FAQ”两个页签，默认第一个。
 */
public class CustomerServiceContainer extends BaseContainerLayout {
    /**
     * These are the menu ids each second-level item is matched against; an item with any other id
     * is ignored.
     */
    private static final String CUSTOMER_HELP = "customer_help";
    private static final String FAQ = "faq";

    private LevelOneFloatMenuItem mCustomerService;
    private OnItemMenuCloseListener mOnItemMenuCloseListener;
    private TextView mCustomerHelpItem;
    private TextView mFaqItem;
    private CustomerHelpView mCustomerHelpView;
    private FAQView mFAQView;

    public CustomerServiceContainer(Context context, LevelOneFloatMenuItem levelOneFloatMenuItem,
                                    OnItemMenuCloseListener onItemMenuCloseListener) {
        super(context);
        mCustomerService = levelOneFloatMenuItem;
        mOnItemMenuCloseListener = onItemMenuCloseListener;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_service_center_container, this);
    }

    @Override
    public void initVariable() {
        mCustomerHelpItem = findViewById(R.id.jh_customer_help_item);
        mFaqItem = findViewById(R.id.jh_faq_item);
        // Both pages receive this container. Building them once here lets every tab switch reuse
        // the same instances.
        mCustomerHelpView = new CustomerHelpView(mContext, this);
        mFAQView = new FAQView(mContext, this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_close).setOnClickListener(this);
        mCustomerHelpItem.setOnClickListener(this);
        mFaqItem.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The flags are OR-ed, so duplicates and list order do not matter. For example, items
        // [faq, customer_help] set both flags to true, and the help tab is selected.
        boolean hasCustomerHelp = false, hasFaq = false;
        for (LevelTwoFloatMenuItem item : mCustomerService.getLevelTwoFloatMenuItems()) {
            hasCustomerHelp |= CUSTOMER_HELP.equals(item.getMenuId());
            hasFaq |= FAQ.equals(item.getMenuId());
        }
        mCustomerHelpItem.setVisibility(hasCustomerHelp ? VISIBLE : GONE);
        mFaqItem.setVisibility(hasFaq ? VISIBLE : GONE);
        // The help tab takes priority. If neither id is present, both tabs are hidden and no page
        // is placed.
        if (hasCustomerHelp) {
            select(true);
        } else if (hasFaq) {
            select(false);
        }
    }

    /**
     * Both tabs' icons and colors are set together so that exactly one looks selected, and then
     * the chosen page is placed. true means help and false means FAQ.
     */
    private void select(boolean customerHelp) {
        mCustomerHelpItem.setCompoundDrawablesWithIntrinsicBounds(0,
                customerHelp ? R.drawable.jh_float_customer_help_selected : R.drawable.jh_float_customer_help, 0, 0);
        mCustomerHelpItem.setTextColor(getResources().getColor(customerHelp ? R.color.jh_orange : R.color.jh_white));
        mFaqItem.setCompoundDrawablesWithIntrinsicBounds(0,
                customerHelp ? R.drawable.jh_float_faq : R.drawable.jh_float_faq_selected, 0, 0);
        mFaqItem.setTextColor(getResources().getColor(customerHelp ? R.color.jh_white : R.color.jh_orange));
        resetView(customerHelp ? mCustomerHelpView : mFAQView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_customer_help_item) {
            select(true);
        } else if (id == R.id.jh_faq_item) {
            select(false);
        }
    }

    /**
     * The listener is called without a null check, so every caller of the constructor must pass
     * one.
     */
    @Override
    protected void close() {
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }
}
