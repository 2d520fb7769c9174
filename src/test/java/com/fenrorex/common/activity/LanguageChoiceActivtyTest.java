/*
 * Robolectric tests of the language list screen and of the intercom key on it. The first test
 * opens the screen with a checked id of 0, lays out the list and taps its second row. It expects
 * the screen to finish with RESULT_OK and that row's id. The second test holds the intercom key,
 * then confirms the dialog that appears and expects an intercom activity to start.
 */
package com.fenrorex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.fenrorex.common.CommonConfig;
import com.fenrorex.common.utils.IntercomUtils;
import com.fenrorex.common.view.CenterItemDialog;

import com.fenrorex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language screen lists the configured languages and returns the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceActivtyTest {

    @Test
    public void tappingALanguageReturnsItsId() {
        // The screen is given the currently checked id through the same extra key that it uses to
        // return the chosen id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageChoiceActivty.class)
                .putExtra("CheckedLangId", 0);
        Activity activity = Robolectric.buildActivity(LanguageChoiceActivty.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.all_language_list);
        // RecyclerView creates view holders only during layout, so without measure and layout the
        // view-holder lookup below finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The row at adapter position 1 carries id 3, so the result is expected to be 3, not the
        // position.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("CheckedLangId", -1));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void holdingTheIntercomKeyAsksThenOpensTheIntercom() {
        Activity activity = Robolectric.buildActivity(LanguageChoiceActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), LanguageChoiceActivty.class)).setup().get();
        int key = CommonConfig.getInstance().getIntercomKeyCode();

        // Thirteen ACTION_DOWN events with repeat counts 0 through 12 are sent, as a held key
        // reports itself.
        for (int repeat = 0; repeat <= 12; repeat++) {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, repeat));
        }

        CenterItemDialog dialog = (CenterItemDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // Only one dialog has been shown, so the repeated key-downs do not open a dialog each
        // time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.findViewById(R.id.tv_delete_ok).performClick();

        assertEquals(false, dialog.isShowing());
        assertEquals(IntercomUtils.ACTION_INTERCOM, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
