/*
 * A PopupWindow that only adds a public, mutable enabled flag.
 */
package educate.dosmono.common.widget;

import android.widget.PopupWindow;

public class EnabledPopupWindow extends PopupWindow {
    public boolean enabled;
}
