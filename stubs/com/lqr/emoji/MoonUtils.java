package com.lqr.emoji;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for LQREmojiLibrary's MoonUtils (com.lqr.emoji, not served). The emoji of this panel
 * are Unicode characters, which a TextView draws itself, so identifyFaceExpression shows
 * the text as it is.
 */
public class MoonUtils {

    public static void identifyFaceExpression(Context context, TextView textView, String value, int alignment) {
        textView.setText(value);
    }
}
