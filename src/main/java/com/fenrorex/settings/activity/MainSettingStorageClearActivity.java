/*
 * Shows three cache groups, each with its size and a checkbox, and clears the checked ones. The
 * groups are system (cache and download directories), chat (audio directory plus the database size
 * beyond 200KB) and album. clearSelected deletes the checked groups inside an observable run
 * through RxUtils.subscribeWithCallback. On success it shows a message and re-measures all three
 * sizes; a failure leaves the labels as they were.
 */
package com.fenrorex.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;

import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class MainSettingStorageClearActivity extends BaseSettingsActivity {

    private TextView systemCacheText, chatCacheText, albumCacheText;
    private CheckBox systemCheckBox, chatCheckBox, albumCheckBox;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_storageclear;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_storage_clear;
    }

    @Override
    public void setupActivityComponent() {
        findViewById(R.id.masterclear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
            }
        });
        systemCacheText = findViewById(R.id.settings_tv_system_cache);
        chatCacheText = findViewById(R.id.settings_tv_chat);
        albumCacheText = findViewById(R.id.settings_tv_album);
        systemCheckBox = findViewById(R.id.settings_checkbox_system);
        chatCheckBox = findViewById(R.id.settings_checkbox_chat);
        albumCheckBox = findViewById(R.id.settings_checkbox_album);

        // Sizes are measured once at setup and again only after a successful clear.
        showSystemSize();
        showChatSize();
        showAlbumSize();
    }

    private void showAlbumSize() {
        long size = FileUtils2.getFileSize(new File(StoragePaths.albumDir));
        albumCacheText.setText(formatSize(size));
    }

    private void showChatSize() {
        long size = FileUtils2.getFileSize(new File(StoragePaths.audioDir));
        // The database file name is the mono id followed by fenrorex.db.
        long size1 = FileUtils2.getFileSize(getApplicationContext()
                .getDatabasePath(UserHelper.getMonoId(mContext) + "fenrorex.db"));
        // the first 200KB of the chat database are not counted
        size1 = size1 <= 200 * 1024 ? 0 : (size1 - 200 * 1024);
        // For a 300KB database (307200 bytes), 307200 - 204800 = 102400 bytes are counted and
        // added to the audio directory size. A database of 200KB or less adds nothing.
        chatCacheText.setText(formatSize(size1 + size));
    }

    private void showSystemSize() {
        long size = FileUtils2.getFileSize(new File(StoragePaths.cacheDir));
        long size2 = FileUtils2.getFileSize(new File("download"));
        systemCacheText.setText(formatSize(size + size2));
    }

    /**
     * Picks the largest unit the size strictly exceeds and truncates with integer division. For
     * example, 1,572,864 bytes gives 1M, 2048 gives 2KB, exactly 1024 gives 1024B, and zero or
     * negative sizes give 0B.
     */
    private String formatSize(long size) {
        String strSize = "";
        if (size > 1024 * 1024 * 1024) {
            strSize = (size / (1024 * 1024 * 1024)) + "G";
        } else if (size > 1024 * 1024) {
            strSize = (size / (1024 * 1024)) + "M";
        } else if (size > 1024) {
            strSize = (size / 1024) + "KB";
        } else {
            strSize = size <= 0 ? 0 + "B" : size + "B";
        }
        return strSize;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void clearSelected() {
        // With no box checked, the button does nothing.
        if (systemCheckBox.isChecked() || chatCheckBox.isChecked() || albumCheckBox.isChecked()) {
            RxUtils.subscribeWithCallback(new BaseDataCallback() {

                @Override
                public void onSuccess(Object data) {
                    onResult((String) data);
                }

                public void onResult(String data) {
                    showMessage(R.string.storage_clear_succ);
                    showSystemSize();
                    showChatSize();
                    showAlbumSize();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFail(String errMsg) {
                }
            }, new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // Checkbox states are read when the observable runs, not when the button is
                    // pressed.
                    if (systemCheckBox.isChecked()) {
                        FileUtils2.deleteDirectoryContents(StoragePaths.cacheDir, false);
                        FileUtils2.deleteDirectoryContents("download", false);
                        // Clearing the system group also empties Glide's disk cache through the
                        // application context.
                        Glide.get(mContext.getApplicationContext()).clearDiskCache();
                    }
                    if (chatCheckBox.isChecked()) {
                        FileUtils2.deleteDirectoryContents(StoragePaths.audioDir, false);
                        // Clearing the chat group removes the audio files and resets the database
                        // tables, covering both parts of the chat size.
                        DatabaseHelper.getInstance(mContext).resetTables();
                    }
                    if (albumCheckBox.isChecked()) {
                        FileUtils2.deleteDirectoryContents(StoragePaths.albumDir, false);
                    }
                    // The emitted empty string only marks completion, so that onSuccess can
                    // refresh the sizes.
                    e.onNext("");
                }
            });
        }
    }
}
