package educate.dosmono.common.widget.kpswitch.util;

/**
 * Keyboard and panel switching state: in multi-window mode the soft keyboard's height cannot be
 * taken as the panel's height.
 */
public class KeyboardPanelUtil {

    private static boolean inMultiWindowMode = false;

    public static void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        inMultiWindowMode = isInMultiWindowMode;
    }

    public static boolean isInMultiWindowMode() {
        return inMultiWindowMode;
    }
}
