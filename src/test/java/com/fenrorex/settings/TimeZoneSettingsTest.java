/*
 * Checks the time zone path: the date and time screen starts the zone picker for a result,
 * Asia/Tokyo is picked and returned, and then the default zone and the zone row both change.
 * Robolectric records the picker's start without running it, so the test builds the picker, takes
 * its result and hands it back to the first screen.
 */
package com.fenrorex.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.settings.activity.MainSettingTimeZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneSettingsTest {

    @Test
    public void pickedTimeZoneBecomesTheDevicesZone() {
        // A fixed starting zone that is not Tokyo means the final assertion can only pass if the
        // pick took effect.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // Automatic time zone is set to 0, off, before the screen opens.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        // As the home screen's clock opens it.
        Activity dateAndTime = SettingsScreens.open(new Intent("com.fenrorex.educate.children.settings.time"));
        ListView rows = dateAndTime.findViewById(R.id.dt_list);

        // Row 3 of the date and time list is the zone row; its click must start the picker for a
        // result.
        shadowOf(rows).performItemClick(3);
        ShadowActivity.IntentForResult request = shadowOf(dateAndTime).getNextStartedActivityForResult();
        assertEquals(MainSettingTimeZoneActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the recorded request intent, so it sees exactly what the first
        // screen sent.
        MainSettingTimeZoneActivity zones = Robolectric.buildActivity(MainSettingTimeZoneActivity.class, request.intent).setup().get();
        ListView zoneList = zones.findViewById(R.id.timezone_list);
        // Stays -1 if no item carries Asia/Tokyo; otherwise it holds the last matching index.
        int tokyo = -1;
        for (int i = 0; i < zoneList.getAdapter().getCount(); i++) {
            // Each adapter item is a HashMap whose olsonId key holds the zone ID.
            if ("Asia/Tokyo".equals(((HashMap<?, ?>) zoneList.getAdapter().getItem(i)).get("olsonId"))) {
                tokyo = i;
            }
        }
        shadowOf(zoneList).performItemClick(tokyo);
        // The picker's result code and data are read from its shadow only after the back press.
        zones.onBackPressed();
        // The result is delivered to the first screen's onActivityResult under the original
        // request.
        shadowOf(dateAndTime).receiveResult(request.intent, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        // Idling for 200 ms also runs main-thread tasks delayed up to that long, not only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        // The row view is built again from the adapter, so its text reflects the adapter's current
        // data.
        View zoneRow = rows.getAdapter().getView(3, null, rows);
        // The row must now show the picked zone's display name.
        assertEquals("东京", ((TextView) zoneRow.findViewById(R.id.tv_name2)).getText().toString());
    }
}
