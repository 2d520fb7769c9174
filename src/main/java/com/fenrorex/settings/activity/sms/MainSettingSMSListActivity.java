/*
 * Lists stored SMS messages and keeps the list current. A content observer on the SMS provider and
 * each onStart both post message 1 to the handler, which reloads the messages through SmsUtils and
 * toggles the empty-state text. Tapping a row opens the detail screen for that message. The
 * title-bar button toggles an edit mode with a bottom bar. Its two actions take the adapter's
 * checked items, pass them to SmsUtils, leave edit mode and reload. The observer is registered in
 * setupActivityComponent and unregistered in onDestroy.
 */
package com.fenrorex.settings.activity.sms;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.SmsAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.SMSEntity;
import com.fenrorex.settings.utils.RepeatClickGuard;
import com.fenrorex.settings.utils.SmsUtils;

import java.util.ArrayList;
import java.util.List;

public class MainSettingSMSListActivity extends BaseSettingsActivity implements View.OnClickListener{
    private ListView listView;
    private TextView edit,non;
    private LinearLayout delete,allselect;
    private RelativeLayout bottombar;
    private SmsAdapter adapter;
    /**
     * Provider URI watched by the observer. It is registered with descendants included, so changes
     * at paths below it also notify.
     */
    private Uri smsUri = Uri.parse("content://sms/");
    /**
     * The same list object passed to SmsAdapter; reloads clear and refill it in place and then
     * notify the adapter instead of creating a new adapter.
     */
    private List<SMSEntity> smsList;
    private SmsObserver observer;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_sms;
    }

    @Override
    public void setupActivityComponent() {
        edit = findViewById(R.id.settings_function);
        edit.setText(R.string.item_edit);
        edit.setTextColor(ContextCompat.getColor(this,R.color.settings_orange));
        listView = findViewById(R.id.list_sms);
        non = findViewById(R.id.smslist_nosms);
        allselect = findViewById(R.id.linear_allselect);
        delete = findViewById(R.id.linear_delete);
        bottombar = findViewById(R.id.rt_bottom);
        // The observer is given the handler, so its change callbacks are delivered through that
        // handler and then queue message 1 on it.
        observer = new SmsObserver(this,handler);
        getContentResolver().registerContentObserver(smsUri,true,observer);
        smsList = SmsUtils.getSmsList(this);
        adapter = new SmsAdapter(this,smsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity is looked up through the adapter by row position and sent as the
                // "smsentity" extra that the detail screen reads.
                SMSEntity entity = adapter.getSms(position);
                Intent intent = new Intent(MainSettingSMSListActivity.this,MainSettingSMSDetailActicity.class);
                intent.putExtra("smsentity",entity);
                startActivity(intent);
            }
        });
        edit.setOnClickListener(this);
        allselect.setOnClickListener(this);
        delete.setOnClickListener(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_sms;
    }

    /**
     * Message 1 is the only code handled, and it triggers a full reload. The handler is built
     * without an explicit looper, so it uses the looper of the thread that creates the activity.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    updateSMSstate();
                    break;
            }
        }
    };

    /**
     * Reloads, then sets the empty state: with no messages the no-SMS text shows and the edit
     * button hides; otherwise the reverse, with focus moved to the edit button.
     */
    private void updateSMSstate(){
        smsList.clear();
        smsList.addAll(SmsUtils.getSmsList(this));
        adapter.notifyDataSetChanged();
        if (smsList.size()==0){
            non.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
        }else {
            non.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            edit.requestFocus();
            updateUnreadCount(smsList);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Queues the reload on the handler rather than calling it directly, and repeats it on
        // every start, so the list is refreshed when returning from the detail screen.
        handler.sendEmptyMessage(1);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_delete){
            // Repeat taps are filtered by RepeatClickGuard with the all-select view's id as the
            // key.
            if (RepeatClickGuard.isRepeat(R.id.linear_allselect)){
                return;
            }
            // Deletes every checked message, hides the bottom bar, restores the edit label and
            // leaves edit mode before reloading.
            ArrayList<SMSEntity> phoneSMS = adapter.getCheckedItems();
            SmsUtils.deleteSmsList(getApplicationContext(),phoneSMS);
            bottombar.setVisibility(View.GONE);
            edit.setText(getString(R.string.item_edit));
            adapter.setEditMode(false);
            reloadSms();
        }else if (v.getId() == R.id.linear_allselect){
            if (RepeatClickGuard.isRepeat(R.id.linear_allselect)){
                return;
            }
            ArrayList<SMSEntity> phoneSMS = adapter.getCheckedItems();
            // Passes the checked messages to SmsUtils.updateSmsList, then resets the bar, label
            // and edit mode in the same way as the delete action.
            SmsUtils.updateSmsList(getApplicationContext(),phoneSMS);
            bottombar.setVisibility(View.GONE);
            edit.setText(getString(R.string.item_edit));
            adapter.setEditMode(false);
            reloadSms();
        }else if (v.getId() == R.id.settings_function) {
            // The bottom bar's visibility doubles as the edit-mode flag. GONE means browsing, so
            // the tap enters edit mode and relabels the button as cancel. VISIBLE means editing,
            // so the tap leaves it.
            if (bottombar.getVisibility() == View.GONE){
                bottombar.setVisibility(View.VISIBLE);
                edit.setText(getString(R.string.upgrade_cancel));
                enterSelectionMode();
            }else if (bottombar.getVisibility() == View.VISIBLE){
                bottombar.setVisibility(View.GONE);
                edit.setText(getString(R.string.item_edit));
                exitSelectionMode();
            }
        }
    }

    public void enterSelectionMode(){
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    public void exitSelectionMode(){
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refills the list without touching the empty-state views; a null list is skipped.
     */
    private void reloadSms(){
        if (smsList!=null){
            smsList.clear();
            smsList.addAll(SmsUtils.getSmsList(MainSettingSMSListActivity.this));
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops provider changes from posting reloads to this activity after it is
        // destroyed.
        getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Content observer that turns any provider change into message 1 for the handler; selfChange
     * is not used to filter.
     */
    class SmsObserver extends ContentObserver{
        private Handler handler;

        public SmsObserver(Context context,Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Returns at once for a null or empty list; otherwise it counts the unread entries through
     * countUnread.
     */
    private void updateUnreadCount(List<SMSEntity> list){
        if (list == null||list.size()==0){
            return;
        }

        int unread = countUnread(list);
    }

    /**
     * Counts the entries whose read flag is false; a null or empty list gives 0. For three
     * messages with one read, the result is 2.
     */
    private int countUnread(List<SMSEntity> list){
        int unreadCount = 0;
        if (list == null||list.size() == 0){
            return unreadCount;
        }else {
            for (SMSEntity entity:list){
                if (!entity.isRead()){
                    unreadCount++ ;
                }
            }
        }
        return unreadCount;
    }
}
