/*
 * Lets a user rate a session on three rating bars, pick impression tags from a wrapping chip list,
 * and return the graded result to the caller. The presenter is created before the views are set
 * up, because the submit button hands the bar values and the picked tag ids to it. Tapping a chip
 * toggles its id in a shared selection list, and that list decides each chip's enabled state when
 * the chip is rebound. The presenter then calls back, either to show or hide the impression
 * section or to deliver the result that closes the screen.
 */
package com.fenrorex.educate.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.entity.GradeBean;
import com.google.android.flexbox.FlexboxLayoutManager;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeActivity extends IMVPActivity<GradePresenter> implements GradeContract.GradeContractView
        , BaseQuickAdapter.OnItemClickListener {

    /**
     * Replaced in initViews by a fixed-size list built from the string array resource, so it
     * cannot be added to or removed from afterwards.
     */
    private List<String> impressions = new ArrayList<>();//印象
    /**
     * Holds the 1-based chip positions as strings, so tapping the first chip stores "1"; the
     * toggle keeps each entry unique.
     */
    private List<String> selectedIds = new ArrayList<>();//id
    //评分
    private RatingBar speedBar, wayBar, voiceBar;
    //印象视图
    private TextView impressionView;
    private RecyclerView impressionList;
    //适配
    private BaseQuickAdapter<String, BaseViewHolder> impressionAdapter;

    /**
     * @param activity    环境
     * @param id          编号
     * @param type        类型
     * @param requestCode 请求码
     */
    public static void startForResult(Activity activity, String id, int type
            , int requestCode) {
        // The id and type travel as the extras "params_id" and "params_type"; the caller gets the
        // result back through onActivityResult with the same requestCode.
        Intent intent = new Intent(activity, GradeActivity.class);
        intent.putExtra("params_id", id);
        intent.putExtra("params_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.teacher_activity_grade;
    }

    @Override
    public int initTitleRes() {
        return R.string.teacher_grade;
    }

    @Override
    public void setupActivityComponent() {
        // Must run before initViews, since the submit click handler set up there calls mPresenter.
        mPresenter = new GradePresenter(mContext, this);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        impressions = Arrays.asList(getResources().getStringArray(R.array.teacher_impression));

        speedBar = findViewById(R.id.teacher_ratingBar_speed);
        wayBar = findViewById(R.id.teacher_ratingBar_way);
        voiceBar = findViewById(R.id.teacher_ratingBar_voice);
        impressionView = findViewById(R.id.teacher_tv_impression);
        impressionList = findViewById(R.id.teacher_recyclerView);

        impressionView.setVisibility(View.VISIBLE);
        impressionList.setVisibility(View.VISIBLE);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(0);
        layoutManager.setFlexWrap(1);
        layoutManager.setAlignItems(4);
        impressionList.setLayoutManager(layoutManager);
        impressionAdapter = new BaseQuickAdapter<String, BaseViewHolder>(impressions) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                bindItem(helper, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.teacher_item_grade;
            }

            protected void bindItem(BaseViewHolder helper, String item) {
                int position = helper.getLayoutPosition();
                // A chip whose 1-based position is in selectedIds is bound with enabled false; for
                // example, position 2 is disabled once "3" has been picked.
                boolean enable = !selectedIds.contains("" + (position + 1));
                helper.setEnable(R.id.teacher_tv_grade, enable).setText(R.id.teacher_tv_grade, item);
            }
        };
        impressionList.setAdapter(impressionAdapter);
        impressionAdapter.setOnItemClickListener(this);

        findViewById(R.id.teacher_btn_grade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int speed = speedBar.getProgress();
                int way = wayBar.getProgress();
                int voice = voiceBar.getProgress();
                // The values go out in the order speed, voice, way, which differs from the order
                // the bars are read.
                mPresenter.submitGrade(speed, voice, way, selectedIds);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Toggles the chip: position 0 adds "1" on the first tap and removes it on the second.
        // Only that row is rebound, which refreshes its enabled state.
        if (selectedIds.contains("" + (position + 1)))
            selectedIds.remove("" + (position + 1));
        else
            selectedIds.add("" + (position + 1));
        impressionAdapter.notifyItemChanged(position);
    }

    @Override
    public void setGradeEnabled(boolean result) {
        // Both the impression label and the list are shown when result is true and hidden when it
        // is false.
        impressionList.setVisibility(!result ? View.GONE : View.VISIBLE);
        impressionView.setVisibility(result ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGradeResult(GradeBean.BodyBean bean) {
        Intent intent = new Intent();
        // The result bean is stored under its simple class name, "BodyBean", so the caller must
        // read the extra with that key.
        intent.putExtra(GradeBean.BodyBean.class.getSimpleName(), bean);
        setResult(RESULT_OK, intent);
        killMyself();
    }
}
