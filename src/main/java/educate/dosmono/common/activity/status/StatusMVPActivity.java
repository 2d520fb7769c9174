package educate.dosmono.common.activity.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.util.NetworkUtils2;

/**
 * MVP screen whose status bar IMVPActivity sets up (transparent, dark icons), told of the network
 * and the clock; the navigation-bar and course screens extend it.
 */
public abstract class StatusMVPActivity<P extends IPresenter> extends IMVPActivity<P> {

    /** Tells netWorkChange each connectivity change while the screen is in front. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            netWorkChange(NetworkUtils2.isNetworkConnected(context));
        }
    };

    /** Tells updateTime each minute and each change of the clock while the screen is in front. */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, timeFilter);
        updateTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(timeReceiver);
    }

    /** The clock the screen shows: now, and again each minute while the screen is in front. */
    protected void updateTime() {
    }

    /** The network went on (true) or off (false). */
    protected void netWorkChange(boolean isOnline) {
    }
}
