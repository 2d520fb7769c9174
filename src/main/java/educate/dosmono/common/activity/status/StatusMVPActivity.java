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
 * MVP screen whose status bar IMVPActivity sets up (transparent, dark icons); the navigation-bar
 * and course screens extend it.
 */
public abstract class StatusMVPActivity<P extends IPresenter> extends IMVPActivity<P> {

    /** Tells netWorkChange each connectivity change while the screen is in front. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            netWorkChange(NetworkUtils2.isNetworkConnected(context));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /** The network went on (true) or off (false). */
    protected void netWorkChange(boolean isOnline) {
    }
}
