/*
 * Drives a chat screen for one session. It binds the views and forwards user actions to a
 * ChatDetailsPresenter2: text, emoji, paste, album, camera and three record buttons. The
 * presenter's results come back through the IChatDetailsContract.View methods, which update the
 * list and the panels. The launch extras PARAM_SESSION_ID and PARAM_CHAT_TYPE are read in initData
 * and again in onNewIntent, and sessionId is then reused for history loading, settings screens and
 * filtering bus events. The raw touch point saved in dispatchTouchEvent positions both the paste
 * popup and the message menu, and the voice-tip preference is switched off in onStart and restored
 * in onStop.
 */
package com.fenrorex.educate.message.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.holder.TextHolder;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.ChatDetailsAdapter;
import com.fenrorex.educate.message.chat.presenter.ChatDetailsPresenter2;
import com.fenrorex.educate.message.chat.contract.IChatDetailsContract;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.IEmotionSelectedListener;
import com.permission.request.PermissionRequester;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.AudioPlaybackManager;
import educate.dosmono.common.util.ClipboardUtil;
import educate.dosmono.common.util.PopupHelper;
import educate.dosmono.common.widget.AudioPlayerView;
import educate.dosmono.common.widget.AudioRecordButton;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;
import educate.dosmono.common.widget.PopupMenuBuilder;
import educate.dosmono.common.widget.kpswitch.util.KeyboardPanelUtil;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

/**
 * Implements the contract view, the list item callbacks and the record listener itself, so the
 * presenter, the adapter and all three record buttons call back into this one instance.
 */
public class ChatActivity extends IMVPActivity<ChatDetailsPresenter2> implements View.OnClickListener,
        IChatDetailsContract.View,
        IChatItemClickListener,
        AudioRecordButton.RecordListener {

    private ImageView backView;
    private StrokeTextView titleView;
    private ImageView infoView;
    private Toolbar toolbar;
    private TextView groupNoticeView;

    private LinearLayout moreLayout;
    private LinearLayout bottomLayout;
    private Button wordsButton;
    private Button cameraButton;
    private Button albumButton;
    private EditText inputEditText;
    private ImageView moreView;
    private ImageView emojiView;
    private TextView sendView;

    private LinearLayout speakLayout;
    private LinearLayout followLayout;
    private LinearLayout followArea;
    private TextView followZhText;
    private AudioPlayerView audioPlayerView;
    private RecordAudioButton followRecordButton;
    private ImageView giveUpButton;
    private AudioRecordButton chineseRecordButton;
    private RecordAudioButton englishRecordButton;
    private ImageView changeView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private View dividerLine;
    /**
     * Defaults to 1, and onNewIntent also falls back to 1, while initData reads the extra with no
     * explicit default (Bundle gives 0 when it is absent). In initToolbar, 1 opens the settings
     * screen and any other value shows the group popup.
     */
    private int chatType = 1;
    private EmotionLayout emotionLayout;

    /**
     * Flipped by the change button. True shows the text input and emoji button and hides both
     * speak buttons; false does the reverse.
     */
    private boolean voiceMode = false;
    /**
     * Set when the group dropdown is shown; its item listeners read this field at click time to
     * dismiss it.
     */
    private PopupWindow popupWindow;
    private ChatDetailsAdapter adapter;
    /**
     * Holds the list passed on the first refreshData; checkLoadMore measures its size.
     */
    private List<ChatEntity> entities;
    private String sessionId;
    /**
     * English sentence set by compositeSuccess and passed to evaluateFollowRead after a follow
     * recording; followReadCallback(true) empties it.
     */
    private String followText;
    /**
     * Raw screen coordinates of the latest touch, saved by dispatchTouchEvent on every event and
     * read later to place the paste popup and the message menu.
     */
    private int touchX;
    private int touchY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupActivityComponent() {
        // Keeps an already-set presenter; only a null one is replaced.
        if (mPresenter == null) {
            mPresenter = new ChatDetailsPresenter2(this, this);
        }
        bottomLayout = findViewById(R.id.chatdetails_ll_bt);
        moreLayout = findViewById(R.id.chatdetails_ll_more);
        dividerLine = findViewById(R.id.chatdetails_ll_line);
        wordsButton = findViewById(R.id.chatdetails_btn_words);
        cameraButton = findViewById(R.id.chatdetails_btn_camera);
        albumButton = findViewById(R.id.chatdetails_btn_album);
        emojiView = findViewById(R.id.chatdetails_btn_emoji);
        inputEditText = findViewById(R.id.chatdetails_edt_input);
        moreView = findViewById(R.id.chatdetails_img_more);
        sendView = findViewById(R.id.chatdetails_tv_send);

        followLayout = findViewById(R.id.chatdetails_ll_follow);
        followArea = findViewById(R.id.chatdetails_ll_follow_area);
        followZhText = findViewById(R.id.chatdetails_tv_follow_zh);
        audioPlayerView = findViewById(R.id.chatdetails_tv_follow_en);
        followRecordButton = findViewById(R.id.chatdetails_btn_follow);
        giveUpButton = findViewById(R.id.chatdetails_iv_giveup);
        speakLayout = findViewById(R.id.chatdetails_ll_speak);
        chineseRecordButton = findViewById(R.id.chatdetails_btn_zh);
        englishRecordButton = findViewById(R.id.chatdetails_btn_en);
        changeView = findViewById(R.id.chatdetails_iv_change);
        refreshLayout = findViewById(R.id.chatdetails_srl);
        recyclerView = findViewById(R.id.chatdetails_rcv);
        groupNoticeView = findViewById(R.id.chatdetails_notice);
        contentView = findViewById(R.id.chatdetails_content);
        emotionLayout = findViewById(R.id.chat_emotionView);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        wordsButton.setOnClickListener(this);
        giveUpButton.setOnClickListener(this);
        sendView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        emojiView.setOnClickListener(this);
        groupNoticeView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        emotionLayout.setDelVisible(true);
        emotionLayout.attachEditText(inputEditText);
        refreshLayout.b(true);
        refreshLayout.a(false);
        // Picking an emoji sends its code straight to the presenter as a text message. Empty codes
        // are ignored, and sticker picks do nothing.
        emotionLayout.setEmotionSelectedListener(new IEmotionSelectedListener() {
            @Override
            public void onEmojiSelected(String emojiCode) {
                if (!TextUtils.isEmpty(emojiCode)) {
                    mPresenter.sendText(emojiCode);
                }
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
            }
        });

        // Asks for microphone access as soon as the screen is set up; a denial only shows a
        // prompt, and the record buttons stay in place.
        mPresenter.addDisposable(new PermissionRequester(this).request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            if (!granted) {
                showMessage("获取录音权限失败，请至应用权限管理授权");
            }
        }));

        // The lambda handed over here asks the presenter for history of whatever sessionId holds
        // at the moment it fires.
        refreshLayout.a(refreshLayout -> mPresenter.getHistoryChat(sessionId));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims before measuring, so whitespace-only input counts as empty. For example,
                // three spaces give length 0 and keep the more button visible instead of the send
                // button.
                String string = editable.toString().trim();
                int l = string.length();
                if (l > 0) {
                    // The limit prompt is shown only when the trimmed length is exactly 2000.
                    if (l == 2000) {
                        showMessage("最多输入2000字");
                    }
                    moreView.setVisibility(View.GONE);
                    sendView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                }
            }
        };
        inputEditText.addTextChangedListener(textWatcher);
        // Custom long press on the input. It offers a single paste item only when the clipboard
        // holds text, and shows it at the last saved touch point.
        View.OnLongClickListener longButton = view -> {
            String clip = ClipboardUtil.getInstance(ChatActivity.this).getText();
            if (!TextUtils.isEmpty(clip)) {
                PopupMenuBuilder.from(mContext)
                        .builder
                        .anchor(inputEditText, 0)
                        .items(new String[]{"粘贴"})
                        .location(touchX, touchY)
                        .textSize(14)
                        .cancelable(false)
                        .padding(20, 20, 20, 20)
                        .listener(new PopupMenuBuilder.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(View v, int w, int h) {
                                // Clipboard text containing "http" goes to the presenter for a
                                // preview instead of being pasted. Anything else is appended after
                                // the current text, and the cursor is moved to the end.
                                if (clip.contains("http")) {
                                    mPresenter.showPastePreview(clip);
                                } else {
                                    inputEditText.requestFocus();
                                    inputEditText.setText(inputEditText.getText().toString() + clip);
                                    inputEditText.setSelection(inputEditText.getText().length());
                                }
                            }
                        }).show();
            }
            // Returning true consumes the long click, so the EditText's own long-press handling
            // does not run, even when the clipboard was empty and no popup appeared.
            return true;
        };
        inputEditText.setOnLongClickListener(longButton);
        // IdText bus events are observed on the main thread because the handler touches views.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(IdText.class).observeOn(AndroidSchedulers.mainThread()).subscribe(idText -> {
            // Id 1 with non-empty text shows the announcement banner, prefixed with the
            // announcement label, growing vertically from 0 to full height over 1000 ms. Ids 5 and
            // 6 show their text and close the chat, and other ids are ignored.
            if (idText.getId() == 1) {
                if (!TextUtils.isEmpty(idText.getText())) {
                    groupNoticeView.setText(getString(R.string.message_group_anno) + "：" + idText.getText());
                    Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                    animation.setDuration(1000);
                    groupNoticeView.setVisibility(View.VISIBLE);
                    groupNoticeView.startAnimation(animation);
                }
            } else if (idText.getId() == 5 || idText.getId() == 6) {
                showMessage(idText.getText());
                finish();
            }
        }));

        // A TextHolder whose text equals the current sessionId closes this chat, and events for
        // other sessions are ignored. A null sessionId never matches, because equals is called on
        // the event text.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(TextHolder.class).observeOn(AndroidSchedulers.mainThread()).subscribe(textHolder -> {
            if (textHolder.text.equals(sessionId)) {
                finish();
            }
        }));

        // Gaining focus collapses the more and emoji panels and the divider and sets the emoji
        // icon. Losing focus switches the icon to the keyboard image, the same image the emoji
        // click handler uses for its open state.
        inputEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                refreshLayout.requestLayout();
                moreLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                emotionLayout.setVisibility(View.GONE);
                emojiView.setImageResource(R.mipmap.chat_details_emoji);
            } else {
                emojiView.setImageResource(R.mipmap.chat_details_keybord);
            }
        });


        // Each setup call configures one record button, and all three register this activity as
        // their RecordListener, so the hint helpers tell them apart by view id.
        setupFollowRecord();
        setupEnglishRecord();
        setupChineseRecord();
    }

    private View contentView;

    @Override
    public int initTitleRes() {
        return R.string.message_chatdetails_title;
    }

    @Override
    public void setTitle(String title) {
        // Null or empty titles fall back to the default chat title string.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.message_chatdetails_title) : title);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_chat_details_new;
    }

    @Override
    protected void initToolbar(int backResId) {
        toolbar = findViewById(R.id.chatdetails_toolbar);
        infoView = findViewById(R.id.chatdetails_info);
        titleView = findViewById(R.id.chatdetails_title);
        backView = findViewById(R.id.chatdetails_back);
        // Everything below, including the back and info handlers, is wired only when the layout
        // contains this toolbar.
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);
            backView.setImageResource(backResId);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 opens the chat settings screen for the session; any other type shows
                    // a dropdown with group details and group announcement items.
                    if (chatType == 1) {
                        ChatSettingActivity.start(ChatActivity.this, sessionId);
                    } else {
                        View rootView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.popup_groupchat_set, null);
                        TextView detailNotice = rootView.findViewById(R.id.tv_group_detail);
                        TextView groupNotice = rootView.findViewById(R.id.tv_group_noti);
                        detailNotice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closes the dropdown first, then opens group info for this
                                // session with an empty second argument.
                                popupWindow.dismiss();
                                GroupInfoActivity.start(ChatActivity.this, sessionId, "");
                            }
                        });
                        groupNotice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opening the announcement also hides the banner shown by the bus
                                // handler or by showGroupNotice.
                                mPresenter.openGroupAnnouncement();
                                popupWindow.dismiss();
                                groupNoticeView.setVisibility(View.GONE);
                            }
                        });
                        // The popup is assigned after both item listeners are set. They read
                        // popupWindow only when clicked, and by then it holds this window.
                        popupWindow = PopupHelper.showAsDropDown(rootView, 150, 111, infoView, ChatActivity.this);
                    }
                }
            });

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity.this.killMyself();
                }
            });

        }
    }

    /**
     * Static launcher; the extra keys must match the ones read in initData and onNewIntent.
     */
    public static void start(Context context, String sessionId, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("PARAM_CHAT_TYPE", chatType);
        intent.putExtra("PARAM_SESSION_ID", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sessionId = bundle.getString("PARAM_SESSION_ID");
            chatType = bundle.getInt("PARAM_CHAT_TYPE", 1);
            if (adapter != null) {
                // Clearing the old session's messages leaves the adapter data empty. The next
                // refreshData then takes its first-load branch and rebuilds the adapter for the
                // new session.
                List<ChatEntity> entities = adapter.getData();
                if (entities != null && entities.size() > 0) {
                    entities.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // initData re-reads the extras from the intent just set, so sessionId and chatType are
            // each read twice on this path.
            initData(null);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Without extras, neither the notification nor the session is touched.
        if (bundle != null) {
            sessionId = bundle.getString("PARAM_SESSION_ID");
            chatType = bundle.getInt("PARAM_CHAT_TYPE");
            // Uses the session id as the notification id, so a chat's notification is cleared when
            // the chat is opened.
            NotificationManager notificationManager = (NotificationManager) AppUtil.getContext().getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    // A non-numeric or null session id throws NumberFormatException, which is
                    // caught and printed, and loading still proceeds. For example, "10023" cancels
                    // notification 10023, while "abc" cancels nothing.
                    notificationManager.cancel(Integer.parseInt(sessionId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            mPresenter.loadSession(sessionId, chatType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void moveToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void notifyItemChanged(int position) {
        // Posted to the UI thread so the presenter may call this from any thread; a call made
        // before the adapter exists is dropped.
        runOnUiThread(() -> {
            LogUtils.e(String.format(Locale.CHINA, "------notifyDataSetChanged %d", position));
            if (adapter != null) adapter.notifyItemChanged(position);
        });
    }

    @SuppressLint({"CheckResult"})
    @Override
    public void onClick(View view) {
        // Album and camera both request camera and storage permissions first. The presenter acts
        // only when the emitted value is true, so a denial does nothing visible.
        if (view.getId() == R.id.chatdetails_btn_album) {
            mPresenter.addDisposable(new PermissionRequester(this).request(Manifest.permission.CAMERA, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    // The raw Consumer receives Object, so the value is cast to Boolean before
                    // use.
                    this.onPermissionResult((Boolean) o);
                }

                public void onPermissionResult(Boolean aBoolean) {
                    if (aBoolean) {
                        mPresenter.launchImagePicker();
                    }
                }
            }));
        } else if (view.getId() == R.id.chatdetails_btn_camera) {
            mPresenter.addDisposable(new PermissionRequester(this).request(Manifest.permission.CAMERA, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    this.onPermissionResult((Boolean) o);
                }

                public void onPermissionResult(Boolean aBoolean) {
                    if (aBoolean) {
                        mPresenter.openCamera();
                    }
                }
            }));
        } else if (view.getId() == R.id.chatdetails_btn_words) {

        } else if (view.getId() == R.id.chatdetails_img_more) {
            // Hides the emoji panel first, so at most one panel shows. If the more panel is
            // visible it closes and the keyboard returns to the input; if it is hidden it opens
            // and the keyboard closes.
            emotionLayout.setVisibility(View.GONE);
            if (moreLayout.getVisibility() == View.VISIBLE) {
                dividerLine.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                inputEditText.requestFocus();
                InputMethodUtil.openSoftKeyboard(ChatActivity.this, inputEditText);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                inputEditText.clearFocus();
                InputMethodUtil.closeSoftKeyboard(ChatActivity.this);
            }
        } else if (view.getId() == R.id.chatdetails_btn_emoji) {
            // Mirrors the more toggle with the more panel hidden first. The icon tracks the state:
            // emoji image while typing, keyboard image while the emoji panel is open.
            moreLayout.setVisibility(View.GONE);
            if (emotionLayout.getVisibility() == View.VISIBLE) {
                dividerLine.setVisibility(View.GONE);
                emotionLayout.setVisibility(View.GONE);
                emojiView.setImageResource(R.mipmap.chat_details_emoji);
                inputEditText.requestFocus();
                InputMethodUtil.openSoftKeyboard(ChatActivity.this, inputEditText);
            } else {
                inputEditText.clearFocus();
                InputMethodUtil.closeSoftKeyboard(ChatActivity.this);
                dividerLine.setVisibility(View.VISIBLE);
                emotionLayout.setVisibility(View.VISIBLE);
                emojiView.setImageResource(R.mipmap.chat_details_keybord);
            }
        } else if (view.getId() == R.id.chatdetails_iv_change) {
            // Switching input mode collapses both panels and the divider before anything else.
            dividerLine.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            // Read before toggling, so that in text mode the send/more choice reflects any text
            // already typed.
            String text = inputEditText.getText().toString().trim();

            voiceMode = !voiceMode;
            // The true branch shows the text input with the emoji button, opens the keyboard, and
            // shows send only if the trimmed text is non-empty. The false branch shows both speak
            // buttons, closes the keyboard and hides send. Starting from false, the first tap
            // takes the true branch.
            if (voiceMode) {
                changeView.setImageResource(R.mipmap.chat_details_voice);
                if (TextUtils.isEmpty(text)) {
                    moreView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                } else {
                    moreView.setVisibility(View.GONE);
                    sendView.setVisibility(View.VISIBLE);
                }
                inputEditText.setVisibility(View.VISIBLE);
                chineseRecordButton.setVisibility(View.GONE);
                englishRecordButton.setVisibility(View.GONE);
                emojiView.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                InputMethodUtil.openSoftKeyboard(ChatActivity.this, inputEditText);
            } else {
                inputEditText.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
                emojiView.setVisibility(View.GONE);
                chineseRecordButton.setVisibility(View.VISIBLE);
                englishRecordButton.setVisibility(View.VISIBLE);
                inputEditText.clearFocus();
                InputMethodUtil.closeSoftKeyboard(ChatActivity.this);
                changeView.setImageResource(R.mipmap.chat_details_keybord);
            }
        } else if (view.getId() == R.id.chatdetails_notice) {
            // Tapping the banner opens the announcement and hides the banner.
            mPresenter.openGroupAnnouncement();
            groupNoticeView.setVisibility(View.GONE);
        } else if (view.getId() == R.id.chatdetails_iv_giveup) {
            // Giving up reuses the reset path of followReadCallback.
            followReadCallback(true);
        } else if (view.getId() == R.id.chatdetails_tv_send) {
            // Sends trimmed text only. After the input is cleared, the more button is shown again,
            // matching what the text watcher does for empty input.
            String text = inputEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                mPresenter.sendText(text);
                inputEditText.setText("");
                moreView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshData(List<ChatEntity> list) {
        // The first load, or any load after onNewIntent cleared the data, builds a new adapter. A
        // load into a non-empty adapter is treated as older history and prepended at index 0.
        if (adapter == null || adapter.getData().size() == 0) {
            entities = list;
            // getUserEntity comes from the base activity, and the adapter also gets this activity
            // as its item callback listener.
            adapter = new ChatDetailsAdapter(entities, getUserEntity(), this);
            adapter.finishInitialize();
            recyclerView.setAdapter(adapter);
            adapter.setEmptyView(getEmptyView("开始聊天吧"));
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only avatar taps are handled; they open the sender's profile by account. The
                    // field is read through ChatActivity.this because the parameter named adapter
                    // shadows it.
                    if (view.getId() == R.id.ivAvatar) {
                        ChatEntity chatEntity = (ChatEntity) ChatActivity.this.adapter.getData().get(position);
                        FriendInfoActivity.start(ChatActivity.this, chatEntity.getFromAccount());
                    }
                }
            });
            adapter.setNewData(entities);
            checkLoadMore();
            // Scrolls to the newest message at the last index; for a list of 25 that is position
            // 24.
            recyclerView.scrollToPosition(list.size() - 1);
            adapter.bindToRecyclerView(recyclerView);
            refreshLayout.g();
        } else {
            // Any not-a-friend footer is removed before history is prepended.
            if (adapter.getFooterLayoutCount() > 0) {
                adapter.removeAllFooterView();
            }
            // Older messages go in front, so the newest messages stay in order at the end.
            adapter.addData(0, list);
            checkLoadMore();
            refreshLayout.g();
        }
    }

    private void checkLoadMore() {
        // A size that is not a multiple of 40 passes false to the refresh layout. For example, 40
        // or 80 items skip the call, while 57 makes it.
        if (entities.size() % 40 != 0) {
            refreshLayout.b(false);
        }
    }

    @Override
    public void notifyItemAdd(ChatEntity entity) {
        // Appends at the end; refreshData must already have created the adapter.
        adapter.addData(entity);
    }

    @Override
    public void notifyItemDelete(int position) {
        // Also requires the adapter built by refreshData.
        adapter.remove(position);
    }

    @Override
    public void refreshDataOnMainThread() {
        // Posted to the UI thread, and it expects the adapter to exist already.
        runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void showNotMyFriend(String monoId) {
        // Replaces any existing footer so only one not-a-friend view is shown. It then scrolls to
        // the index equal to the data size, one past the last message, where the footer follows
        // the data.
        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeAllFooterView();
        }
        adapter.addFooterView(createNotFriendView(monoId));
        moveToPosition(adapter.getData().size());
    }

    @Override
    public void compositeSuccess(String audio, String zh, String en) {
        // Switches from the speak buttons to the follow-read panel, shows both texts and starts
        // playback right away; afterwards, tapping the player toggles playback.
        followLayout.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        followArea.setVisibility(View.VISIBLE);
        audioPlayerView.setText(en);
        followZhText.setText(zh);
        audioPlayerView.setAudio(audio, 2);
        audioPlayerView.togglePlay();
        audioPlayerView.setOnClickListener(v -> {
            audioPlayerView.togglePlay();
        });
        // Stored so the follow record callback can send this sentence for evaluation.
        this.followText = en;
    }

    @Override
    public void showGroupNotice(boolean enable, String notice) {
        if (enable) {
            groupNoticeView.setVisibility(View.VISIBLE);
            groupNoticeView.setText(notice);
        } else {
            groupNoticeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void followReadCallback(boolean isReset) {
        if (isReset) {
            followLayout.setVisibility(View.GONE);
            followArea.setVisibility(View.GONE);
            speakLayout.setVisibility(View.VISIBLE);
            followText = "";
        }
    }

    /**
     * Inflated without a parent so it can be added as an adapter footer; its add-friend button
     * opens the verification dialog for the given id.
     */
    private View createNotFriendView(String monoId) {
        View view = LayoutInflater.from(this).inflate(R.layout.not_my_friend_view, null);
        view.findViewById(R.id.add_friend).setOnClickListener(v ->
                AddVerificationFragment.newInstance(monoId).show(getSupportFragmentManager(), TAG));
        return view;
    }

    @Override
    public void onResendChat(ChatEntity chatEntity, int position) {
        mPresenter.resendMessage(chatEntity, position);
    }

    @Override
    public void onItemLongClick(View view, int position, long itemId, boolean isSelfMsg, ChatEntity entity) {
        // Passes along the last raw touch point from dispatchTouchEvent together with the pressed
        // item.
        mPresenter.showMessageMenu(view, position, itemId, isSelfMsg, entity, touchX, touchY);
    }

    @Override
    public void onAutoPlayAudio(int position, ChatEntity entity) {
        mPresenter.togglePlay(position, entity);
    }

    private void setupFollowRecord() {
        // The follow button allows a longer maximum than the other two (120 versus 30), while its
        // remaining-time and minimum values match theirs.
        followRecordButton.setMaxRecordTime(120);
        followRecordButton.setRemainedTime(10);
        followRecordButton.setMinRecordTime(1000);
        followRecordButton.setOnRecordListener(this);
        followRecordButton.initRecorder(1, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int errorCode) {
                // Error 20001 is shown to the user as the network error string, and any other code
                // is only logged. All three buttons use the same split.
                if (errorCode == 20001) {
                    showMessage(R.string.error_network);
                } else {
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + errorCode);
                }
            }

            @Override
            public void onRecorded(String filePath, int seconds) {
                // Evaluates the recording against followText, which compositeSuccess set.
                mPresenter.evaluateFollowRead(followText, filePath, seconds);
            }
        });
    }

    private void setupChineseRecord() {
        chineseRecordButton.setMaxRecordTime(30);
        chineseRecordButton.setRemainedTime(10);
        chineseRecordButton.setMinRecordTime(1000);
        chineseRecordButton.setOnRecordListener(this);
        // The Chinese button uses a different recorder type, AudioRecordButton with init and a
        // ResultCallback, which returns recognized text along with the file path.
        chineseRecordButton.init(0, new AudioRecordButton.ResultCallback() {
            @Override
            public void onError(int errorCode) {
                if (errorCode == 20001) {
                    showMessage(R.string.error_network);
                } else {
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + errorCode);
                }
            }

            @Override
            public void onResult(String result, String path, int duration) {
                // Recognized text triggers translation and synthesis together with the recording.
                // Empty recognition shows a no-speech prompt, and nothing is sent.
                if (!TextUtils.isEmpty(result)) {
                    mPresenter.translateAndSynthesize(result, path, duration, 0, 3);
                } else {
                    showMessage(R.string.message_record_no_talk);
                }
            }
        });
    }

    private void setupEnglishRecord() {
        englishRecordButton.setMaxRecordTime(30);
        englishRecordButton.setRemainedTime(10);
        englishRecordButton.setMinRecordTime(1000);
        englishRecordButton.setOnRecordListener(this);
        englishRecordButton.initRecorder(1, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int errorCode) {
                if (errorCode == 20001) {
                    showMessage(R.string.error_network);
                } else {
                    LogUtils.e("RecordAudioModel  onRecognizerError：" + errorCode);
                }
            }

            @Override
            public void onRecorded(String filePath, int seconds) {
                // English recordings are sent as plain audio with an empty first argument and no
                // recognition step.
                mPresenter.sendAudio("", filePath, seconds, null, false);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 1 is ACTION_UP and key 4 is KEYCODE_BACK. While the input has focus, releasing
        // Back only drops focus and closes the keyboard, and the event is consumed so the screen
        // stays open.
        if (event.getAction() == 1 && event.getKeyCode() == 4 && inputEditText.hasFocus()) {
            inputEditText.clearFocus();
            InputMethodUtil.closeSoftKeyboard(ChatActivity.this);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch updates the saved coordinates first, so popups opened by this touch see the
        // latest point.
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        // A touch inside the message list collapses the panels and the keyboard, but the event is
        // still passed on, so the list keeps scrolling and handling clicks.
        if (isTouchPointInView(recyclerView, touchX, touchY)) {
            moreLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            inputEditText.clearFocus();
            InputMethodUtil.closeSoftKeyboard(ChatActivity.this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        KeyboardPanelUtil.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * This is the RecordListener callback, not the lifecycle onStart. It stops any playing audio
     * before recording begins, then shows the recording hint on the pressed button.
     */
    @Override
    public void onStart(View view) {
        AudioPlaybackManager.getInstance().stopPlayback();
        showRecordingHint(view);
    }

    @Override
    public void onRecording(View view) {
        showRecordingHint(view);
    }

    @Override
    public void onStop(View view) {
        resetRecordButton(view);
    }

    @Override
    public void onWantToCancel(View view) {
        showCancelHint(view);
    }

    @Override
    public void onCancel(View view) {
        resetRecordButton(view);
    }

    /**
     * A recording that is too short resets the button and shows a prompt.
     */
    @Override
    public void tooShort(View view) {
        resetRecordButton(view);
        showMessage(R.string.time_too_short);
    }

    /**
     * All three hint helpers pick the button by view id, and an unknown id changes nothing. Reset
     * restores the idle label and the normal background.
     */
    private void resetRecordButton(View view) {
        if (view.getId() == R.id.chatdetails_btn_zh) {
            chineseRecordButton.setText("说中文");
            chineseRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        } else if (view.getId() == R.id.chatdetails_btn_en) {
            englishRecordButton.setText("说英文");
            englishRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        } else if (view.getId() == R.id.chatdetails_btn_follow) {
            followRecordButton.setText("按住跟读");
            followRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_normal);
        }
    }

    /**
     * Only the label changes while the finger is in the cancel zone; the pressed background stays.
     */
    private void showCancelHint(View view) {
        if (view.getId() == R.id.chatdetails_btn_zh) {
            chineseRecordButton.setText("松开 取消");
        } else if (view.getId() == R.id.chatdetails_btn_en) {
            englishRecordButton.setText("松开 取消");
        } else if (view.getId() == R.id.chatdetails_btn_follow) {
            followRecordButton.setText("松开 取消");
        }
    }

    /**
     * The follow button gets its own release label, distinct from the send label shared by the
     * other two, along with the pressed background.
     */
    private void showRecordingHint(View view) {
        if (view.getId() == R.id.chatdetails_btn_zh) {
            chineseRecordButton.setText("松开 发送");
            chineseRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        } else if (view.getId() == R.id.chatdetails_btn_en) {
            englishRecordButton.setText("松开 发送");
            englishRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        } else if (view.getId() == R.id.chatdetails_btn_follow) {
            followRecordButton.setText("松开 评测");
            followRecordButton.setBackgroundResource(R.drawable.shape_chat_btn_press);
        }
    }

    @Override
    protected void onDestroy() {
        // Playback stops before the base teardown, and the record buttons are handled afterwards.
        // The null checks cover a screen whose views were never bound, and the Chinese button is
        // stopped rather than released, in line with its different recorder type.
        AudioPlaybackManager.getInstance().stopPlayback();
        super.onDestroy();

        if (englishRecordButton != null) {
            englishRecordButton.release();
        }

        if (chineseRecordButton != null) {
            chineseRecordButton.stopRecording();
        }

        if (followRecordButton != null) {
            followRecordButton.release();
        }
    }

    /**
     * Holds the user's voice-tip preference while this screen is visible; it is read in onStart
     * and written back in onStop.
     */
    private boolean tipsVoiceEnabled;

    @Override
    protected void onStop() {
        // Restores the saved value, undoing the false written in onStart.
        PreferenceUtil.putValue(AppUtil.getContext(), "message_tips_voice", tipsVoiceEnabled);
        AudioPlaybackManager.getInstance().stopPlayback();
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Saves the current value (default true), then forces the preference to false while the
        // chat is visible.
        tipsVoiceEnabled = (boolean) PreferenceUtil.getValue(AppUtil.getContext(), "message_tips_voice", true);
        PreferenceUtil.putValue(AppUtil.getContext(), "message_tips_voice", false);
        super.onStart();
    }
}
