/*
 * Base activity that colors the status bar, inflates the layout id a subclass supplies and wires a
 * back view with id linear_left to the subclass's onBackClick.
 */
package com.fenrorex.settings.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrorex.common.utils.StatusBarUtils;
import com.fenrorex.settings.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@Deprecated
public abstract class BasicActivity extends Activity {

    private LinearLayout backLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_title_bg));
        try {
            int layoutId = getLayoutId(savedInstanceState);

            // A layout id of 0 skips setContentView, leaving the subclass to set content itself.
            if (layoutId != 0)
                setContentView(layoutId);
        } catch (Exception e) {
            // Any exception from getLayoutId or setContentView is printed and swallowed, so
            // onCreate goes on to the back view lookup.
            ThrowableExtension.printStackTrace(e);
        }
        backLayout = findViewById(R.id.linear_left);
        // The listener is attached only when the content holds a view with id linear_left.
        if (backLayout != null)
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called once from onCreate before the back view lookup, and may read the saved state.
     */
    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract void onBackClick(View backView);

}
