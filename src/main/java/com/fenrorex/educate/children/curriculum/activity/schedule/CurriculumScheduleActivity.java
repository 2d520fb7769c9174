/*
 * Shows the lesson schedule as a scrolling list and hands all loading and lesson starts to
 * SchedulePresenterImpl. The adapter's load-more callback asks for the next page. A scroll that
 * comes to rest at the top, after moving up or not at all, asks for the previous page. The
 * presenter sends lists back through showLessons and appendLessons, which copy them into the list
 * the adapter holds. A local course-info broadcast either reloads from the first page or updates
 * star and lock flags on the lessons already listed. Setup registers the listeners and the
 * receiver, and onDestroy removes them.
 */
package com.fenrorex.educate.children.curriculum.activity.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.activity.choice.CurriculumChoiceActivity;
import com.fenrorex.educate.children.curriculum.activity.volume.VolumeActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassScheduleBean;

import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.LinearItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CurriculumScheduleActivity extends CurriculumMVPActivity<SchedulePresenterImpl> implements ScheduleContract.ScheduleView {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter is built on the lessons list below, so that list must be changed in place with
     * clear and addAll for new data to show.
     */
    private BaseQuickAdapter<ClassScheduleBean.BodyBean.ClasslistBean, BaseViewHolder> adapter;

    /**
     * The activity's own copy of the presenter's lessons; the adapter keeps a reference to this
     * exact instance.
     */
    private List<ClassScheduleBean.BodyBean.ClasslistBean> lessons = new ArrayList<>();

    /**
     * Requests the previous page when a scroll ends at the top after an upward move or no move.
     * Example: the last onScrolled reported dy = -12 and the scroll settles with item 0 first
     * visible, so loadPreviousPage runs; if the last dy was 8 it does not run.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        /** 最近一次滑动的 dy */
        int lastDy = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (lastDy <= 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    mPresenter.loadPreviousPage();
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Resetting on each new drag means a touch that ends without any onScrolled counts
                // as dy 0, so pulling at the very top still loads the previous page.
                lastDy = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // Only the last delta is kept; its sign gives the direction of the final movement
            // before the scroll went idle.
            lastDy = dy;
        }
    };
    /**
     * The presenter answers each next-page request through onLoadMoreComplete, onLoadMoreFailed or
     * setLoadMoreEnd.
     */
    private final BaseQuickAdapter.OnLoadMoreListener loadMoreListener = new BaseQuickAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            mPresenter.loadNextPage();
        }
    };
    /**
     * Maps each button in a row to the second argument of startLesson: the whole-lesson button
     * passes -1 and the section buttons pass 1 to 5. Clicks on other child ids do nothing.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(View view, int position) {
            if (view.getId() == R.id.schedule_btn_lesson) {
                mPresenter.startLesson(adapter.getItem(position), -1);
            } else if (view.getId() == R.id.schedule_btn_voice) {
                mPresenter.startLesson(adapter.getItem(position), 1);
            } else if (view.getId() == R.id.schedule_btn_word) {
                mPresenter.startLesson(adapter.getItem(position), 2);
            } else if (view.getId() == R.id.schedule_btn_sentence) {
                mPresenter.startLesson(adapter.getItem(position), 3);
            } else if (view.getId() == R.id.schedule_btn_dialogue) {
                mPresenter.startLesson(adapter.getItem(position), 4);
            } else if (view.getId() == R.id.schedule_btn_read) {
                mPresenter.startLesson(adapter.getItem(position), 5);
            }
        }
    };

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_curriculum_schedule;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter is created first because every listener and the receiver call into
        // mPresenter.
        mPresenter = new SchedulePresenterImpl(this, this);

        recyclerView = findViewById(R.id.schedule_recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 15 units of spacing between rows with a transparent divider colour.
        recyclerView.addItemDecoration(new LinearItemDecoration(this, 15, R.color.transparent));
        adapter = new BaseQuickAdapter<ClassScheduleBean.BodyBean.ClasslistBean, BaseViewHolder>(lessons) {

            @Override
            protected int getLayoutResId() {
                return R.layout.curriculum_item_schedule;
            }

            @Override
            protected void convert(BaseViewHolder helper, ClassScheduleBean.BodyBean.ClasslistBean item) {
                bindLesson(helper, item);
            }

            // Joins the words with single spaces and drops the trailing one. Example: [cat, dog]
            // builds "cat dog " and becomes "cat dog". With null or empty words the text is left
            // blank instead of getting the formatted core-word string.
            protected void bindLesson(BaseViewHolder helper, ClassScheduleBean.BodyBean.ClasslistBean bean) {
                StringBuilder builder = new StringBuilder();
                List<String> words = bean.getWords();
                if (words != null && !words.isEmpty()) {
                    for (String word : words) {
                        builder.append(word).append(" ");
                    }
                }
                String coreWors = "";
                if (builder.length() > 0) coreWors = builder.toString().substring(0, builder.length() - 1);
                // The section buttons and the lock icon follow whether each flag is non-zero, and
                // the star view is enabled only when starSign is 0. Child clicks are registered on
                // every bind so that itemChildClickListener receives them.
                helper.setText(R.id.schedule_tv_lesson, bean.getLessonName())
                        .setText(R.id.schedule_tv_words, TextUtils.isEmpty(coreWors) ? "" : getString(R.string.schedule_core_word, coreWors))
                        .setGone(R.id.schedule_btn_voice, bean.getPronunciation() != 0)
                        .setGone(R.id.schedule_btn_word, bean.getVocabulary() != 0)
                        .setGone(R.id.schedule_btn_sentence, bean.getSentence() != 0)
                        .setGone(R.id.schedule_btn_dialogue, bean.getDialogue() != 0)
                        .setGone(R.id.schedule_btn_read, bean.getReadPart() != 0)
                        .setVisible(R.id.schedule_iv_lock, bean.getLockSign() != 0)
                        .setEnable(R.id.schedule_tv_star, bean.getStarSign() != 0 ? false : true)
                        .addOnClickListener(R.id.schedule_btn_lesson)
                        .addOnClickListener(R.id.schedule_btn_voice)
                        .addOnClickListener(R.id.schedule_btn_word)
                        .addOnClickListener(R.id.schedule_btn_sentence)
                        .addOnClickListener(R.id.schedule_btn_dialogue)
                        .addOnClickListener(R.id.schedule_btn_read);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setLoadMoreEnable(true);
        adapter.setOnLoadMoreListener(loadMoreListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);

        // Both buttons send their clicks to the onClick override below.
        findViewById(R.id.btn_change_lesson).setOnClickListener(this);
        findViewById(R.id.btn_change_volume).setOnClickListener(this);


        // courseInfoReceiver is set by a field initializer, so it already exists here even though
        // it is declared further down. onDestroy must unregister this same instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrorex.educate.children.curriculum.CourseInfo");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(courseInfoReceiver, intentFilter);
    }

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_change_lesson) {
            Intent intent = new Intent(mContext, CurriculumChoiceActivity.class);
            intent.putExtra("data_from", 4);
            launchActivity(intent);
        } else if (v.getId() == R.id.btn_change_volume) {
            Intent intent = new Intent(mContext, VolumeActivity.class);
            launchActivity(intent);
        }
    }

    @Override
    public void showLessons(List<ClassScheduleBean.BodyBean.ClasslistBean> lessons) {
        this.lessons.clear();
        this.lessons.addAll(lessons);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendLessons(List<ClassScheduleBean.BodyBean.ClasslistBean> lessons) {
        // Computed before showLessons replaces this.lessons, so it gives the number of lessons
        // added at the front. Example: with 10 shown and 20 received, offset is 10 and position 9
        // is scrolled to the top. That is the prepended lesson just above the row that was first
        // before.
        int offset = lessons.size() - this.lessons.size();
        showLessons(lessons);
        if (offset > 0) {
            layoutManager.scrollToPositionWithOffset(offset - 1, 0);
        }
    }

    @Override
    public void onLoadMoreComplete() {
        adapter.loadMoreComplete();
    }

    @Override
    public void onLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    /**
     * The flag is true when the presenter holds four or fewer lessons and is passed unchanged to
     * the adapter's loadMoreEnd.
     */
    @Override
    public void setLoadMoreEnd(boolean only4) {
        adapter.loadMoreEnd(only4);
    }

    @Override
    protected void onDestroy() {
        // Unhooks the scroll listener and the receiver so neither can reach the presenter after
        // destruction. The receiver is set to null only after it has been unregistered, because
        // unregistering needs the instance that was registered.
        super.onDestroy();
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrollListener);
        itemChildClickListener = null;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(courseInfoReceiver);
        courseInfoReceiver = null;
    }

    /**
     * An empty or missing class_id reloads from the stored class. Otherwise the presenter reloads
     * when next_volume is true, or clears star and lock flags on the matching lessons. Broadcasts
     * that arrive while mPresenter is null are ignored.
     */
    private BroadcastReceiver courseInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenrorex.educate.children.curriculum.CourseInfo".equals(intent.getAction())) {
                String classId = intent.getStringExtra("class_id");
                String nextClassId = intent.getStringExtra("next_class_id");
                boolean nextVolume = intent.getBooleanExtra("next_volume", false);
                if (mPresenter != null) {
                    if (TextUtils.isEmpty(classId))
                        mPresenter.loadFirstPage();
                    else
                        mPresenter.onCourseInfoChanged(classId, nextClassId, nextVolume);
                }
            }
        }
    };
}
