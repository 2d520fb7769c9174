/*
 * Shows one element as text with a play icon beside two pictures and lets the child tap the
 * matching picture. SelectPresenterImpl pushes content through the SelectView methods. Taps become
 * presenter calls, and the player's prepared, completion and error callbacks drive the icon
 * animation and tell the presenter when playback ends.
 */
package com.fenrorex.educate.children.curriculum.activity.select;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.widget.TailIconTextView;

public class SelectActivity extends CurriculumMVPActivity<SelectPresenterImpl> implements SelectContract.SelectView {
    private TailIconTextView tvText;
    private ImageView picA;
    private ImageView yesA;
    private ImageView noA;
    private ImageView picB;
    private ImageView yesB;
    private ImageView noB;
    /**
     * Width and height of the play icon. It is 60 after enlargeText and 90 otherwise, and it also
     * picks which play drawable showElement uses.
     */
    private int iconSize=90;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_select;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }


    @Override
    public void setupActivityComponent() {
        // The presenter is created here, so every later click and player callback relies on this
        // method having run.
        mPresenter=new SelectPresenterImpl(this,this);
        tvText=findViewById(R.id.select_tv_text);
        picA=findViewById(R.id.select_iv_pic_a);
        yesA=findViewById(R.id.select_iv_yes_a);
        noA=findViewById(R.id.select_iv_no_a);
        picB=findViewById(R.id.select_iv_pic_b);
        yesB=findViewById(R.id.select_iv_yes_b);
        noB=findViewById(R.id.select_iv_no_b);
        tvText.setOnClickListener(this);
        findViewById(R.id.select_rl_a).setOnClickListener(this);
        findViewById(R.id.select_rl_b).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The network check comes first, so with no connection even the replay tap only shows the
        // message.
        if (!NetworkUtils2.isNetworkConnected(mContext)){
            showMessage(R.string.error_network);
            return;
        }
        if(v.getId()==R.id.select_rl_a){
            // A pick is acted on only while DateUtil.isWithinInterval(2100L) returns false.
            if(!DateUtil.isWithinInterval(2100L)){
                // Picture A is right only when showElement put the main picture into A, that is
                // when selectedIndex is 0.
                boolean isRight=selectedIndex==0;
                // show answer feedback...
                showAnswerFeedback(isRight?yesA:noA,isRight);
                mPresenter.scheduleResult(isRight);
            }
        }else if(v.getId()==R.id.select_rl_b){
            if(!DateUtil.isWithinInterval(2100L)){
                boolean isRight=selectedIndex==1;
                // show answer feedback...
                showAnswerFeedback(isRight?yesB:noB,isRight);
                mPresenter.scheduleResult(isRight);
            }
        }else if(v.getId()==R.id.select_tv_text){
            mPresenter.replayAudio();
        }
    }

    @Override
    public void enlargeText() {
        tvText.setTextSize(20);
        // Must run before showElement, because the icon drawable and size are chosen from iconSize
        // there. The presenter calls it before loading the first element.
        iconSize=60;
    }

    @Override
    public void showElement(ClassInfoBean.BodyBean.ElementInfoBean item) {
        tvText.setIconText(item.getElement(),
                ContextCompat.getDrawable(mContext,iconSize==60
                ?R.drawable.curriculum_anim_play
                :R.drawable.curriculum_anim_play_big),iconSize,iconSize);
        // The clock's parity picks the slot for the main picture: a time ending in an odd
        // millisecond gives 1, which puts getPicture in B and getBackupPicture in A.
        selectedIndex=(int)(System.currentTimeMillis()%2);
        // random the correct image selection
        ImageLoaderUtil.displayImage(this,
                selectedIndex==0?item.getPicture():item.getBackupPicture(),picA);
        ImageLoaderUtil.displayImage(this,
                selectedIndex!=0?item.getPicture():item.getBackupPicture(),picB);
    }

    @Override
    public void playAudio(String audio) {
        playUtils.play(audio);
    }

    /**
     * Set to 0 or 1 on each showElement; it is the slot holding the correct picture, and onClick
     * reads it.
     */
    private int selectedIndex;

    @Override
    public void finishWithResult(ClassInfoBean.BodyBean body) {
        Intent intent = new Intent();
        intent.putExtra("class_info", body);
        setResult(RESULT_OK, intent);
    }

    private void showAnswerFeedback(ImageView image,boolean isRight){
        // Stops the play icon, then fades the tick or cross in and out over 2000 ms, the same
        // delay the presenter waits before acting on the pick.
        setPlaying(false);
        // animate the selected result
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "alpha", 0f, 1f, 0f);
        animator.setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        playWarningTone(isRight);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        setPlaying(true);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        setPlaying(false);
        // Completion and error both notify the presenter, so the automatic replay is still
        // scheduled when playback fails.
        if(mPresenter!=null)mPresenter.onAudioCompleted();
    }

    @Override
    public void onError(String reason) {
        super.onError(reason);
        setPlaying(false);
        if(mPresenter!=null)mPresenter.onAudioCompleted();
    }

    private void setPlaying(boolean playing){
        if(playing){
            tvText.startFrameAnimation();
        }else{
            tvText.stopFrameAnimation();
        }
    }
}
