/*
 * Covers the Wi-Fi screens: turning Wi-Fi on lists the scanned networks by signal strength, a
 * reused list row shows a connecting network's loading icon, and saving an open hotspot from its
 * detail screen finishes that screen and leaves Wi-Fi on. The first test runs the screen through
 * its intent and a scan broadcast; the second drives the adapter directly with one view holder.
 */
package com.fenrorex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.settings.activity.MainSettingApDetailActivity;
import com.fenrorex.settings.utils.wifi.AccessPoint;
import com.fenrorex.settings.utils.wifi.WiFiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsTest {

    /**
     * Builds a scan result with the given name, address, security string and level in dBm; the
     * frequency is 2412 MHz, in the 2.4 GHz band, for every result.
     */
    private static ScanResult network(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    @Test
    public void turningWifiOnListsTheNetworksInRange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starting with Wi-Fi off means the toggle opens unchecked and the list opens empty.
        wifi.setWifiEnabled(false);
        // Results are only set on the shadow; the screen sees them once it reads them after the
        // scan broadcast.
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50),
                network("Cafe", "00:11:22:33:44:66", "[ESS]", -70)));

        Activity screen = SettingsScreens.open(new Intent("com.fenrorex.educate.children.settings.wifi"));
        final RecyclerView list = screen.findViewById(R.id.settings_wifi_list);
        CheckBox toggle = screen.findViewById(R.id.settings_wifi_toggle);
        assertFalse(toggle.isChecked());
        // With Wi-Fi off, the scan results already set must not show.
        assertEquals(0, list.getAdapter().getItemCount());

        // The toggle's click must switch Wi-Fi on through WifiManager itself.
        toggle.performClick();
        assertTrue(wifi.isWifiEnabled());
        // The radio reports its scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The list may be filled off the main thread, so the test polls rather than asserting at
        // once.
        SettingsScreens.waitFor("the network list", () -> list.getAdapter().getItemCount() == 2);
        // Without a measure and layout, the RecyclerView attaches no child rows and getChildAt
        // returns null; 480 by 800 pixels has room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Stronger signal first.
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // Home at -50 dBm is stronger than Cafe at -70 dBm, so Cafe comes second.
        assertEquals("Cafe", ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
    }

    /** A network still connecting shows its loading icon, in a row that last showed another network. */
    @Test
    public void aRecycledRowShowsTheNetworkStillConnecting() {
        Context app = RuntimeEnvironment.getApplication();
        // Cafe is position 0 and Home position 1 in the adapter's list.
        AccessPoint cafe = new AccessPoint(app, network("Cafe", "00:11:22:33:44:66", "[ESS]", -70));
        AccessPoint home = new AccessPoint(app, network("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        // Home is marked connecting; its SSID matches the connection info.
        home.setConnectionInfo(info, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // an earlier bind already showed it connecting
        home.connectState = AccessPoint.state_connecting;
        // The adapter takes the two access points in the given order.
        WiFiAdapter adapter = new WiFiAdapter(Arrays.asList(cafe, home));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // A single view holder is bound to both positions, as a recycled row would be.
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));

        // Binding Cafe, which is not connecting, leaves the icon invisible.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.INVISIBLE, row.getView(R.id.item_img_con_state).getVisibility());
        // The same holder rebound to Home must show the icon again, though Home's connectState did
        // not change between binds.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.getView(R.id.item_img_con_state).getVisibility());
    }

    /** The hotspot saved as open while it is off stays off: Wi-Fi is left on. */
    @Test
    public void anOpenHotspotSavedWhileOffLeavesWifiOn() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on before the save, so the test can tell whether saving turned it off.
        wifi.setWifiEnabled(true);
        // The detail screen is built directly, without an intent.
        Activity screen = Robolectric.buildActivity(MainSettingApDetailActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(0);
        // After the save the screen must be finishing, with Wi-Fi still enabled.
        screen.findViewById(R.id.save).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(wifi.isWifiEnabled());
    }
}
