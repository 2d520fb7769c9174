/*
 * Renders the end-of-lesson summary that the presenter fetches. Word, sentence and note lists
 * become joined strings, the throughput rate becomes a star rating and a grade image, and the stay
 * time becomes a day/hour/minute/second string. showSummary also stores the next class id, and on
 * a volume change the next volume, through CourseHelper, then sends a local broadcast with the
 * current and next ids. Clicks on the next and back areas go to SummaryPresenterImpl, whose
 * goToNextClass reads back the class id stored here, so showSummary has to run before the next
 * lesson can be resolved.
 */
package com.fenrorex.educate.children.curriculum.activity.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSummaryBean;

import educate.fenrorex.common.entity.helper.CourseHelper;

import java.util.List;

public class SummaryActivity extends CurriculumMVPActivity<SummaryPresenterImpl> implements SummaryContract.SummaryView {

    /**
     * View references are looked up once in setupActivityComponent, and every method below relies
     * on that having run first.
     */
    private TextView nameText, timeText, pointText, lineText, learnTitleText, learnWordText, wordTitleText, wordListText, sentenceListText;
    private LinearLayout pointLayout, learnLayout, reinforceLayout, wordLayout, sentenceLayout, nextLayout;
    private ImageView gradeImage;
    private RatingBar ratingBar;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_summary;
    }

    @Override
    public int initTitleRes() {
        return R.string.summary_title;
    }

    /**
     * Creates the presenter before any click listener is attached, so onClick can use mPresenter
     * without a null check.
     */
    @Override
    public void setupActivityComponent() {
        mPresenter = new SummaryPresenterImpl(mContext, this);

        nameText = findViewById(R.id.summary_tv_name);
        gradeImage = findViewById(R.id.summary_iv_grade);
        ratingBar = findViewById(R.id.summary_ratingBar);
        timeText = findViewById(R.id.summary_tv_time);
        pointText = findViewById(R.id.summary_tv_point);
        lineText = findViewById(R.id.summary_tv_line);
        pointLayout = findViewById(R.id.summary_ll_point);
        learnLayout = findViewById(R.id.summary_ll_learn);
        learnTitleText = findViewById(R.id.summary_tv_learn_title);
        learnWordText = findViewById(R.id.summary_tv_learn_word);
        reinforceLayout = findViewById(R.id.summary_ll_reinforce);
        wordLayout = findViewById(R.id.summary_ll_word);
        wordTitleText = findViewById(R.id.summary_tv_word_title);
        wordListText = findViewById(R.id.summary_tv_word_list);
        sentenceLayout = findViewById(R.id.summary_ll_sentence);
        sentenceListText = findViewById(R.id.summary_tv_sentence_list);
        nextLayout = findViewById(R.id.summary_ll_next);
        // Only the next and back areas are routed through onClick, with the activity itself as the
        // listener for both.
        nextLayout.setOnClickListener(this);
        findViewById(R.id.summary_ll_back).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Next asks the presenter to fetch and open the following lesson, while back closes the
        // screen without setting a result.
        if (v.getId() == R.id.summary_ll_next) {
            mPresenter.goToNextClass();
        } else if (v.getId() == R.id.summary_ll_back) {
            mPresenter.close();
        }
    }

    /**
     * Only records RESULT_OK with the intent; closing the screen is done separately by the
     * presenter through killMyself.
     */
    @Override
    public void finishWithResult(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Sections are only ever hidden here and never made visible again, so calling this twice keeps
     * hidden any section that the first call hid.
     */
    @Override
    public void showSummary(ClassSummaryBean.BodyBean summaryBean) {
        List<String> learnWords = summaryBean.getLearnWords();
        List<String> masterWords = summaryBean.getMasterWords();
        List<String> masterSentences = summaryBean.getMasterSentences();
        List<String> notes = summaryBean.getNotes();

        //展示学习单词
        if (null != learnWords && !learnWords.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String word : learnWords) {
                builder.append(word).append(" ");
            }
            // Each word is followed by a space and the last character is then dropped, so [cat,
            // dog] becomes "cat dog"; the list is non-empty here, so there is always one trailing
            // separator to drop.
            String temp = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
            learnWordText.setText(temp);
        } else {
            learnLayout.setVisibility(View.GONE);
        }

        // The reinforce block stays visible when master words or master sentences are present, and
        // is hidden only if both are null or empty.
        boolean isReinforce = false;
        //展示加强单词
        if (null != masterWords && !masterWords.isEmpty()) {
            isReinforce = true;

            StringBuilder builder = new StringBuilder();
            for (String word : masterWords) {
                builder.append(word).append(",");
            }
            // Same trailing-separator trim as above but with commas, so [a, b] gives "a,b".
            String temp = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
            wordListText.setText(temp);
        } else {
            wordLayout.setVisibility(View.GONE);
        }

        //展示加强句子
        if (null != masterSentences && !masterSentences.isEmpty()) {
            isReinforce = true;

            StringBuilder builder = new StringBuilder();
            int size = masterSentences.size();
            // Newlines go only between sentences, so no trim is needed afterwards.
            for (int i = 0; i < size; i++) {
                builder.append(masterSentences.get(i));
                if (i != size - 1) {
                    builder.append("\n");
                }
            }
            sentenceListText.setText(builder.toString());
        } else {
            sentenceLayout.setVisibility(View.GONE);
        }

        //展示加强区域
        if (!isReinforce) {
            reinforceLayout.setVisibility(View.GONE);
        }

        //展示备注
        if (null != notes && !notes.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String note : notes) {
                builder.append(note).append(" ");
            }
            String temp = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
            pointText.setText(temp);
        } else {
            // With no notes, both the note block and its line view are hidden.
            pointLayout.setVisibility(View.GONE);
            lineText.setVisibility(View.GONE);
        }

        //展示评级
        int grade = summaryBean.getThroughputRate();
        // Rates 0, 1 and 2 map to 2, 3 and 4 stars with grades C, B and A; every other value,
        // negatives included, falls through to 5 stars and A+.
        if (grade == 0) {
            ratingBar.setRating(2.0f);
            gradeImage.setImageResource(R.mipmap.curriculum_ic_grade_c);
        } else if (grade == 1) {
            ratingBar.setRating(3.0f);
            gradeImage.setImageResource(R.mipmap.curriculum_ic_grade_b);
        } else if (grade == 2) {
            ratingBar.setRating(4.0f);
            gradeImage.setImageResource(R.mipmap.curriculum_ic_grade_a);
        } else {
            ratingBar.setRating(5.0f);
            gradeImage.setImageResource(R.mipmap.curriculum_ic_grade_a_plus);
        }

        //展示停留时间
        int stayTime = summaryBean.getStayTime();
        StringBuilder timeBuilder = new StringBuilder();
        // Seconds are split into the largest units that fit, and zero-valued smaller units are
        // dropped: 3725 gives 1 hour 2 minutes 5 seconds, and 120 gives just 2 minutes. A negative
        // value falls into this first branch and prints as seconds.
        if (stayTime < 60) { //小于1分钟
            timeBuilder.append(stayTime).append(getString(R.string.text_second));
        } else if (stayTime < 60 * 60) { //小于1小时
            int minute = stayTime / 60;
            int second = stayTime % 60;
            timeBuilder.append(minute).append(getString(R.string.text_minute));
            if (second != 0) {
                timeBuilder.append(second).append(getString(R.string.text_second));
            }
        } else if (stayTime < 24 * 60 * 60) { //小于1天
            int hour = stayTime / 3600;
            int minute = (stayTime - hour * 60 * 60) / 60;
            int second = (stayTime - hour * 60 * 60) % 60;
            timeBuilder.append(hour).append(getString(R.string.text_hour));
            if (minute != 0) {
                timeBuilder.append(minute).append(getString(R.string.text_minute));
            }
            if (second != 0) {
                timeBuilder.append(second).append(getString(R.string.text_second));
            }
        } else {
            // For example, 90061 gives 1 day, and the remaining 3661 seconds give 1 hour, 1 minute
            // and 1 second.
            int day = stayTime / (24 * 60 * 60);
            int hour = (stayTime - day * 24 * 60 * 60) / 3600;
            int minute = (stayTime - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
            int second = (stayTime - day * 24 * 60 * 60 - hour * 60 * 60) % 60;
            timeBuilder.append(day).append(getString(R.string.text_day));
            if (hour != 0) {
                timeBuilder.append(hour).append(getString(R.string.text_hour));
            }
            if (minute != 0) {
                timeBuilder.append(minute).append(getString(R.string.text_minute));
            }
            if (second != 0) {
                timeBuilder.append(second).append(getString(R.string.text_second));
            }
        }
        timeText.setText(timeBuilder.toString());

        //展示标题
        String type = summaryBean.getClassTypeName();
        String lang = summaryBean.getClassLanguageName();
        String volume = summaryBean.getVolumeName();
        String lesson = summaryBean.getLessonName();
        // The parts are concatenated without separators, and null or empty parts add nothing.
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(type) ? "" : type)
                .append(TextUtils.isEmpty(lang) ? "" : lang)
                .append(TextUtils.isEmpty(volume) ? "" : volume)
                .append(TextUtils.isEmpty(lesson) ? "" : lesson);
        nameText.setText(builder.toString());
        //下一课id
        String nextId = summaryBean.getNextClasstid();
        // An empty next id hides the next button, and the class id stored through CourseHelper
        // then keeps its previous value.
        if (TextUtils.isEmpty(nextId)) { //当前为学习科目的最后一课
            nextLayout.setVisibility(View.GONE);
        }

        //当前课id
        String curId = summaryBean.getClasstid();
        //当前册
        String curVolume = summaryBean.getVolume();
        //下一册
        String nextVolume = summaryBean.getNextVolume();
        // True only when the next volume is non-empty and differs from the current one; a null
        // current volume with a non-empty next volume also counts as a change.
        boolean changeVolume = false;
        if (!TextUtils.isEmpty(nextVolume) && !nextVolume.equals(curVolume)) {
            changeVolume = true;
        }

        // The id saved here is what the presenter's goToNextClass reads back through
        // CourseHelper.getClassId.
        if (!TextUtils.isEmpty(nextId)) {
            //保存下一课id
            CourseHelper.saveClassId(mContext, nextId);
        }
        if (!TextUtils.isEmpty(nextVolume) && changeVolume) {
            //保存下一册id
            CourseHelper.saveClassVolume(mContext, nextVolume);
        }
        //发送当前、下一课程id广播
        sendCourseInfoBroadcast(curId, nextId, changeVolume);
    }

    /**
     * 发送当前、下一课程id广播
     */
    private void sendCourseInfoBroadcast(String curId, String nextId, boolean changeVolume) {
        // Sent only through LocalBroadcastManager, so only receivers registered in this app
        // process get it; next_volume carries the changeVolume flag, not a volume id.
        Intent intent = new Intent("com.fenrorex.educate.children.curriculum.CourseInfo");
        intent.putExtra("class_id", curId);
        intent.putExtra("next_class_id", nextId);
        intent.putExtra("next_volume", changeVolume);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * An audioLang of exactly 3 picks the en-named title strings, and every other value picks the
     * zh-named ones.
     */
    @Override
    public void showWordTitles(int audioLang) {
        learnTitleText.setText(audioLang == 3 ? R.string.summary_learn_en_word : R.string.summary_learn_zh_word);
        wordTitleText.setText(audioLang == 3 ? R.string.summary_en_word : R.string.summary_zh_word);
    }
}
