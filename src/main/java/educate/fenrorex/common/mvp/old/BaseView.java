/*
 * Older view contract that only has to supply an Android Context.
 */
package educate.fenrorex.common.mvp.old;

import android.content.Context;

public interface BaseView {
    Context getContext();
}
