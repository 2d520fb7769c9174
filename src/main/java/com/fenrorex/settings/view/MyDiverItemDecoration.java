package com.fenrorex.settings.view;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The divider between the rows of the Bluetooth device lists.
 */
public class MyDiverItemDecoration extends DividerItemDecoration {

    public MyDiverItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
