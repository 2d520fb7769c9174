/*
 * Creates a Typeface from the bundled zhanku.ttf asset on every call, and sets it on the given
 * TextView when the result is non-null.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {
    public static void applyFont(Context context, TextView textView) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "zhanku.ttf");
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
