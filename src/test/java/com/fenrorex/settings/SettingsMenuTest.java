/*
 * Checks that the settings action intent opens the settings menu, that its two lists hold ten rows
 * and one row, and that a click on a row starts that row's screen. The menu is opened through
 * SettingsScreens.open, so the manifest's intent filter is tested as well as the activity.
 */
package com.fenrorex.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenrorex.settings.activity.upgrade.MainSettingsFWActivity;
import com.fenrorex.settings.activity.wifi.MainSettingGLWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void navigationSettingsActionOpensTheMenuAndItsRowsOpenTheirScreens() {
        // The navigation opens settings only once READ_SMS is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // Resolving the action through the package manager fails the test if no activity declares
        // a filter for it.
        Activity menu = SettingsScreens.open(new Intent("com.fenrorex.educate.children.settings"));

        ListView main = menu.findViewById(R.id.list_settings1);
        ListView recovery = menu.findViewById(R.id.list_settings2);
        // The main list must hold exactly ten rows and the recovery list exactly one.
        assertEquals(10, main.getAdapter().getCount());
        assertEquals(1, recovery.getAdapter().getCount());

        // The click goes to the list's item click listener; getNextStartedActivity takes the
        // oldest recorded start off the queue, so each assertion checks the start made by the
        // click just before it.
        shadowOf(main).performItemClick(0);
        assertEquals(MainSettingGLWifiActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Rows are matched by their id, not their place: the upgrade row sits ninth.
        shadowOf(main).performItemClick(8);
        // Only the class name of the started component is compared, not its extras.
        assertEquals(MainSettingsFWActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
