/*
 * Keeps one lazily made, synchronized singleton that holds the clipboard service, taken from the
 * application context so that no activity is kept alive. Later calls to getInstance ignore the
 * context they pass. getText returns the first item of the primary clip as text, or an empty
 * string when there is no service, clip, item or text.
 */
package educate.dosmono.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the system clipboard's text.
 */
public class ClipboardUtil {

    private static ClipboardUtil instance;
    private final ClipboardManager manager;

    private ClipboardUtil(Context context) {
        manager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipboardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardUtil(context);
        }
        return instance;
    }

    /** The first clip's text, or "" when the clipboard holds none. */
    public String getText() {
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
