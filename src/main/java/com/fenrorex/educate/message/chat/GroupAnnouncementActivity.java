/*
 * Shows a group's announcement or introduction and lets the group owner edit and publish it.
 * onCreate reads the group id and mode from the intent and starts an asynchronous group query,
 * then finds the views and attaches listeners. When the group arrives, bindGroup works out
 * ownership and hands off to showSubject or showDescription. The text watcher keeps editedText and
 * isEdited in step with the edit box. The commit button either unlocks the box or saves through
 * IMClient, updates the cached group and posts an IdText event on RxBus before closing. groupBean,
 * type and editedText are shared by all these steps.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.msgbean.GroupNotiMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.model.FriendInfoModel;
import com.fenrorex.educate.message.chat.model.GroupInfoModel;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.bean.UserBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.QuickDialog;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.util.ToastUtil;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 群公告界面
 */
public class GroupAnnouncementActivity extends IMVPActivity<IPresenter> implements IView {

    /**
     * Assigned in initToolbar, not initViews; its current label also decides what a click on it
     * does, unlocking the box or publishing.
     */
    private TextView commitButton;
    private StrokeTextView titleView;
    private EditText contentEdit;
    /**
     * Set once by the group query and read by binding, the text watcher and the save; the save
     * also writes the new subject or description back into it.
     */
    private GroupBean groupBean;
    private String groupId;
    private LinearLayout commitInfoLayout;
    private TextView commitDes;
    private TextView commitName;
    private ImageView commitLogo;

    /**
     * 用于保存群公告或群简介
     */
    private Disposable saveDisposable;

    /**
     * 编辑后的文本内容
     */
    private String editedText;
    /**
     * 群主账号
     */
    private String ownerId;
    /**
     * 群公告
     */
    private static final int TYPE_ANNOUNCEMENT = 1;
    /**
     * 群简介
     */
    private static final int TYPE_INTRODUCTION = 2;
    /**
     * 用于判断是群公告还是群简介
     */
    private int type = TYPE_ANNOUNCEMENT;
    /**
     * 通过群主账号是否等于个人账号判断是否为群主
     */
    private boolean isOwner = false;
    /**
     * 是否真实编辑过内容
     */
    private boolean isEdited = false;
    /**
     * Read-only text shown instead of the edit box to non-owners viewing the introduction.
     */
    private TextView contentView;

    /**
     * type should be TYPE_ANNOUNCEMENT (1) or TYPE_INTRODUCTION (2); bindGroup treats every value
     * other than 1 as the introduction.
     */
    public static void start(Context context, String groupId, int type) {
        Intent it = new Intent(context, GroupAnnouncementActivity.class);
        it.putExtra("EXTRA_GROUP_ID", groupId);
        it.putExtra("EXTRA_TYPE", type);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announcement);
        // loadGroup runs first so that type is known when initToolbar sets the title; its query
        // result is bound later through bindGroup, which needs the views assigned by initToolbar
        // and initViews.
        loadGroup();
        initToolbar();
        initViews();
        initListeners();
    }

    private void loadGroup() {
        // Without extras groupId stays null and type keeps its default, the announcement.
        Bundle it = getIntent().getExtras();
        if (it != null) {
            groupId = it.getString("EXTRA_GROUP_ID");
            type = it.getInt("EXTRA_TYPE", TYPE_ANNOUNCEMENT);
        }
        // The presenter owns the load subscription through addDisposable, unlike the save
        // subscription.
        mPresenter = new BasePresenter(this);

        mPresenter.addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback() {
            @Override
            public void onSuccess(Object obj) {
                onGroupLoaded((GroupBean) obj);
            }

            // Stores the group for every later step (ownership check, display, text comparison,
            // save) and then draws it.
            public void onGroupLoaded(GroupBean group) {
                groupBean = group;
                bindGroup();
            }

            @Override
            public void onFinish() {
            }
        }, new ObservableOnSubscribe<GroupBean>() {
            @Override
            public void subscribe(final ObservableEmitter<GroupBean> emitter) {
                GroupInfoModel model = new GroupInfoModel();
                // The model's callback result is fed into the stream; a null group is turned into
                // an error instead of an emitted value.
                model.queryGroupInfo(groupId, new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        onGroupQueried((GroupBean) obj);
                    }

                    public void onGroupQueried(GroupBean group) {
                        if (group != null) {
                            emitter.onNext(group);
                        } else {
                            emitter.onError(new Exception());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }
        }));
    }

    private void bindGroup() {
        LoginRes userInfo = LoginCache.getLogin();
        //判断自己是否为群主，如果为群主，显示可编辑的edit
        ownerId = groupBean.getRoommaster().split("@")[0];
        isOwner = ownerId.equals(userInfo.monoid);
        if (!isOwner) {//不是群主，隐藏提交按钮
            commitButton.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
        }
        // Any type other than TYPE_ANNOUNCEMENT shows the introduction.
        if (type == TYPE_ANNOUNCEMENT) {//是群公告
            showSubject();
        } else {
            showDescription();
        }
    }

    private void initViews() {
        contentEdit = findViewById(R.id.edt_content);
        commitInfoLayout = findViewById(R.id.ll_commit_info);
        commitDes = findViewById(R.id.tv_commit_des);
        contentView = findViewById(R.id.tv_content);
        commitName = findViewById(R.id.tv_commit_name);
        commitLogo = findViewById(R.id.img_commit_logo);
    }

    /**
     * 加载群简介的内容
     */
    private void showDescription() {
        // The publisher line belongs only to the announcement, so it is always hidden here.
        commitInfoLayout.setVisibility(View.GONE);
        if (isOwner) {
            contentEdit.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            String content = groupBean.getRoomdescription();
            // An owner with no introduction yet starts directly in publish mode with an enabled
            // box; an existing introduction is shown locked with the edit label, and a click on
            // that label unlocks it.
            if (TextUtils.isEmpty(content)) {
                contentEdit.setText("");
                contentEdit.setEnabled(true);
                commitButton.setText(R.string.issue);
                contentEdit.setBackground(ContextCompat.getDrawable(GroupAnnouncementActivity.this, R.drawable.message_layer_rect_white));
            } else {
                // When the text watcher is already attached this setText fires it too, but the
                // text equals the stored description, so isEdited stays false.
                contentEdit.setText(content);
                contentEdit.setEnabled(false);
                commitButton.setText(R.string.edit);
                contentEdit.setBackground(ContextCompat.getDrawable(GroupAnnouncementActivity.this, R.drawable.message_layer_rect_bg));
            }
        } else {
            contentEdit.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(TextUtils.isEmpty(groupBean.getRoomdescription()) ? "暂时还没有群简介" : groupBean.getRoomdescription());
        }
    }

    /**
     * 加载群公告的内容
     */
    private void showSubject() {
        String subject = groupBean.getSubject();
        // The edit box is shown here for owners and non-owners alike, replacing the read-only view
        // bindGroup shows non-owners; non-owners cannot unlock it because their commit button is
        // hidden.
        contentEdit.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        // Both branches start locked with the edit label; an empty subject only gets a hint,
        // leaving the box text empty so the watcher sees no change.
        if (TextUtils.isEmpty(subject)) {
            contentEdit.setHint("暂时还没有群公告");
            contentEdit.setEnabled(false);
            commitButton.setText(R.string.edit);
            contentEdit.setBackground(ContextCompat.getDrawable(GroupAnnouncementActivity.this, R.drawable.message_layer_rect_bg));
        } else {
            contentEdit.setText(subject);
            contentEdit.setEnabled(false);
            commitButton.setText(R.string.edit);
            contentEdit.setBackground(ContextCompat.getDrawable(GroupAnnouncementActivity.this, R.drawable.message_layer_rect_bg));
        }
        if (TextUtils.isEmpty(groupBean.getSubject())) {//群公告为空，不显示底部的发布人信息
            commitInfoLayout.setVisibility(View.GONE);
        } else {
            commitInfoLayout.setVisibility(View.VISIBLE);
            //底部的名称、时间和logo显示


            commitDes = findViewById(R.id.tv_commit_des);
            commitName = findViewById(R.id.tv_commit_name);
            commitLogo = findViewById(R.id.img_commit_logo);

            FriendInfoModel infoModel = new FriendInfoModel();

            // The publisher shown is the group owner, looked up by ownerId; avatar, nickname and
            // time are filled only when a profile comes back.
            infoModel.queryFriendInfo(ownerId, new BaseDataCallback() {
                @Override
                public void onSuccess(Object obj) {
                    onFriendLoaded((UserBean.BodyBean) obj);
                }

                public void onFriendLoaded(UserBean.BodyBean friend) {
                    if (friend != null) {
                        ImageLoaderUtil.displayRoundedCornersImage(GroupAnnouncementActivity.this, friend.getAvatar(), commitLogo, 5, 0);
                        commitName.setText(friend.getNickname());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINESE);
                        Date date = new Date();
                        // subjectdate is read as milliseconds since the epoch and must be a plain
                        // decimal number, since Long.parseLong throws on anything else; the
                        // pattern shows year.month.day hour:minute.
                        date.setTime(Long.parseLong(groupBean.getSubjectdate()));
                        commitDes.setText(sdf.format(date));
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * 加载ToolBar设置
     */
    private void initToolbar() {
        // The layout must contain this toolbar: commitButton and titleView are assigned only
        // inside this branch, and bindGroup and initListeners both use commitButton.
        Toolbar toolbar = findViewById(R.id.group_anno_toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);

            View backImg = findViewById(R.id.group_anno_back);
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未编辑过内容就直接退出，已编辑则提示内容未保存
                    if (!isEdited) {
                        finish();
                    } else {
                        // Only the confirm button finishes the activity; the cancel handler does
                        // nothing, so the screen and its unsaved text stay.
                        new QuickDialog(GroupAnnouncementActivity.this).setTitle("提示")
                                .setMessage("编辑的内容未保存，是否退出？")
                                .setConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }
            });
            commitButton = findViewById(R.id.group_anno_commit);
            titleView = findViewById(R.id.group_anno_title);
            // type is already set here because onCreate calls loadGroup before this method.
            titleView.setText(type == TYPE_ANNOUNCEMENT ? "群公告" : "群简介");
        }
    }

    /**
     * 内容编辑框和提交按钮的一些设置
     */
    private void initListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.toString().length();

                // editedText always mirrors the box; isEdited is set once the text differs from
                // the stored value for the current type, with a null stored value compared as "".
                // Example: stored subject null, typed "a", "a" differs from "", isEdited becomes
                // true. Nothing here resets it, so typing the old text back still counts as
                // edited.
                editedText = s.toString();
                if (type == TYPE_ANNOUNCEMENT && !editedText.equals(groupBean.getSubject() == null ? "" : groupBean.getSubject())) {
                    isEdited = true;
                } else if (type == TYPE_INTRODUCTION && !editedText.equals(groupBean.getRoomdescription() == null ? "" : groupBean.getRoomdescription())) {
                    isEdited = true;
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label acts as the mode flag: while it reads the edit string a click unlocks
                // the box and switches the label to publish; with any other label a click
                // publishes.
                if (getString(R.string.edit).equals(commitButton.getText().toString())) {
                    contentEdit.setEnabled(true);
                    commitButton.setText(getString(R.string.issue));
                    contentEdit.setBackground(ContextCompat.getDrawable(GroupAnnouncementActivity.this, R.drawable.message_layer_rect_white));
                    // Places the cursor after the existing text.
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                } else {//发布
                    // The save runs as its own subscription held in saveDisposable, and onSaved
                    // receives whether IMClient returned a non-empty result.
                    saveDisposable = RxUtils.subscribeWithCallback(new BaseDataCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            onSaved((Boolean) obj);
                        }

                        public void onSaved(Boolean success) {
                            if (success) {
                                ToastUtil.show(GroupAnnouncementActivity.this, getString(R.string.opration_success));
                                // The event id is 1 for an announcement and 2 for an introduction,
                                // carrying the new text; GroupFragment refreshes its group list
                                // for every id except 1.
                                RxBus.getInstance().post(new IdText(type != TYPE_ANNOUNCEMENT ? 2 : 1, editedText));
                                finish();
                            } else {
                                ToastUtil.show(GroupAnnouncementActivity.this, getString(R.string.opration_failed));
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }, new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            String result;
                            if (type == TYPE_ANNOUNCEMENT) {
                                // A non-empty result means the server took the subject. Only then
                                // is the change pushed and cached.
                                result = IMClient.setRoomSubject("" + groupBean.getRoomid(), editedText);
                                // The keyboard is closed after the subject call whatever its
                                // outcome.
                                InputMethodUtil.closeSoftKeyboard(GroupAnnouncementActivity.this);
                                if (!TextUtils.isEmpty(result)) {
                                    // An empty announcement is still stored in groupBean and
                                    // cached, but no group notice message is sent for it.
                                    if (!TextUtils.isEmpty(editedText)) {
                                        GroupNotiMessageBean body = new GroupNotiMessageBean();
                                        body.setRoomid("" + groupBean.getRoomid());
                                        body.setNoticeStr(editedText);
                                        // The notice goes to the group chat as a GROUP_NOTICE
                                        // protocol message addressed by room id.
                                        IMProtocal imProtocal = MessageFactory.createProtocal("" + groupBean.getRoomid(), ImQueryCode.GROUP_NOTICE, body);
                                        IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, imProtocal, null);
                                    }
                                    // groupBean is changed in memory first so that the object
                                    // passed to insertGroup carries the new subject.
                                    groupBean.setSubject(editedText);
                                    DaoManager.getInstance(AppContext.getContext()).insertGroup(groupBean);
                                }
                            } else {
                                // For the introduction the cached group is updated only when the
                                // server returned a non-empty result.
                                result = IMClient.setRoomDescription("" + groupBean.getRoomid(), editedText);
                                if (!TextUtils.isEmpty(result)) {
                                    groupBean.setRoomdescription(editedText);
                                    DaoManager.getInstance(AppContext.getContext()).insertGroup(groupBean);
                                }
                            }
                            // Success is judged only by a non-empty result string from IMClient,
                            // the same test that gates the cache update.
                            emitter.onNext(!TextUtils.isEmpty(result));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes a save subscription that is still active when the screen is destroyed; the
        // group load is held by mPresenter instead.
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        // The layout is set with setContentView in onCreate and the title in initToolbar, so these
        // hooks return 0 or stay empty.
        return 0;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
