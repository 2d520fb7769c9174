/*
 * Shows the current user's class schedule as a paged list of lessons. Each row shows its core
 * words, which exercise buttons apply, a lock icon and a star state. The activity is the passive
 * view: setupActivityComponent builds the SyllabusPresenter, the RecyclerView and its adapter, and
 * wires the two header buttons. The presenter then pushes data and load-more states back through
 * the SyllabusView methods. Reaching the end of the list fires the load-more listener, which asks
 * the presenter for the next page; the presenter answers with notifyDataChanged plus one of the
 * three load-more states.
 */
package com.fenrorex.educate.children.curriculum.activity.syllabus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSyllabusBean;

import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.LinearItemDecoration;

import java.util.List;

/**
 * 课程表
 */
public class SyllabusActivity extends CurriculumMVPActivity<SyllabusPresenter> implements SyllabusContract.SyllabusView {

    /**
     * Created in setupActivityComponent, so every view callback below assumes that method has
     * already run.
     */
    private BaseQuickAdapter<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean, BaseViewHolder> adapter;
    private LinearLayoutManager layoutManager;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_syllabus;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        //MVP
        mPresenter = new SyllabusPresenter(this, this);
        //RecyclerView
        RecyclerView recyclerView = findViewById(R.id.syllabus_recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //间距
        recyclerView.addItemDecoration(new LinearItemDecoration(this, 15, R.color.transparent));
        adapter = new BaseQuickAdapter<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean, BaseViewHolder>(){

            @Override
            protected void convert(BaseViewHolder helper, ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean item) {
                bindItem(helper, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.curriculum_item_schedule;
            }

            // Turns one lesson into a row; convert calls it for each bound position.
            protected void bindItem(BaseViewHolder helper, ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean item){
                StringBuilder sb = new StringBuilder();
                List<String> words = item.getWords();
                if(words != null && !words.isEmpty()){
                    for(String word : words){
                        sb.append(word).append(' ');
                    }
                }
                // Each word was appended with a trailing space, so the last character is dropped.
                // For example, words ["cat", "dog"] build "cat dog " (length 8) and substring(0,
                // 7) gives "cat dog". A null or empty word list leaves the builder empty, so the
                // words line is set blank rather than the format string with nothing in it.
                String wordLine = sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
                // Each exercise button's setGone call is given whether that lesson flag is
                // nonzero. The lock icon is visible when the lock flag is nonzero, and the star
                // view is enabled only when the star flag is 0.
                helper.setText(R.id.schedule_tv_lesson, item.getLessonName())
                        .setText(R.id.schedule_tv_words, TextUtils.isEmpty(wordLine) ? ""
                                : getString(R.string.schedule_core_word, wordLine))
                        .setGone(R.id.schedule_btn_voice, item.getPronunciation() != 0)
                        .setGone(R.id.schedule_btn_word, item.getVocabulary() != 0)
                        .setGone(R.id.schedule_btn_sentence, item.getSentence() != 0)
                        .setGone(R.id.schedule_btn_dialogue, item.getDialogue() != 0)
                        .setGone(R.id.schedule_btn_read, item.getReadPart() != 0)
                        .setVisible(R.id.schedule_iv_lock, item.getLockSign() != 0)
                        .setEnable(R.id.schedule_tv_star, !(item.getStarSign() != 0));
            }

        };
        adapter.setLoadMoreEnable(true);
        // loadMoreListener is a field initializer, so it already exists when this runs even though
        // it is declared at the bottom of the class.
        adapter.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
        //点击监听
        findViewById(R.id.syllabus_btn_change_lesson).setOnClickListener(this);
        findViewById(R.id.syllabus_btn_change_volume).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showItems(List<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean> items) {
        adapter.refreshData(items);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreComplete() {
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    @Override
    public void showLoadMoreEnd() {
        adapter.loadMoreEnd();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both header buttons open a picker for a result; the presenter reloads page one when
        // either returns RESULT_OK.
        if (v.getId() == R.id.syllabus_btn_change_lesson) {
            mPresenter.openCurriculumChoice();
        } else if (v.getId() == R.id.syllabus_btn_change_volume) {
            mPresenter.openVolume();
        }
    }

    /**
     * Reads mPresenter only when load-more fires, by which point setupActivityComponent has
     * assigned it.
     */
    private final BaseQuickAdapter.OnLoadMoreListener loadMoreListener = new BaseQuickAdapter.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            mPresenter.loadNextPage();
        }

    };

}
