/*
 * Builds one tab per entity in setTabData, each an icon over a title with a badge view on top, and
 * recolours every tab through updateTabs whenever currentTab changes. Unlike the library, this
 * stub reads none of the tl_ XML attributes, draws no indicator or divider, and uses fixed orange
 * and grey title colours.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FlycoTabLayout's CommonTabLayout (not served): a row of tabs, each an icon over a
 * title, the current one with its selected icon and colour; a badge (number or dot) per tab.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED = Color.rgb(0xFF, 0x98, 0x00);
    private static final int UNSELECTED = Color.rgb(0x75, 0x75, 0x75);

    private final List<CustomTabEntity> entities = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        if (tabEntities == null || tabEntities.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        removeAllViews();
        entities.clear();
        icons.clear();
        titles.clear();
        badges.clear();
        entities.addAll(tabEntities);
        for (int i = 0; i < entities.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            TextView title = new TextView(getContext());
            title.setText(entities.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            column.addView(icon);
            column.addView(title);
            tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            TextView badge = TabBadges.create(getContext());
            tab.addView(badge);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            icons.add(icon);
            titles.add(title);
            badges.add(badge);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return entities.size();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** A number badge on the tab; 0 or less shows a dot. */
    public void showMsg(int position, int num) {
        // A position past the last tab changes no badge here, whereas the library moves such a
        // position to the last tab.
        if (position < badges.size()) TabBadges.show(badges.get(position), num);
    }

    public void showDot(int position) {
        showMsg(position, 0);
    }

    public void hideMsg(int position) {
        if (position < badges.size()) badges.get(position).setVisibility(View.GONE);
    }

    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        if (position < badges.size()) TabBadges.margin(badges.get(position), leftPadding, bottomPadding);
    }

    /** The badge view of a tab (null before setTabData). */
    public TextView getMsgView(int position) {
        return position < badges.size() ? badges.get(position) : null;
    }

    private void updateTabs() {
        for (int i = 0; i < entities.size(); i++) {
            boolean selected = i == currentTab;
            icons.get(i).setImageResource(selected ? entities.get(i).getTabSelectedIcon()
                    : entities.get(i).getTabUnselectedIcon());
            titles.get(i).setTextColor(selected ? SELECTED : UNSELECTED);
        }
    }
}
