/*
 * Shows one chat session with a teacher and routes each user action in it to a
 * ChatDetailsPresenter, while implementing the view callbacks that the presenter uses to push
 * messages, course info and teacher status back. initData reads the session id and chat type from
 * the launching intent and asks the presenter to load that session. The first refreshData builds
 * the list adapter, and later calls prepend older history fetched through the pull listener. Three
 * press-to-talk buttons feed the presenter: English audio is sent as is, Chinese speech is
 * recognized and then translated and synthesized, and follow-read audio is scored against the
 * sentence held in followContent. Touch coordinates captured in dispatchTouchEvent are reused to
 * place the long-press message menu, and initData and the callbacks rely on setupActivityComponent
 * having already created the presenter and looked up the views.
 */
package com.fenrorex.educate.message.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.permission.rx.PermissionRequester;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.ChatDetailsAdapter;
import com.fenrorex.educate.message.chat.presenter.ChatDetailsPresenter;
import com.fenrorex.educate.message.chat.contract.IChatDetailsContract;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.ui.TSideRelativeLayout;
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.IEmotionSelectedListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.bean.ClassTodayBean;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.AudioPlaybackManager;
import educate.dosmono.common.widget.AudioPlayerView;
import educate.dosmono.common.widget.AudioRecordButton;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 老师聊天详情页
 */

public class TeacherChatActivity extends IMVPActivity<ChatDetailsPresenter> implements View.OnClickListener, IChatDetailsContract.TeacherView, IChatItemClickListener, AudioRecordButton.RecordListener {
    /**
     * Background drawables for the teacher status badge; showTeacherType picks index 3 for
     * offline, 0 for idle, 1 for busy and 2 for very busy, so this order must stay in step with
     * that method.
     */
    private static final int[] typeBackgrounds = {R.drawable.teacher_shape_type_green, R.drawable.teacher_shape_type_orange,
            R.drawable.teacher_shape_type_red, R.drawable.teacher_shape_type_gray};


    /**
     * Id of the session on screen, taken from the intent extras and passed to the presenter both
     * when loading the session and when fetching older history.
     */
    private String sessionId;
    /**
     * Chat type from the intent extras; it is passed to loadSession together with sessionId.
     */
    private int chatType;

    private LinearLayout bottomLayout;
    private LinearLayout moreLayout;
    private View moreLine;
    private LinearLayout speakLayout;
    private LinearLayout followLayout;
    private Button wordsButton;
    private Button cameraButton;
    private Button albumButton;
    private Button emojiButton;
    private LinearLayout followAreaLayout;
    private TextView followZhText;
    private AudioPlayerView followEnPlayer;

    private RecyclerView chatRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private RecordAudioButton enButton;
    private AudioRecordButton zhButton;
    private RecordAudioButton followButton;
    private ImageView moreImage;

    private Toolbar toolbar;
    private RelativeLayout titleLayout;
    private TSideRelativeLayout courseLayout;  // 右侧侧边
    private EmotionLayout emotionLayout;

    private ImageView backImage;
    private StrokeTextView titleText;
    private TextView typeText;
    private ImageView giveUpImage;

    private ChatDetailsAdapter chatAdapter;
    private TeacherEntity teacherEntity;
    /**
     * The list instance first handed to the adapter; updateRefreshState counts its size to decide
     * what to do with the refresh layout.
     */
    private List<ChatEntity> chatList;
    private String placeholderText = "";
    /**
     * English sentence of the current follow-read exercise, set in compositeSuccess and cleared to
     * an empty string when the exercise is given up; the follow button's recording is scored
     * against whatever it holds at that moment.
     */
    private String followContent;

    /**
     * Launches this screen; the two extra keys written here are the ones initData and onNewIntent
     * read back, so renaming one side breaks session loading. For example start(ctx, "s1", 2)
     * opens session "s1" with chat type 2.
     */
    public static void start(Context context, String sessionId, int type) {
        Intent intent = new Intent(context, TeacherChatActivity.class);
        intent.putExtra("PARAM_CHAT_TYPE", type);
        intent.putExtra("PARAM_SESSION_ID", sessionId);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.message_activity_teacher_chat;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        // Created before anything else because the listeners wired below and the permission
        // subscription at the end of this method all call into mPresenter.
        mPresenter = new ChatDetailsPresenter(this, this);
        bottomLayout = findViewById(R.id.ll_bt);
        moreLayout = findViewById(R.id.chatdetails_ll_more);
        moreLine = findViewById(R.id.chatdetails_v_more_line);
        speakLayout = findViewById(R.id.chatdetails_ll_speak);
        followLayout = findViewById(R.id.chatdetails_ll_follow);

        // 多选按钮区域
        wordsButton = findViewById(R.id.chatdetails_btn_words);
        cameraButton = findViewById(R.id.chatdetails_btn_camera);
        albumButton = findViewById(R.id.chatdetails_btn_album);
        emojiButton = findViewById(R.id.chatdetails_btn_emoji);
        moreImage = findViewById(R.id.chatdetails_img_more);

        // 跟读结果区域
        followAreaLayout = findViewById(R.id.chatdetails_ll_follow_area);
        followZhText = findViewById(R.id.chatdetails_tv_follow_zh);
        followEnPlayer = findViewById(R.id.chatdetails_tv_follow_en);
        giveUpImage = findViewById(R.id.chatdetails_iv_giveup);

        // 按住说话区域
        followButton = findViewById(R.id.chatdetails_btn_follow);
        zhButton = findViewById(R.id.chatdetails_btn_zh);
        enButton = findViewById(R.id.chatdetails_btn_en);

        // 聊天区域
        refreshLayout = findViewById(R.id.chatdetails_srl_refresh);
        chatRecyclerView = findViewById(R.id.rc_chat_recyclerView);

        // 顶部区域
        courseLayout = findViewById(R.id.chatdetail_trl_course);

        titleLayout = findViewById(R.id.title_rl);
        typeText = findViewById(R.id.teacher_tv_type);
        titleText = findViewById(R.id.teacher_tv_title);
        backImage = findViewById(R.id.teacher_iv_back);

        toolbar = findViewById(R.id.teacherchat_toolbar);
        // The toolbar is installed as the action bar and also passed to the base class title
        // handling, while initTitleRes returns 0.
        setSupportActionBar(toolbar);
        setTitleBar(toolbar);

        emotionLayout = findViewById(R.id.chat_emotionView);
        // The delete entry is hidden, and its "/DEL" key is filtered out as well, so only real
        // emoji keys reach sendText; each pick is sent at once as a text message and stickers are
        // ignored.
        emotionLayout.setDelVisible(false);
        emotionLayout.setEmotionSelectedListener(new IEmotionSelectedListener() {
            @Override
            public void onEmojiSelected(String key) {
                if (!"/DEL".equals(key))
                    mPresenter.sendText(key);
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
            }
        });

        // 刷新监听
        refreshLayout.b(true);
        refreshLayout.a(false);
        // Pulling the list calls getHistoryChat with the current sessionId; the older messages
        // come back through refreshData, which inserts them at the top.
        refreshLayout.a(new c() {
            @Override
            public void a(j refreshLayout) { // 加载历史消息
                mPresenter.getHistoryChat(sessionId);
            }
        });

        // Recorder setup runs only after the buttons are looked up above, since each method
        // configures a button and registers this activity as its record listener.
        setupEnRecord();
        setupZhRecord();
        setupFollowRecord();

        // 聊天列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // A vertical list that is not reversed, so the newest message sits at the last position
        // and scrolling to size minus one shows it.
        chatRecyclerView.setLayoutManager(layoutManager);

        moreImage.setOnClickListener(this);
        giveUpImage.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        wordsButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Asks for the microphone permission once the screen is set up; the subscription is handed
        // to the presenter to hold, and a denial only shows a hint to grant it in the app
        // permission settings.
        mPresenter.addDisposable(new PermissionRequester(TeacherChatActivity.this)
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The raw Consumer receives an Object, so the result is cast to Boolean;
                        // any other type arriving here would throw a ClassCastException inside the
                        // stream.
                        handlePermission((Boolean) o);
                    }

                    public void handlePermission(Boolean granted) {
                        if (!granted) {
                            showMessage("获取录音权限失败，请至应用权限管理授权");
                        }
                    }
                })
        );
    }

    private void setupFollowRecord() {
        // Follow-read gets a longer recording limit, 120 against 30 for the Chinese and English
        // buttons, with the same remaining-time value of 10 and minimum of 1000 as the others.
        followButton.setMaxRecordTime(120);
        followButton.setRemainedTime(10);
        followButton.setMinRecordTime(1000);
        followButton.setOnRecordListener(this);
        // The finished recording is evaluated against followContent, so it only matches an
        // exercise after compositeSuccess has filled that field; after giving up it is an empty
        // string.
        followButton.initRecorder(1, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int code) {
                if (code == 20001) {  // 网络错误
                    showMessage(R.string.error_network);
                } else {
                    // Any recorder error other than the network code is only logged, and the user
                    // sees nothing.
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + code);
                }
            }

            @Override
            public void onRecorded(String audioPath, int duration) {
                mPresenter.evaluateFollowRead(followContent, audioPath, duration);
            }
        });
    }

    private void setupZhRecord() {
        zhButton.setMaxRecordTime(30);
        zhButton.setRemainedTime(10);
        zhButton.setMinRecordTime(1000);
        zhButton.setOnRecordListener(this);
        // Unlike the other two buttons, this one is set up with init and a ResultCallback, which
        // delivers recognized text together with the audio file.
        zhButton.init(0, new AudioRecordButton.ResultCallback() {
            @Override
            public void onError(int code) {
                if (code == 20001) {  // 网络错误
                    showMessage(R.string.error_network);
                } else {
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + code);
                }
            }

            @Override
            public void onResult(String text, String audioPath, int duration) {
                // Recognized Chinese text goes to translateAndSynthesize along with the recording
                // and its duration; an empty result, such as a press with only silence, sends
                // nothing and shows the no-speech hint instead.
                if (!TextUtils.isEmpty(text)) {
                    mPresenter.translateAndSynthesize(text, audioPath, duration, 0, 3);
                } else {
                    showMessage(R.string.message_record_no_talk);
                }
            }
        });
    }

    private void setupEnRecord() {
        enButton.setMaxRecordTime(30);
        enButton.setRemainedTime(10);
        enButton.setMinRecordTime(1000);
        enButton.setOnRecordListener(this);
        enButton.initRecorder(1, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int code) {
                if (code == 20001) {  // 网络错误
                    showMessage(R.string.error_network);
                } else {
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + code);
                }
            }

            // English speech is not recognized here: the recording is sent as an audio message
            // with empty text and a null argument.
            @Override
            public void onRecorded(String audioPath, int duration) {
                // 英语录音
                mPresenter.sendAudio("", audioPath, duration, null, false);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            sessionId = bundle.getString("PARAM_SESSION_ID");
            chatType = bundle.getInt("PARAM_CHAT_TYPE", 1);
            mPresenter.loadSession(sessionId, chatType);
            chatAdapter.getData().clear();
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without extras there is no session to show, so the activity finishes right away.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sessionId = bundle.getString("PARAM_SESSION_ID");
            chatType = bundle.getInt("PARAM_CHAT_TYPE");
            mPresenter.loadSession(sessionId, chatType);
            mPresenter.updateGroupNotice(sessionId);  // 更新群组通知
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Recorders and shared playback are stopped before the base teardown; the Chinese button
        // is stopped with stopRecording while the two RecordAudioButtons are released.
        enButton.release();
        zhButton.stopRecording();
        followButton.release();
        AudioPlaybackManager.getInstance().stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The more panel and its divider are toggled separately, so they stay in step only while
        // both start with the same visibility; closing the panel also hides the emoji panel.
        if (view.getId() == R.id.chatdetails_img_more) {
            moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            moreLine.setVisibility(moreLine.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (moreLayout.getVisibility() == View.GONE) {
                emotionLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.chatdetails_btn_emoji) {
            emotionLayout.setVisibility(emotionLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.chatdetails_btn_album) {// 图片
            // Album, camera and words actions first hide the emoji panel; the words button does
            // nothing beyond that.
            emotionLayout.setVisibility(View.GONE);
            mPresenter.launchImagePicker();
        } else if (view.getId() == R.id.chatdetails_btn_camera) {
            emotionLayout.setVisibility(View.GONE);
            mPresenter.openCamera();
        } else if (view.getId() == R.id.chatdetails_btn_words) {
            emotionLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.teacher_iv_back) {
            finish();
        } else if (view.getId() == R.id.chatdetails_iv_giveup) {
            // Giving up goes through the same contract callback with execute set to true, which
            // returns the bottom bar to the speak buttons.
            followReadCallback(true);
        }
    }

    @Override
    public void refreshData(List<ChatEntity> entityList) {
        if (chatAdapter == null) {  // 初始化列表
            chatList = entityList;
            // The adapter receives this activity as its item listener, which is how onResendChat,
            // onItemLongClick and onAutoPlayAudio get called.
            chatAdapter = new ChatDetailsAdapter(chatList, getUserEntity(), this);
            chatAdapter.finishInitialize();

            chatRecyclerView.setAdapter(chatAdapter);
            chatAdapter.setNewData(chatList);

            updateRefreshState();  // 更新刷新状态
            // 列表滑动到最后一行
            chatRecyclerView.scrollToPosition(entityList.size() - 1);
            chatAdapter.bindToRecyclerView(chatRecyclerView);
        } else {
            chatAdapter.addData(0, entityList);
            updateRefreshState();
            refreshLayout.g();
        }
    }

    /**
     * A count that is a multiple of 40 leaves the refresh layout as it is; any other count, such
     * as 35 or 85, calls b(false), and so does an empty or null list. With 80 messages nothing
     * changes.
     */
    private void updateRefreshState() {  // 更新刷新状态
        if (chatList != null && chatList.size() > 0) {
            int historyCount = chatList.size();
            if (historyCount % 40 != 0) { // 最后一页
                refreshLayout.b(false);
            }
        } else {
            refreshLayout.b(false);
        }
    }

    @Override
    public void moveToPosition(int position) {
        // Used by the presenter to jump the list to a given message index.
        chatRecyclerView.scrollToPosition(position);
    }

    @Override
    public void notifyItemAdd(ChatEntity entity) {
        // 插入消息
        chatAdapter.addData(entity);
    }

    @Override
    public void notifyItemChanged(int position) {
        // The position argument is ignored and the whole list is redrawn, posted through
        // runOnUiThread so it runs on the main thread whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showCourse(ClassTodayBean.BodyBean entity) {
        // 是否显示侧边组件
        courseLayout.setVisibility(entity == null ? View.GONE : View.VISIBLE);
        if (entity != null) {
            List<String> list = entity.getListWord();
            if (list != null && !list.isEmpty()) {
                // The title is the non-empty parts joined with no separator, in the order type,
                // language, volume and lesson; for example type "A", an empty language, volume "B"
                // and lesson "C" give "ABC".
                StringBuilder titleBuilder = new StringBuilder();

                String type = entity.getClassTypeName();     // 课程类型
                String languageName = entity.getClassLanguageName(); // 语言
                String volumeName = entity.getVolumeName();   // 册数
                String lessonName = entity.getLessonName();   // 课数
                if (!TextUtils.isEmpty(type))  // 设置课程类型
                    titleBuilder.append(type);
                if (!TextUtils.isEmpty(languageName)) {
                    titleBuilder.append(languageName);
                }
                if (!TextUtils.isEmpty(volumeName)) { // 设置第几册
                    titleBuilder.append(volumeName);
                }
                if (!TextUtils.isEmpty(lessonName)) {  // 设置第几课
                    titleBuilder.append(lessonName);
                }

                courseLayout.showWords(titleBuilder.toString(), list);
                courseLayout.setSideClickListener(new TSideRelativeLayout.OnSideClickListener() {
                    @Override
                    public void onSideClick() {
                        // Tapping the side panel calls the presenter's onEmptyCallback.
                        mPresenter.onEmptyCallback();
                    }
                });

                // 保持列表滚动到最下面
                if (chatAdapter != null && chatAdapter.getData().size() > 0) {
                    chatRecyclerView.scrollToPosition(chatAdapter.getData().size() - 1);
                }
            }
        }
    }

    @Override
    public void setTitleAndType(String title, int consumption) {
        titleText.setText(title);
        showTeacherType(consumption);
    }

    /**
     * Maps the presenter's status code to a badge: 0 offline, 2 idle, 3 busy and 4 very busy; any
     * other value, including 1, hides the badge with INVISIBLE, so it still takes up its space.
     */
    private void showTeacherType(int consumption) { // 显示老师在线状态
        if (consumption == 0) {  // 离线
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(R.string.teacher_type_offline);
            typeText.setBackgroundResource(typeBackgrounds[3]);
        } else if (2 == consumption) {     // 空闲
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(R.string.teacher_type_leisure);
            typeText.setBackgroundResource(typeBackgrounds[0]);
        } else if (3 == consumption) {   // 忙碌
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(R.string.teacher_type_busy);
            typeText.setBackgroundResource(typeBackgrounds[1]);
        } else if (4 == consumption) {    // 繁忙
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(R.string.teacher_type_busyness);
            typeText.setBackgroundResource(typeBackgrounds[2]);
        } else {
            typeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshDataOnMainThread() {
    }

    @Override
    public void showNotMyFriend(String placeholder) {
    }

    @Override
    public void notifyItemDelete(int position) {
        chatAdapter.remove(position);
    }

    @Override
    public void compositeSuccess(String compoundPath, String chinese, String english) {
        followLayout.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        followAreaLayout.setVisibility(View.VISIBLE);
        followEnPlayer.setText(english);

        followZhText.setText(chinese);
        // 设置合成音频并播放
        followEnPlayer.setAudio(compoundPath, 2);
        followEnPlayer.togglePlay();

        // Each tap on the English player toggles playback of the same synthesized file.
        followEnPlayer.setOnClickListener(v -> followEnPlayer.togglePlay());
        followContent = english;
    }

    @Override
    public void showGroupNotice(boolean isShow, String noticeContent) {
    }

    @Override
    public void followReadCallback(boolean execute) {
        // With false the state is left unchanged; true restores the speak buttons and clears
        // followContent so a later follow recording is not tied to the old sentence.
        if (execute) {
            followLayout.setVisibility(View.GONE);
            followAreaLayout.setVisibility(View.GONE);
            speakLayout.setVisibility(View.VISIBLE);
            followContent = "";
        }
    }

    // listAdapter监听

    @Override
    public void onResendChat(ChatEntity chatEntity, int position) {
        mPresenter.resendMessage(chatEntity, position);
    }

    @Override
    public void onItemLongClick(View v, int position, long distance, boolean isSelf, ChatEntity entity) {
        // The coordinates captured in dispatchTouchEvent are passed along with the item, so the
        // presenter gets the finger position of the long press.
        mPresenter.showMessageMenu(v, position, distance, isSelf, entity, touchX, touchY);
    }

    @Override
    public void onAutoPlayAudio(int position, ChatEntity entity) {
        // 自动播放
        mPresenter.togglePlay(position, entity);
    }

    /**
     * Raw screen coordinates of the latest touch, updated on every event before it is dispatched.
     */
    private int touchX;
    private int touchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the screen passes here first; when isTouchPointInView reports the point
        // outside the bottom bar, the emoji panel is hidden, and then the event is dispatched as
        // normal.
        touchX = (int) ev.getRawX();
        touchY = (int) ev.getRawY();
        // 点击底部区域以外时隐藏表情面板
        if (!isTouchPointInView(bottomLayout, touchX, touchY) && emotionLayout != null)
            emotionLayout.setVisibility(View.GONE);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart(View v) {
        // Starting a recording stops any message audio that is playing, then switches the pressed
        // button to its recording label and background.
        AudioPlaybackManager.getInstance().stopPlayback();
        showRecordPressed(v);
    }

    @Override
    public void onRecording(View v) {
        showRecordPressed(v);
    }

    /**
     * Stop, cancel and too-short all restore the button's normal label and background, and
     * too-short also shows a hint.
     */
    @Override
    public void onStop(View v) {
        resetRecordButton(v);
    }

    @Override
    public void onWantToCancel(View v) {
        showCancelHint(v);
    }

    @Override
    public void onCancel(View v) {
        resetRecordButton(v);
    }

    @Override
    public void tooShort(View v) {
        resetRecordButton(v);
        showMessage(R.string.time_too_short);
    }

    /**
     * Each of the three label helpers picks the button by view id, so a new record button needs a
     * branch in all of them to get its labels.
     */
    private void resetRecordButton(View v) {
        if (v.getId() == R.id.chatdetails_btn_zh) {
            zhButton.setText("说中文");
            zhButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        } else if (v.getId() == R.id.chatdetails_btn_en) {
            enButton.setText("说英文");
            enButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        } else if (v.getId() == R.id.chatdetails_btn_follow) {
            followButton.setText("按住跟读");
            followButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        }
    }

    /**
     * Only the label changes while the finger is in the cancel position; the pressed background
     * stays as it was.
     */
    private void showCancelHint(View v) {
        if (v.getId() == R.id.chatdetails_btn_zh) {
            zhButton.setText("松开 取消");
        } else if (v.getId() == R.id.chatdetails_btn_en) {
            enButton.setText("松开 取消");
        } else if (v.getId() == R.id.chatdetails_btn_follow) {
            followButton.setText("松开 取消");
        }
    }

    private void showRecordPressed(View v) {
        if (v.getId() == R.id.chatdetails_btn_zh) {
            zhButton.setText("松开 发送");
            zhButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        } else if (v.getId() == R.id.chatdetails_btn_en) {
            enButton.setText("松开 发送");
            enButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        } else if (v.getId() == R.id.chatdetails_btn_follow) {
            followButton.setText("松开 评测");
            followButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped whenever the screen leaves the foreground, not only when it is
        // destroyed.
        AudioPlaybackManager.getInstance().stopPlayback();
        super.onStop();
    }
}
