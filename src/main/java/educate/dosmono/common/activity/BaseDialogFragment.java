/*
 * Applies ImmersionBar status-bar styling to a dialog fragment: the bar is created once the view
 * exists, can then mark a view as the title bar, and is destroyed with the fragment.
 */
package educate.dosmono.common.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

public class BaseDialogFragment extends DialogFragment {

    private ImmersionBar mImmersionBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    /**
     * Before onViewCreated the bar is still null, so this call does nothing.
     */
    protected void setTitleBar(View view) {
        if (mImmersionBar != null) {
            mImmersionBar.titleBar(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }
}
