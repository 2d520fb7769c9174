/*
 * Runs a chat screen where the user holds a button to record. The button's touch listener asks for
 * audio and storage permissions on each press. Recording starts only if permission arrives while
 * the finger is still down; after that, moves and the release are passed to RiskChatPresenter,
 * which calls updateState back to draw the recording overlay. Messages go into a RecyclerView
 * through a RiskAdapter built in showHead. Received messages and the welcome are played through
 * AudioPlayer2, and its prepared, completion and error callbacks set or clear the adapter's
 * selection. A local broadcast reloads the word list until onDestroy unregisters it.
 */
package com.fenrorex.educate.children.risk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.risk.R;
import com.fenrorex.educate.children.risk.adapter.RiskAdapter;
import com.fenrorex.educate.children.risk.entity.RiskEntity;
import com.fenrorex.educate.children.risk.weight.SideRelativeLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import educate.dosmono.common.activity.navigation.MVPNavActivity;
import educate.fenrorex.common.bean.ClassTodayBean;
import educate.dosmono.common.util.AudioPlayer2;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class RiskActivity extends MVPNavActivity<RiskChatPresenter> implements IRiskContract.View, AudioPlayer2.PlayListener {
    private RelativeLayout recordLayout;
    private TextView recordTextView;
    private com.fenrorex.educate.children.risk.weight.SideRelativeLayout sideLayout;
    private RecyclerView chatRecycler;
    private ImageView recordIconView;
    private TextView recordTimeView;
    private ImageView cancelIcon;
    private Button recordButton;
    /**
     * True while a finger is on the record button; the permission result, which arrives later,
     * reads it so a release that beat the result does not start recording.
     */
    private boolean pressed;
    /**
     * Set only when permission was granted during a press; it blocks move, up and cancel events
     * from reaching the presenter when no recording was started.
     */
    private boolean recordGranted = false;
    private AudioPlayer2 audioPlayer;
    private RiskAdapter chatAdapter;
    private LinearLayoutManager layoutManager;


    /**
     * On the course-info broadcast this reloads the word list with isFirst false; the null check
     * covers a broadcast that arrives before the presenter exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPresenter != null){
                mPresenter.getWordList(false);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupActivityComponent() {
        mPresenter = new RiskChatPresenter(this, this);
        recordLayout = findViewById(R.id.risk_rl_record);
        recordTextView = findViewById(R.id.risk_tv_record);
        recordIconView = findViewById(R.id.risk_iv_record);
        cancelIcon = findViewById(R.id.risk_iv_cancel);
        recordTimeView = findViewById(R.id.risk_tv_record_time);
        sideLayout = findViewById(R.id.risk_rl_side);
        recordButton = findViewById(R.id.risk_btn_record);
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        // Recording is not started here but in the permission callback in
                        // startRecordPermission.
                        startRecordPermission();
                        break;
                    case MotionEvent.ACTION_UP:
                        pressed = false;
                        if (recordGranted) {
                            // UP and CANCEL do the same thing; the outside flag is passed along,
                            // but stopRecord sends recordStop whatever its value.
                            stopRecord(isOutsideButton(v, event));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recordGranted) {
                            updateRecordingState(isOutsideButton(v, event));
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        if (recordGranted) {
                            stopRecord(isOutsideButton(v, event));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the Button's own press and click
                // handling still runs.
                return false;
            }
        });
        sideLayout.setSideClickListener(new SideRelativeLayout.SideClickListener() {
            @Override
            public void onCourseClick() {
                mPresenter.openCourse();
            }
        });
        chatRecycler = findViewById(R.id.risk_chat_recyclerView);
        // With reverseLayout set to true, position 0 is drawn at the bottom, which is why
        // addChatMsg scrolls to position 0.
        chatRecycler.setLayoutManager(layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        audioPlayer = new AudioPlayer2();
        audioPlayer.setPlayListener(this);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_risk;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrorex.educate.children.curriculum.CourseInfo");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver,intentFilter);
    }

    @Override
    protected void hideNavItem(int item) {
        // Ignores the item passed in and always asks the parent to hide item 4.
        super.hideNavItem(4);
    }

    @Override
    public int initTitleRes() {
        return R.string.risk_title;
    }


    private void startRecordPermission() {
        // The subscription is registered with the presenter so that it can be disposed together
        // with the presenter's other work.
        mPresenter.addDisposable(new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   onPermissionResult(aBoolean);
                               }

                               public void onPermissionResult(Boolean aBoolean) throws Exception {
                                   // Both conditions are required: if the user taps briefly and
                                   // the grant arrives after the release, pressed is false and
                                   // nothing starts.
                                   if (aBoolean && pressed) {
                                       recordGranted = true;
                                       beginRecording();
                                   } else {
                                       recordGranted = false;
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onPermissionError(throwable);
                            }

                            public void onPermissionError(Throwable throwable) throws Exception {

                            }
                        }));
    }


    private void beginRecording() {
        // stopPlayback also clears the adapter selection through onCompletion before recordStart
        // runs.
        stopPlayback();
        mPresenter.recordStart();
    }

    private void stopRecord(boolean isCancel) {
        mPresenter.recordStop();
    }

    /**
     * Each MOVE event sends one of the two calls, so during a drag the presenter gets a steady
     * stream of them, not just a single change of state.
     */
    private void updateRecordingState(boolean isOutside) {
        if (isOutside) {
            mPresenter.recordCancel();
        }
        else {
            mPresenter.recording();
        }

    }


    /**
     * Compares raw screen coordinates with the view's position on screen. Only the left, right and
     * top edges count, and the top has a 40-pixel margin. Example: a button whose top is at y=1000
     * still counts a finger at rawY 970 as inside but one at 955 as outside. A finger below the
     * button never counts as outside.
     */
    private static boolean isOutsideButton(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40;
    }

    @Override
    public void showCourse(ClassTodayBean.BodyBean body) {
        // With no words the method returns early and the side layout keeps whatever it showed
        // before.
        List<String> listWord = body.getListWord();
        if (listWord == null || listWord.isEmpty()) {
            return;
        }
        // The parts are joined with no separator and empty ones are skipped; for example type "A",
        // an empty language, volume "V1" and lesson "L2" give "AV1L2".
        StringBuilder builder = new StringBuilder();
        String classType = body.getClassTypeName();
        String classLanguage = body.getClassLanguageName();
        String volume = body.getVolumeName();
        String session = body.getLessonName();
        if (!TextUtils.isEmpty(classType)) {
            builder.append(classType);
        }
        if (!TextUtils.isEmpty(classLanguage)) {
            builder.append(classLanguage);
        }
        if (!TextUtils.isEmpty(volume)) {
            builder.append(volume);
        }
        if (!TextUtils.isEmpty(session)) {
            builder.append(session);
        }
        sideLayout.setContent(builder.toString(), listWord);
    }

    /**
     * 更新录音状态
     *
     * @param type
     * 0 -- 录音中
     * 1 -- 上移取消
     * 3 -- 隐藏
     * @param duration 录音时长
     */
    @Override
    public void updateState(int type, int duration) {
        switch (type) {
            case 0:
                recordLayout.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.INVISIBLE);
                // A duration of -1 means the animated icon is shown; any other value is shown as a
                // number instead.
                if (duration == -1) {
                    recordTimeView.setVisibility(View.INVISIBLE);
                    recordIconView.setVisibility(View.VISIBLE);
                    // The icon's background must be an AnimationDrawable; a null background just
                    // skips the start.
                    AnimationDrawable icon = (AnimationDrawable) recordIconView.getBackground();
                    if (icon != null) {
                        icon.start();
                    }
                }
                else {
                    recordIconView.setVisibility(View.INVISIBLE);
                    recordTimeView.setVisibility(View.VISIBLE);
                    recordTimeView.setText("" + duration);
                }
                recordTextView.setText(R.string.risk_recording);
                // Removes the highlight background that case 1 sets.
                recordTextView.setBackground(null);
                break;
            case 1:
                // The animation is stopped here so that case 0 can start it again.
                AnimationDrawable cancel = (AnimationDrawable) recordIconView.getBackground();
                if (cancel != null) {
                    cancel.stop();
                }
                recordTextView.setBackgroundResource(R.drawable.risk_shape_rect_text_bg);
                recordIconView.setVisibility(View.INVISIBLE);
                if (duration == -1) {
                    cancelIcon.setVisibility(View.VISIBLE);
                    recordTimeView.setVisibility(View.INVISIBLE);
                }
                else {
                    cancelIcon.setVisibility(View.INVISIBLE);
                    recordTimeView.setVisibility(View.VISIBLE);
                    recordTimeView.setText("" + duration);
                }
                recordTextView.setText(R.string.risk_record_cancel);
                break;
            // No case handles type 2; it falls through to default and changes nothing.
            case 3:
                AnimationDrawable end = (AnimationDrawable) recordIconView.getBackground();
                if (end != null) {
                    end.stop();
                }
                recordLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void showHead(String code) {
        // Each call builds a new adapter, which drops earlier messages; until this has run,
        // chatAdapter is null for every method that uses it.
        chatRecycler.setAdapter(chatAdapter = new RiskAdapter(mContext, code, itemClickListener));
    }

    /**
     * 移动到底部
     */
    @Override
    public void addChatMsg(String id, String content, boolean isSend) {
        layoutManager.scrollToPosition(0);
        // RiskEntity is given type 2 for messages the user sent and 1 for received ones.
        RiskEntity entity = new RiskEntity(isSend ? 2 : 1, id, content);
        chatAdapter.addItem(entity);
        if (!isSend) {
            // For a received message, the content itself is passed on as the audio id to play.
            requestChatReply(content);
        }
    }

    @Override
    public void playWelcome(String code) {
        requestChatReply(code);
    }

    private void requestChatReply(String code) {
        // Marks the adapter as animating before playback starts; the player callbacks later
        // refresh or clear the selection.
        chatAdapter.setAnimating(true);
        playText(code);
    }

    private void stopPlayback() {
        // reset is followed by a direct call to onCompletion so the selection is cleared right
        // away.
        audioPlayer.reset();
        onCompletion();
    }

    private void playText(String id) {
        // An empty id takes the error path with "-1", which logs the error, shows the failure
        // message and clears the selection.
        if (!TextUtils.isEmpty(id)) {
            audioPlayer.play(id);
        }
        else {
            onError("-1");
        }
    }

    /**
     * Tapping a chat item plays the id that item reports.
     */
    private RiskAdapter.ItemClickListener itemClickListener = new RiskAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos, String id) {
            playText(id);
        }
    };

    @Override
    public void onPrepared() {
        // Called when the player is ready, which marks the item now playing in the adapter.
        chatAdapter.refreshSelection();
    }

    @Override
    public void onCompletion() {
        chatAdapter.clearSelection();
    }

    @Override
    public void onError(String msg) {
        LogUtils.e("Player error:" + msg);
        showMessage(R.string.risk_sound_failed);
        // The selection is cleared on errors as well as on completion, so no item stays
        // highlighted.
        chatAdapter.clearSelection();
    }

    @Override
    public int getDuration(String url) {
        // Returns 0 while there is no player, rather than asking it for a length.
        return audioPlayer != null ? audioPlayer.getDuration(url) : 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in initData; after that the player is released.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

}
