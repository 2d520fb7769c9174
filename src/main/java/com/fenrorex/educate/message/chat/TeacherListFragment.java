/*
 * Lists teachers in a RecyclerView inside a refresh container, and bindTeacherItem draws each
 * row's avatar, online-state badge, rating, impression text and collect toggle.
 * TeacherListPresenter drives the data. initData asks it to refresh, the container's listener asks
 * it to refresh or load more, and it answers through showTeachers, refreshTeachers, showLoading2,
 * hideLoading2 and showEmpty. Row taps and collect taps go back to the presenter. Polling is
 * switched on and off from onResume, onPause and onHiddenChanged.
 */
package com.fenrorex.educate.message.chat;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.presenter.TeacherListPresenter;
import com.fenrorex.educate.message.chat.contract.TeacherListContract;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;

import educate.dosmono.common.activity.IMVPFragment;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

public class TeacherListFragment extends IMVPFragment<TeacherListPresenter> implements TeacherListContract.View2{
    private RecyclerView listView;
    private j refreshLayout;
    private BaseSingleAdapter<TeacherEntity> adapter;
    /**
     * Indexed by online state: 0 (green) for state 2, 1 (orange) for state 3, 2 (red) for state 4
     * and 3 (gray) for state 0.
     */
    private final int[] typeBackgrounds = new int[]{
            R.drawable.teacher_shape_type_green, R.drawable.teacher_shape_type_orange, R.drawable.teacher_shape_type_red, R.drawable.teacher_shape_type_gray
    };

    public static TeacherListFragment newInstance() {
        return new TeacherListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_teacher_list, container, false);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        listView = view.findViewById(R.id.teacher_recyclerView_t);
        refreshLayout = (j) view.findViewById(R.id.refreshLayout);
        refreshLayout.l(true);
        refreshLayout.j(true);
        // The b callback asks the presenter for the next page, and the a callback asks for a full
        // refresh.
        refreshLayout.b(new d() {
            @Override
            public void b(j refreshLayout) {
                mPresenter.loadMore();
            }

            @Override
            public void a(j refreshLayout) {
                mPresenter.refresh();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new LinearDivider(getContext(), LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
        adapter = new BaseSingleAdapter<TeacherEntity>(R.layout.teacher_item_teacher, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, TeacherEntity item) {
                bindTeacherItem(helper, item);
            }

            public void bindTeacherItem(BaseViewHolder helper, final TeacherEntity teacher) {
                ImageView headView = helper.getView(R.id.teacher_iv_head_t);
                ImageView genderView = helper.getView(R.id.teacher_iv_gender_t);

                // Offline avatars are drawn in grayscale by zeroing saturation. The filter is
                // cleared in the else branch because rows are recycled, and a gray filter left by
                // an earlier offline teacher would otherwise remain.
                if (!TeacherHelper.checkOnLine(teacher.getOnLineState())){
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    headView.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    headView.setColorFilter(null);
                }
                // Service accounts get a fixed icon instead of a loaded avatar and no gender mark.
                if (TeacherHelper.isService(teacher)) {
                    headView.setImageResource(R.mipmap.message_ic_service);
                    genderView.setVisibility(View.GONE);
                } else {
                    // The avatar loads with 6 dp rounded corners at 48 by 48 dp.
                    ImageLoaderUtil.displayRoundedCornersImage(mContext, teacher.getHead(), headView, DimenUtils.dp2px(mContext, 6.0F), 0, DimenUtils.dp2px(mContext, 48.0F), DimenUtils.dp2px(mContext, 48.0F));
                    genderView.setVisibility(View.VISIBLE);
                    // Gender is shown through the enabled state: enabled for a male teacher,
                    // disabled otherwise.
                    genderView.setEnabled(TeacherHelper.isMan(teacher));
                }
                helper.setText(R.id.teacher_tv_name_t, TeacherHelper.getUserName(teacher))
                        .setText(R.id.teacher_tv_impress_t, TeacherHelper.getImpression(teacher));

                RelativeLayout collectionWrapper = helper.getView(R.id.teacher_rl_like_t);

                // Only non-service rows can be collected. Service rows use INVISIBLE so the area
                // keeps its space, and they drop the listener so a recycled row cannot act on the
                // previous teacher.
                if (!TeacherHelper.isService(teacher)) {
                    collectionWrapper.setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.teacher_iv_like_t, TeacherHelper.isCollect(teacher.getCollection()) ? R.mipmap.ic_collection : R.mipmap.ic_uncollection);
                    collectionWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPresenter != null) {
                                // The request asks for the opposite of the teacher's current
                                // collected state.
                                mPresenter.updateCollection(teacher.getMonoId(), !TeacherHelper.isCollect(teacher.getCollection()));
                            }
                        }
                    });

                } else {
                    collectionWrapper.setVisibility(View.INVISIBLE);
                    collectionWrapper.setOnClickListener(null);
                }

                // A positive score shows a bar whose star count equals the score and is fully
                // filled, so 3 draws three full stars. A score of 0 or less hides the bar.
                if (teacher.getComprehensiveStar() > 0) {
                    helper.getView(R.id.teacher_ratingBar_t).setVisibility(View.VISIBLE);
                    ((RatingBar) helper.getView(R.id.teacher_ratingBar_t)).setNumStars(teacher.getComprehensiveStar());
                    ((RatingBar) helper.getView(R.id.teacher_ratingBar_t)).setRating(teacher.getComprehensiveStar());
                } else {
                    helper.setGone(R.id.teacher_ratingBar_t, false);
                }
                // The state badge is hidden for service accounts and for states other than 0, 2, 3
                // and 4; each listed state gets its own text and background.
                if (TeacherHelper.isService(teacher)) {
                    helper.setGone(R.id.teacher_tv_type_t, false);
                } else {
                    if (teacher.getOnLineState() == 0) {
                        helper.setGone(R.id.teacher_tv_type_t, true)
                                .setText(R.id.teacher_tv_type_t, R.string.teacher_type_offline)
                                .setBackgroundRes(R.id.teacher_tv_type_t, typeBackgrounds[3]);
                    } else if (2 == teacher.getOnLineState()) {
                        helper.setGone(R.id.teacher_tv_type_t, true)
                                .setText(R.id.teacher_tv_type_t, R.string.teacher_type_leisure)
                                .setBackgroundRes(R.id.teacher_tv_type_t, typeBackgrounds[0]);
                    } else if (3 == teacher.getOnLineState()) {
                        helper.setGone(R.id.teacher_tv_type_t, true)
                                .setText(R.id.teacher_tv_type_t, R.string.teacher_type_busy)
                                .setBackgroundRes(R.id.teacher_tv_type_t, typeBackgrounds[1]);
                    } else if (4 == teacher.getOnLineState()) {
                        helper.setGone(R.id.teacher_tv_type_t, true)
                                .setText(R.id.teacher_tv_type_t, R.string.teacher_type_busyness)
                                .setBackgroundRes(R.id.teacher_tv_type_t, typeBackgrounds[2]);
                    } else {
                        helper.setGone(R.id.teacher_tv_type_t, false);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        // The empty view is shown whenever the adapter holds no teachers.
        adapter.setEmptyView(getEmptyView("未查询到外教", -1, true));
        // A row tap passes the entity at that adapter position to the presenter to open the
        // teacher.
        adapter.setOnItemClickListener((adapter, view1, position) -> mPresenter.openTeacher(((TeacherEntity) adapter.getData().get(position))));
    }

    @Override
    public void setupFragmentComponent() {
        mPresenter = new TeacherListPresenter(mContext, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The first page is requested as soon as data initialisation runs.
        mPresenter.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops polling and showing it starts polling again.
        mPresenter.togglePolling(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts polling only if the fragment is not hidden; onPause below always stops
        // it.
        mPresenter.togglePolling(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.togglePolling(false);
    }

    @Override
    public void showTeachers(List<TeacherEntity> list) {
        refreshLayout.h(true);
        refreshLayout.n();
        // The list passed in replaces all adapter data.
        adapter.setNewData(list);
    }

    @Override
    public void refreshTeachers(int start, int end, List<TeacherEntity> list) {
        // Redraws the inclusive range whatever the argument order: start 5 and end 2 give position
        // 2 and count 4, covering rows 2 through 5.
        adapter.notifyItemRangeChanged(Math.min(start, end), Math.abs(start - end) + 1);
    }

    @Override
    public void showLoading2() {
        // Every row is redrawn, not only the changed ones.
        adapter.notifyDataSetChanged();
        refreshLayout.n();
    }

    @Override
    public void hideLoading2() {
        refreshLayout.h(true);
        refreshLayout.n();
    }

    @Override
    public void showEmpty() {
        refreshLayout.m();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter and refresh layout can still be null if this is called before the views
        // are created, so nothing happens until both exist.
        if (isVisibleToUser && mPresenter != null && refreshLayout != null) {
            refreshLayout.j();
        }
    }
}
