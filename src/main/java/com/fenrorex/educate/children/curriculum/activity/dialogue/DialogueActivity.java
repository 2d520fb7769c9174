/*
 * Runs a lesson dialogue screen. It lists the dialogue lines, records the child's spoken answers
 * and plays audio for the lines. The presenter fills the list and asks for playback through
 * onSpeechResult. That marks the playing row, and the player's onPrepared hides the record button
 * so the child cannot record over the audio. When playback ends or fails, the button comes back,
 * the row highlight is cleared and the presenter is told. A finished recording goes to the
 * presenter, which reports whether it was correct and how many tries remain. Course info goes back
 * to the caller as the activity result.
 */
package com.fenrorex.educate.children.curriculum.activity.dialogue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.adapter.DialogueAdapter;
import com.fenrorex.educate.children.curriculum.bean.ClassDialogueBean;
import com.fenrorex.educate.children.curriculum.weight.TranslateItemDecoration;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;

import java.util.List;

public class DialogueActivity extends CurriculumMVPActivity<DialoguePresenter> implements DialogueContract.View2 {
    private DialogueAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecordAudioButton recordButton;

    private RelativeLayout recordLayout;
    private ImageView recordIcon,cancelIcon;
    private TextView recordText;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_dialogue;
    }

    @Override
    public int initTitleRes() {
        return R.string.dialogue_title;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupActivityComponent() {
        // The presenter exists before the recorder callback is set up, so onRecorded can always
        // reach it.
        mPresenter = new DialoguePresenter(this, this);
        recordLayout = findViewById(R.id.nav_rl_record);
        recordIcon = findViewById(R.id.nav_iv_record);
        cancelIcon = findViewById(R.id.nav_iv_cancel);
        recordText = findViewById(R.id.nav_tv_record);
        /** 初始化 对话布局*/
        RecyclerView recyclerView = findViewById(R.id.dialogue_recyclerView);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is given 50dp, converted to pixels for this device.
        recyclerView.addItemDecoration(new TranslateItemDecoration(DimenUtils.dp2px(mContext,50.0F)));
        // The user's avatar image is passed in so the adapter can show it on the child's rows.
        adapter = new DialogueAdapter(mContext,getUserEntity().getAvatarImg());
        // Child-view taps replay a dialogue line; see itemChildClickListener below.
        adapter.setOnItemChildClickListener(itemChildClickListener);
        recyclerView.setAdapter(adapter);
        /** 初始化 录音按钮*/
        recordButton = findViewById(R.id.dialogue_btn_record);
        // The recording limits are set before initRecorder is called.
        recordButton.setMaxRecordTime(40);
        recordButton.setRemainedTime(10);
        recordButton.setMinRecordTime(1000);
        recordButton.initRecorder(0, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int error) {
                // Any recorder error shows the network error message, and the code is logged.
                showMessage(R.string.error_network);
                LogUtils.e("RecordAudioModel  onRecognizerError："+error);
            }

            @Override
            public void onRecorded(String path, int duration) {
                // The recorded file path and duration go straight to the presenter, which
                // evaluates them and answers through showRecordState.
                mPresenter.submitRecording(path,duration);
            }
        });
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        setRecordButtonVisible(false);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        setRecordButtonVisible(true);
        // -1 clears the playing highlight in the adapter.
        adapter.setPlayingPosition(-1);
        // The null check covers a player callback that arrives while mPresenter is null.
        if (mPresenter !=null) mPresenter.onDialogueAudioEnd();
    }

    @Override
    public void onError(String errorMessage) {
        super.onError(errorMessage);
        setRecordButtonVisible(true);
        adapter.setPlayingPosition(-1);
        // A failed playback is handled like a finished one, so the screen does not stay locked
        // with the button hidden.
        if (mPresenter !=null) mPresenter.onDialogueAudioEnd();
    }

    /**
     * 是否显示录音按钮
     */
    private void setRecordButtonVisible(boolean isVisible){
        if (isVisible){
            recordButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the button's space in the layout, so the surrounding views do not
            // move while audio plays.
            recordButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void returnClassInfo(ClassInfoBean.BodyBean classInfo) {
        Intent intent = new Intent();
        // The class info goes back under the class_info key; putExtra needs the bean to be
        // Serializable or Parcelable.
        intent.putExtra("class_info", classInfo);
        setResult(RESULT_OK, intent);
    }

    /**
     * @param correct   true 正确
     *                  false 不正确
     * @param corrected 是否还能作答
     */
    @Override
    public void showRecordState(boolean correct, int corrected) {
        // The button stays only after a wrong answer with tries left. For example, correct gives
        // hidden, wrong with 2 left gives shown, and wrong with 0 left gives hidden. The matching
        // tone plays either way.
        setRecordButtonVisible(corrected > 0 && !correct);
        playWarningTone(correct);
    }

    @Override
    public void showDialogues(List<ClassDialogueBean> result) {
        adapter.refreshData(result);
    }

    @Override
    public void refreshDialogue() {
        adapter.notifyDataSetChanged();
        // Scrolls so that the last line sits at the top edge, showing the newest dialogue after a
        // change.
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    @Override
    public void onSpeechResult(String filePath, int position) {
        // A null or empty path plays nothing and leaves the highlight unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            adapter.setPlayingPosition(position);
            playUtils.play(filePath);
        }
    }


    private final BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(View view, int position) {
            // Replay is blocked while offline and only shows the network message.
            if (!NetworkUtils2.isNetworkConnected(mContext)){
                showMessage(R.string.error_network);
            }else {
                mPresenter.replayDialogue(position);
            }
        }
    };
}
