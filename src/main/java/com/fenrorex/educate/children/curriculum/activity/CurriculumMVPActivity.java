/*
 * Base activity for the curriculum screens. It adds a shared audio player and a network-loss
 * message on top of the common MVP status activity. Subclasses get empty player and click
 * callbacks that they override, plus a helper that plays the right or wrong tone. The player is
 * created in onCreate, reset in onStop and released in onDestroy.
 */
package com.fenrorex.educate.children.curriculum.activity;

import android.os.Bundle;
import android.view.View;

import com.fenrorex.educate.children.curriculum.R;

import educate.dosmono.common.activity.status.StatusMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.dosmono.common.util.AudioPlayer2;

public abstract class CurriculumMVPActivity<P extends IPresenter> extends StatusMVPActivity<P> implements View.OnClickListener, AudioPlayer2.PlayListener {
    /**
     * Created in onCreate and set to null in onDestroy, so code that runs after destruction must
     * check it for null.
     */
    protected AudioPlayer2 playUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //初始化 音频播放器
        playUtils = new AudioPlayer2();
        // The activity registers itself as the listener, so overriding onPrepared, onCompletion or
        // onError in a subclass receives this player's events.
        playUtils.setPlayListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void netWorkChange(boolean isOnline) {
        super.netWorkChange(isOnline);
        if (!isOnline){
            // The base class handles the change first, and then the offline message is added;
            // going back online shows nothing here.
            showMessage(R.string.error_network);
        }
    }

    /**
     * @param correct 正确音频
     * 播放对错提示音
     */
    protected void playWarningTone(boolean correct) {
        // Both tones are read from the app's assets folder by file name.
        playUtils.playFromAssets(mContext,correct ? "curriculum_yes.wav" : "curriculum_no.wav");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop only resets the player, so the same instance can be reused if the activity comes
        // back to the foreground.
        if (playUtils != null) playUtils.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playUtils != null) {
            playUtils.release();
            // Released and cleared so that the onStop null check and any later call cannot reach a
            // released player.
            playUtils = null;
        }
    }
}
