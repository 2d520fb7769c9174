/*
 * Shows the entrance exam: a two-column picture grid whose clicks go to the presenter's
 * checkAnswer, the prompted word above it, and a play button. The button's frame animation runs
 * while word audio plays through playUtils. Audio callbacks start or stop that animation, and
 * pausing stops playback. Closing the guide dialog resumes the presenter, so the first word is
 * asked with sound. finishWithResult only sets RESULT_OK, and the presenter closes the screen
 * itself.
 */
package com.fenrorex.educate.children.curriculum.activity.exam;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.adapter.PictureAdapter;
import com.fenrorex.educate.children.curriculum.bean.ClassExamBean;
import com.fenrorex.educate.children.curriculum.weight.GuideExamDialog;
import com.fenrorex.educate.children.curriculum.weight.TranslateItemDecoration;

import educate.fenrorex.common.util.DimenUtils;

import java.util.List;

public class SchoolExaminationActivity extends CurriculumMVPActivity<ExamPresenterImpl> implements ExamContract.ExamView {
    private LinearLayout wordLayout;
    private TextView wordText;
    private ImageView playButton;
    private PictureAdapter adapter;
    private GuideExamDialog guideDialog;
    private AnimationDrawable playAnimation;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_school_examination;
    }

    @Override
    public int initTitleRes() {
        return R.string.exam_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new ExamPresenterImpl(this, this);

        wordLayout = findViewById(R.id.exam_ll_word);
        wordText = findViewById(R.id.exam_tv_name);
        playButton = findViewById(R.id.exam_iv_play);
        // The button's background must be an AnimationDrawable, or the cast throws.
        playAnimation = (AnimationDrawable) playButton.getBackground();
        RecyclerView recyclerView = findViewById(R.id.exam_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new TranslateItemDecoration(DimenUtils.dpToPx(this, 10.0F)));
        adapter = new PictureAdapter(this, new PictureAdapter.OnWordClickListener() {
            @Override
            public boolean onWordClick(ClassExamBean.BodyBean.WordsBean item) {
                // True for a correct pick; the same value is handed back to the adapter.
                final boolean result = mPresenter.checkAnswer(item);
                showWrongFeedback(result);
                return result;
            }
        });
        recyclerView.setAdapter(adapter);


        playButton.setOnClickListener(this);
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
        setAnimating(true);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        setAnimating(false);
    }

    @Override
    public void onError(String code) {
        super.onError(code);
        setAnimating(false);

    }

    /**
     * No feedback while the guide dialog is visible. Otherwise the animation stops and
     * playWarningTone gets the pick's outcome.
     */
    private void showWrongFeedback(boolean isCorrect) {
        if (guideDialog != null && guideDialog.isVisible()) {

            return;
        }
        setAnimating(false);
        playWarningTone(isCorrect);
    }

    private void setAnimating(boolean state) {

        // Null after onDestroy, so late audio callbacks do nothing.
        if (playAnimation == null) {
            return;
        }
        if (state) {
            playAnimation.start();
        } else {
            if (playAnimation.isRunning()) {

                playAnimation.stop();
                // Going back to frame 0 leaves the icon at its first image instead of the frame
                // where it stopped.
                playAnimation.selectDrawable(0);
            }
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showWordList(List<ClassExamBean.BodyBean.WordsBean> mList) {
        adapter.setWords(mList);
    }


    @Override
    public void showWord(ClassExamBean.BodyBean.WordsBean word) {
        wordLayout.setVisibility(View.VISIBLE);
        wordText.setText(word.getWord());
    }

    @Override
    public void showGuide() {
        guideDialog = GuideExamDialog.show(getSupportFragmentManager(), R.string.exam_guide);
        guideDialog.setOnDismissListener(new GuideExamDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (mPresenter != null) {
                    // Calling onResume restarts the current word. The guide flag is stored by now,
                    // so this time its audio plays.
                    mPresenter.onResume();
                }
            }
        });
    }

    @Override
    public boolean isGuideShowing() {
        return guideDialog != null && guideDialog.isVisible();
    }


    @Override
    public void playWordAudio(ClassExamBean.BodyBean.WordsBean word) {
        if (word != null) {
            playUtils.play(word.getWordAudio());
        }
        // A null word, passed while the guide is still unseen, stops the animation without playing
        // anything.
        setAnimating(word != null);
    }

    @Override
    public void finishWithResult() {

        // Only the result code is set here; the presenter calls killMyself right after to close
        // the screen.
        setResult(RESULT_OK);

    }

    @Override
    protected void onPause() {
        super.onPause();
        setAnimating(false);
        if (playUtils != null) {
            // Playback is reset so audio does not continue while the screen is paused.
            playUtils.reset();

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.exam_iv_play) {
            mPresenter.playCurrentWord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setAnimating(false);
        playAnimation = null;
    }
}
