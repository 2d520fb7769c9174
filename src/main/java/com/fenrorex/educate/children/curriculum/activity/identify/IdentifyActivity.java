/*
 * Shows one learning element at a time in two phases: a read phase with the text, its highlighted
 * part and a picture, then a choice phase where the child taps one of two pictures. The presenter
 * drives the screen through the IdentifyContract.View calls. Taps and audio player callbacks go
 * back to the presenter through clickAudio, chooseItem and nextAudio. Which layout is visible
 * decides which text view animates during playback. mRightItem, set in showChoice, decides which
 * tap counts as correct.
 */
package com.fenrorex.educate.children.curriculum.activity.identify;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.weight.TextPlayView;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassInfoBean.BodyBean.ElementInfoBean;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.fenrorex.common.util.NetworkUtils2;

public class IdentifyActivity extends CurriculumMVPActivity<IdentifyPresenter> implements IdentifyContract.View {

    private LinearLayout mReadLayout;
    private TextPlayView mReadText;
    private ImageView mReadPic;

    private LinearLayout mChoiceLayout;
    private TextPlayView mChoiceText;

    private ImageView mPicFirst;
    private ImageView mYesFirst;
    private ImageView mNoFirst;

    private ImageView mPicSecond;
    private ImageView mYesSecond;
    private ImageView mNoSecond;

    /**
     * Slot that holds the correct picture: 0 for the first, 1 for the second. showChoice sets it
     * and onClick compares taps against it.
     */
    private int mRightItem;
    /**
     * Width handed to TextPlayView.showText. showSentence sets it to 60 for sentences or 90
     * otherwise, so showSentence has to run before showData.
     */
    private int playWidth;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_identify;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new IdentifyPresenter(this, this);

        mReadLayout = findViewById(R.id.identify_ll_read);
        mReadText = findViewById(R.id.identify_tv_read_text);
        mReadPic = findViewById(R.id.identify_iv_pic_read);

        mChoiceLayout = findViewById(R.id.identify_ll_choice);
        mChoiceText = findViewById(R.id.identify_tv_choice_text);

        mPicFirst = findViewById(R.id.identify_iv_pic_a);
        mYesFirst = findViewById(R.id.identify_iv_yes_a);
        mNoFirst = findViewById(R.id.identify_iv_no_a);

        mPicSecond = findViewById(R.id.identify_iv_pic_b);
        mYesSecond = findViewById(R.id.identify_iv_yes_b);
        mNoSecond = findViewById(R.id.identify_iv_no_b);

        // The choice text and both picture rows all report to onClick below.
        mChoiceText.setOnClickListener(this);
        findViewById(R.id.identify_ll_first).setOnClickListener(this);
        findViewById(R.id.identify_ll_second).setOnClickListener(this);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        setAudioAnim(true);
    }

    @Override
    public void onCompletion() {
        // Each finished clip stops the text animation and moves the presenter to its next audio
        // stage. onError does the same, so a failed clip does not stall the sequence.
        super.onCompletion();
        setAudioAnim(false);
        if (mPresenter != null) {
            mPresenter.nextAudio();
        }
    }

    @Override
    public void onError(String arg0) {
        super.onError(arg0);
        setAudioAnim(false);
        if (mPresenter != null) {
            mPresenter.nextAudio();
        }
    }

    public void setAudioAnim(boolean flag) {
        // The animated view follows the visible layout: the read text while the read layout is
        // shown, otherwise the choice text.
        if (flag) {
            if (mReadLayout.getVisibility() == View.VISIBLE) {
                mReadText.startAnimation();
            } else {
                mChoiceText.startAnimation();
            }
        } else {
            if (mReadLayout.getVisibility() == View.VISIBLE) {
                mReadText.stopAnimation();
            } else {
                mChoiceText.stopAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click is refused while offline, including replaying the audio.
        if (!NetworkUtils2.isConnected(mContext)) {
            showMessage(R.string.error_network);
        } else if (v.getId() == R.id.identify_tv_choice_text) {
            mPresenter.clickAudio();
        } else if (v.getId() == R.id.identify_ll_first) {
            // Taps are ignored while DateUtil.isWithinInterval(2100L) returns true. 2100 ms is
            // just over the 2000 ms mark fade and the 2000 ms delay before the presenter handles
            // the answer.
            if (!DateUtil.isWithinInterval(2100L)) {
                // The first row is correct only when mRightItem is 0. The yes or no mark under
                // that row is flashed to match.
                boolean flag = mRightItem == 0;
                choiceResult(flag ? mYesFirst : mNoFirst, flag);
                mPresenter.chooseItem(flag);
            }
        } else if (v.getId() == R.id.identify_ll_second) {
            if (!DateUtil.isWithinInterval(2100L)) {
                boolean flag = mRightItem == 1;
                choiceResult(flag ? mYesSecond : mNoSecond, flag);
                mPresenter.chooseItem(flag);
            }
        }
    }

    private void choiceResult(ImageView imageView, boolean flag) {
        setAudioAnim(false);
        // Alpha runs 0, 1, 0, so the mark appears and is hidden again within the 2000 ms duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1f, 0);
        animator.setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        playWarningTone(flag);
    }

    @Override
    public void showSentence(boolean flag) {
        // Sentences get smaller text (20 instead of 33) and a narrower play width (60 instead of
        // 90).
        mReadText.setTextSize(flag ? 20f : 33f);
        mChoiceText.setTextSize(flag ? 20f : 33f);
        playWidth = flag ? 60 : 90;
    }

    @Override
    public void showData(ElementInfoBean bean) {
        SpannableString sp = new SpannableString(bean.getElement());

        int startR = 0;
        int endR = 0;
        String highElement = bean.getHighElement();
        String highStr = null;
        // The highlight is the text between the first "(" and the first ")" of getHighElement. For
        // example, "c(a)t" gives startR 1, endR 3 and highStr "a". An empty value leaves startR at
        // 0. A value without "(" leaves startR at -1. In both of these cases highStr stays null.
        if (!TextUtils.isEmpty(highElement)) {
            startR = highElement.indexOf("(");
            endR = highElement.indexOf(")");
            if (startR != -1 && endR != -1) {
                highStr = highElement.substring(startR + 1, endR);
                if (!TextUtils.isEmpty(highStr)) {
                    sp.setSpan(new ForegroundColorSpan(Color.RED), startR, startR + highStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // The choice text is filled while its layout is hidden, so it is ready when showChoice
        // reveals it.
        mChoiceText.showText(bean.getElement(), playWidth, startR, highStr);
        mChoiceLayout.setVisibility(View.GONE);

        mReadLayout.setVisibility(View.VISIBLE);
        mReadText.showText(bean.getElement(), playWidth, startR, highStr);
        ImageLoaderUtil.displayImage(this, bean.getPicture(), mReadPic);
    }

    @Override
    public void playAudio(String path) {
        playUtils.play(path);
    }

    @Override
    public void showChoice(ElementInfoBean bean) {
        mReadLayout.setVisibility(View.GONE);
        mChoiceLayout.setVisibility(View.VISIBLE);

        // Picks 0 or 1 from the clock's parity. For example, a time ending in 7 gives 1, so the
        // correct picture (getPicture) goes to the second slot and the backup picture to the
        // first.
        mRightItem = (int) (System.currentTimeMillis() % 2L);
        String backPicUrl = bean.getBackupPicture();
        String picUrl = bean.getPicture();
        ImageLoaderUtil.displayImage(this, mRightItem == 0 ? picUrl : backPicUrl, mPicFirst);
        ImageLoaderUtil.displayImage(this, mRightItem != 0 ? picUrl : backPicUrl, mPicSecond);
    }

    @Override
    public void setOk(ClassInfoBean.BodyBean bean) {
        Intent intent = new Intent();
        // The body goes back under "class_info" with RESULT_OK. The presenter closes the screen
        // right after calling this.
        intent.putExtra("class_info", bean);
        setResult(RESULT_OK, intent);
    }
}
