/*
 * Runs a factory reset from a single button. startMasterClear deletes the contents of the cache,
 * download and album directories and resets the chat database tables, inside an observable passed
 * to RxUtils.subscribeWithCallback. Both the success and the failure callback then call
 * sendMasterClearIntent. That method shows a cancelable loading dialog and broadcasts the system
 * master-clear intent with an external storage wipe requested.
 */
package com.fenrorex.settings.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.common.utils.BroadcastHelper;
import com.fenrorex.common.view.LoadingDialog2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;

import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class MainSettingMasterClearActivity extends BaseSettingsActivity {

    private TextView clearButton;
    private LoadingDialog2 loadingDialog;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_resetlayout;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_recovery;
    }

    @Override
    public void setupActivityComponent() {
        clearButton = findViewById(R.id.masterclear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMasterClear();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Clears local caches and chat data, then requests the factory reset whatever the outcome.
     */
    private void startMasterClear() {
        ObservableOnSubscribe<String> observable = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Cleanup runs in the order cache, download, database tables, album. An exception
                // at any step skips the rest and goes to onFail, which still sends the reset.
                FileUtils2.deleteDirectoryContents(StoragePaths.cacheDir, false);
                FileUtils2.deleteDirectoryContents("download", false);
                DatabaseHelper.getInstance(mContext).resetTables();
                FileUtils2.deleteDirectoryContents(StoragePaths.albumDir, false);
                // The empty string carries no data; it only signals that cleanup finished so that
                // onSuccess runs.
                e.onNext("");
            }
        };
        RxUtils.subscribeWithCallback(new BaseDataCallback() {

            @Override
            public void onSuccess(Object data) {
                onResult((String) data);
            }

            public void onResult(String data) {
                sendMasterClearIntent();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String errMsg) {
                sendMasterClearIntent();
            }
        }, observable);
    }


    private void sendMasterClearIntent() {
        showLoading();
        Intent resetIntent = new Intent("android.intent.action.MASTER_CLEAR");
        resetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resetIntent.putExtra("android.intent.extra.REASON", "MasterClearConfirm");
        resetIntent.putExtra("android.intent.extra.WIPE_EXTERNAL_STORAGE", true);
        // From API 24 the broadcast goes through BroadcastHelper.sendBroadcastCompat with the
        // application context; earlier releases send it from this activity.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            BroadcastHelper.sendBroadcastCompat(getApplicationContext(), resetIntent);
        } else {
            sendBroadcast(resetIntent);
        }
    }

    @Override
    public void showLoading() {
        // Each call builds a new dialog and replaces the one held in the field.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
}
