package com.fenrorex.educate.message.ui;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * A FlexboxLayoutManager whose vertical scrolling can be switched off with setScrollEnabled(false), for a list
 * shown at its full height inside a scrolling page.
 */
public class CustomScrollFlexboxLayoutManager extends FlexboxLayoutManager {

    private boolean scrollEnabled = true;

    public CustomScrollFlexboxLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
