/*
 * Displays one teacher's profile: avatar, name with a gender icon, experience, eligible grade,
 * online schedule, collection count, impression tags and four star ratings. The collect, chat and
 * grade controls are routed to TeacherChatPresenter. Views and the impression adapter are bound in
 * setupActivityComponent, and the later callbacks rely on that. The presenter reports back through
 * onTeacherSelected, which redraws everything; onTeacherAdded, which redraws only impressions and
 * ratings; and onTeacherRemoved, which also sets the activity result. Impression tags sit in a
 * non-scrolling flexbox list whose height switches between one measured line and full content, and
 * the more button's tag records which state is current.
 */
package com.fenrorex.educate.message.chat;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.presenter.TeacherChatPresenter;
import com.fenrorex.educate.message.chat.contract.TeacherContract;
import com.fenrorex.educate.message.ui.CustomScrollFlexboxLayoutManager;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.activity.bigimage.ShowBigImageActivity;
import educate.dosmono.common.adapter.QuickMoreAdapter;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeacherDetailActivity extends IMVPActivity<TeacherChatPresenter> implements View.OnClickListener, TeacherContract.View2{
    private ImageView headView, collectButton, moreButton;
    private TextView nameView, onlineView, experienceView, timeView, collectionCountView, introduceView, gradedView, hintView;
    private RatingBar evaluateBar, wayBar, speedBar, voiceBar;
    private RecyclerView impressionList;

    /**
     * Filled by showImpressions with the space-separated impression words of the current teacher.
     */
    private QuickMoreAdapter impressionAdapter;
    /**
     * Tag backgrounds are cycled by item position so neighbouring tags differ in colour.
     */
    private int[] impressionBackgrounds = new int[]{
            R.drawable.teacher_layer_rect_blue, R.drawable.teacher_layer_rect_red, R.drawable.teacher_layer_rect_yellow
    };
    private Button classButton, gradeButton;
    private CustomScrollFlexboxLayoutManager layoutManager;
    /**
     * Pixel height of the impression list when collapsed. It starts at 60 and is replaced by the
     * measured height of one flex line once a multi-line list has been laid out.
     */
    private int collapsedHeight = 60;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.teacher_activity_teacher_detail;
    }

    @Override
    public int initTitleRes() {
        return R.string.teacher_detail_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter is created before any click listener is attached below, so every click
        // handler can use it.
        mPresenter = new TeacherChatPresenter(mContext, this);

        headView = findViewById(R.id.teacher_iv_head);
        nameView = findViewById(R.id.teacher_tv_name);

        experienceView = findViewById(R.id.teacher_tv_experience);
        // The formatted texts start with 0 and an empty string so they read sensibly until
        // onTeacherSelected overwrites them.
        experienceView.setText(getString(R.string.teacher_detail_experience, 0));

        timeView = findViewById(R.id.teacher_tv_time);
        timeView.setText(getString(R.string.teacher_detail_time, ""));

        collectionCountView = findViewById(R.id.teacher_tv_num);
        collectButton = findViewById(R.id.teacher_iv_collect);
        // The collect icon starts disabled; showCollectState enables it only for a teacher who is
        // already collected.
        collectButton.setEnabled(false);

        introduceView = findViewById(R.id.teacher_tv_introduce);
        onlineView = findViewById(R.id.teacher_tv_online);

        gradedView = findViewById(R.id.teacher_tv_graded);
        gradedView.setText(getString(R.string.teacher_detail_graded, 0));

        moreButton = findViewById(R.id.teacher_iv_more);

        evaluateBar = findViewById(R.id.teacher_ratingBar_evaluate);
        speedBar = findViewById(R.id.teacher_ratingBar_speed);
        wayBar = findViewById(R.id.teacher_ratingBar_way);
        voiceBar = findViewById(R.id.teacher_ratingBar_voice);

        gradeButton = findViewById(R.id.teacher_btn_grade);
        hintView = findViewById(R.id.teacher_tv_hint);
        classButton = findViewById(R.id.teacher_btn_class);

        impressionList = findViewById(R.id.teacher_recyclerView);
        layoutManager = new CustomScrollFlexboxLayoutManager(this);
        layoutManager.setFlexDirection(0);
        layoutManager.setAlignItems(4);
        layoutManager.setFlexWrap(1);
        // Scrolling is off, so the list's layout height alone decides how many tag lines are
        // visible, which is what toggleImpressionExpand relies on.
        layoutManager.setScrollEnabled(false);
        impressionList.setLayoutManager(layoutManager);
        impressionList.setAdapter(impressionAdapter = new QuickMoreAdapter<String>(mContext, R.layout.teacher_item_impression, null, null) {
            @Override
            public void convert(ViewHolder holder, String impression, int position) {
                // Backgrounds repeat every three tags: position 4 gives 4 % 3 = 1, the red
                // drawable.
                holder.setText3(R.id.teacher_tv_impression, impression).setBackgroundRes(R.id.teacher_tv_impression, impressionBackgrounds[position % impressionBackgrounds.length]);
            }
        });

        moreButton.setOnClickListener(this);
        classButton.setOnClickListener(this);
        gradeButton.setOnClickListener(this);
        // The collect tap is taken on the surrounding layout, not on the icon, so the whole area
        // responds.
        findViewById(R.id.teacher_rl_collect).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.teacher_rl_collect) {
            mPresenter.toggleCollection();
        } else if (id == R.id.teacher_iv_more) {
            // The tag holds the arrow icon currently shown. Up means expanded, so a click
            // collapses; down means collapsed, so a click expands. The cast needs the tag that
            // toggleImpressionExpand sets.
            toggleImpressionExpand(((int) moreButton.getTag()) == R.mipmap.teacher_ic_up);
        } else if (id == R.id.teacher_btn_class) {
            mPresenter.startChat();
        } else if (id == R.id.teacher_btn_grade) {
            mPresenter.openGrade();
        }
    }

    @Override
    public void onTeacherSelected(final TeacherEntity bean) {
        ImageLoaderUtil.displayCircleImage(mContext, bean.getHead(), headView);
        // Tapping the avatar opens the full-size image viewer with a one-item list holding the
        // avatar URL at position 0. On API 21 and later the bundle starts from a scene transition
        // bundle that names headView "sharedView".
        headView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherDetailActivity.this, ShowBigImageActivity.class);
                Bundle bundle;
                if (Build.VERSION.SDK_INT >= 21) {
                    bundle = ActivityOptions.makeSceneTransitionAnimation(TeacherDetailActivity.this, headView, "sharedView").toBundle();
                } else {
                    bundle = new Bundle();
                }
                ArrayList<String> list = new ArrayList<>();
                list.add(bean.getHead());
                bundle.putStringArrayList("EXTRA_PICES", list);
                bundle.putInt("EXTRA_POSITION", 0);
                intent.putExtras(bundle);
                TeacherDetailActivity.this.startActivity(intent);

            }
        });
        nameView.setText(TeacherHelper.getUserName(bean));

        Drawable sex = ContextCompat.getDrawable(this, TeacherHelper.isMan(bean) ? R.mipmap.icon_sex_male : R.mipmap.icon_sex_female);
        // setCompoundDrawables draws with the drawable's own bounds, and a freshly loaded drawable
        // has empty bounds, so the 10 by 13 dp size must be set first or the icon would not show.
        sex.setBounds(0, 0, DimenUtils.dp2px(this, 10.0F), DimenUtils.dp2px(this, 13.0F));
        nameView.setCompoundDrawables(null, null, sex, null);

        // The school age is cast to int to match the format argument used for experience.
        experienceView.setText(getString(R.string.teacher_detail_experience, (int) bean.getOfSchoolAge()));
        // A null or empty grade becomes an empty string, so the formatted text never shows "null".
        timeView.setText(getString(R.string.teacher_detail_time, TextUtils.isEmpty(bean.getEligibleGrade()) ? "" : bean.getEligibleGrade()));
        showCollectState(bean);
        introduceView.setText(TextUtils.isEmpty(bean.getIntro()) ? "" : bean.getIntro());
        showOnlineTime(bean.getOftenOnline());
        showImpressions(TeacherHelper.getImpression(bean));
        showRatings(bean);
    }

    @Override
    public void onTeacherAdded(TeacherEntity bean) {
        // Only impressions and ratings are redrawn here; the header, schedule and collection state
        // keep what onTeacherSelected drew.
        showImpressions(TeacherHelper.getImpression(bean));
        showRatings(bean);
    }

    @Override
    public void onTeacherRemoved(TeacherEntity bean) {
        Intent intent = new Intent();
        // The updated entity is returned under the key "TeacherEntity" with RESULT_OK, so the
        // launching screen can replace its copy.
        intent.putExtra(TeacherEntity.class.getSimpleName(), bean);
        setResult(RESULT_OK, intent);
        showCollectState(bean);
    }

    // Entries are separated by commas, each one in the form "<startDay>-<endDay> <time>".
    private void showOnlineTime(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            // For "1-5 18:00-20:00,6-6 09:00", the first entry has different start and end days
            // and becomes "<day1>~<day5> 18:00-20:00". The second has equal days and is appended
            // on the same line as "<day6> 09:00" followed by two spaces.
            StringBuilder timeBuilder = new StringBuilder();
            String[] itemDays = dateStr.split(",");
            if (itemDays != null) {
                for (String itemDay : itemDays) {
                    String[] dayRegion = itemDay.split(" ");
                    // Entries without exactly one space splitting days from time are skipped, as
                    // are day parts without exactly one dash.
                    if (dayRegion == null || dayRegion.length != 2) {
                        continue;
                    }
                    String[] days = dayRegion[0].split("-");
                    if (days == null || days.length != 2) {
                        continue;
                    }
                    try {
                        // A non-numeric day only logs and skips that entry; the remaining entries
                        // are still processed.
                        String start = NetworkUtil.getWeekdayName(mContext, Integer.parseInt(days[0]));
                        String end = NetworkUtil.getWeekdayName(mContext, Integer.parseInt(days[1]));
                        if (start.equals(end)) {
                            timeBuilder.append(start).append(" ").append(dayRegion[1]).append("  ");
                        } else {
                            // Only day ranges start a new line, and only when text already exists,
                            // so the first range never begins with a blank line.
                            if (timeBuilder.length() > 0) {
                                timeBuilder.append("\n");
                            }
                            timeBuilder.append(start).append("~").append(end).append(" ").append(dayRegion[1]);
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.i("showOnLineTime: " + e.toString());
                    }
                }
            } else {
                timeBuilder.append(dateStr);
            }
            // If every entry was skipped the view is cleared to empty; an empty input leaves the
            // previous text in place.
            onlineView.setText(timeBuilder.toString());
        }
    }

    private void showRatings(TeacherEntity bean) {
        evaluateBar.setRating(bean.getComprehensiveStar());
        speedBar.setRating(bean.getSpeedStar());
        wayBar.setRating(bean.getWayStar());
        voiceBar.setRating(bean.getVoiceStar());

        gradedView.setText(getString(R.string.teacher_detail_graded, bean.getAssessmentNumber()));
        // The grade button and its hint are shown or hidden together, both decided by
        // canAssessment.
        gradeButton.setVisibility(TeacherHelper.canAssessment(bean) ? View.VISIBLE : View.GONE);
        hintView.setVisibility(TeacherHelper.canAssessment(bean) ? View.VISIBLE : View.GONE);
    }

    private void showCollectState(TeacherEntity bean) {
        // The icon's enabled state mirrors whether the teacher is collected, and the count is
        // shown next to it.
        collectButton.setEnabled(TeacherHelper.isCollect(bean.getCollection()));
        collectionCountView.setText(bean.getCollectionCount() + "");
    }

    private void showImpressions(String impressions) {
        if (!TextUtils.isEmpty(impressions)) {
            // Tags are split on single spaces, so "kind patient" yields two tags.
            String[] impressList = impressions.split(" ");
            List<String> datas = Arrays.asList(impressList);
            if (datas != null && !datas.isEmpty()) {
                impressionList.setVisibility(View.VISIBLE);
                // The list is expanded to wrap content first, so all flex lines are laid out
                // before the listener below measures them.
                toggleImpressionExpand(false);
                impressionAdapter.setData(datas);

                impressionList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so each showImpressions
                        // call measures exactly once.
                        impressionList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int rvHeight = impressionList.getMeasuredHeight();
                        int lines = layoutManager.getFlexLines().size();
                        if (lines > 1) {
                            moreButton.setVisibility(View.VISIBLE);
                            // The collapsed height is the average line height: a 180 px list
                            // holding 3 lines gives 60 px, enough to show one line.
                            collapsedHeight = rvHeight / lines;
                            toggleImpressionExpand(true);
                        } else {
                            moreButton.setVisibility(View.GONE);
                        }
                    }
                });
                return;
            }
        }
        // An empty or missing impression string hides both the list and the expand button.
        moreButton.setVisibility(View.GONE);
        impressionList.setVisibility(View.GONE);
    }

    // Collapsed shows a single line of impressions; expanded wraps all of them.
    private void toggleImpressionExpand(boolean collapse) {
        ViewGroup.LayoutParams params = impressionList.getLayoutParams();
        params.height = collapse ? collapsedHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        moreButton.setImageResource(collapse ? R.mipmap.teacher_ic_down : R.mipmap.teacher_ic_up);
        // The tag mirrors the icon so onClick can tell which state is current without reading the
        // layout height.
        moreButton.setTag(collapse ? R.mipmap.teacher_ic_down : R.mipmap.teacher_ic_up);
        impressionList.setLayoutParams(params);
    }
}
