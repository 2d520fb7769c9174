/*
 * Shows a three-column grid of textbook volumes and lets the user switch to one, acting as the
 * view half of an MVP pair with VolumePresenter. The presenter is created in
 * setupActivityComponent and loads the pages. It pushes them back through showVolumes,
 * onDataChanged and the load-more callbacks, while grid taps and requests for more items are
 * forwarded to it. Each cell's enabled state depends on currentVolumeId, which showVolumes sets
 * before handing the list to the adapter.
 */
package com.fenrorex.educate.children.curriculum.activity.volume;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassVolumeBean;

import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * ################ 切换教材主界面 ################
 */
public class VolumeActivity extends CurriculumMVPActivity<VolumePresenter> implements VolumeContract.VolumeViewContract {

    private TextView nameView;
    private BaseQuickAdapter<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean, BaseViewHolder> volumeAdapter;

    /**
     * Volume id the server reports as current; cells with this tid are disabled, and while it is
     * empty every cell is disabled.
     */
    private String currentVolumeId;
    /**
     * Forwarded to the presenter, which requests the next page and answers with
     * onLoadMoreComplete, onLoadMoreEnd or onLoadMoreFail.
     */
    private final BaseQuickAdapter.OnLoadMoreListener loadMoreListener = new BaseQuickAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            mPresenter.loadMore();
        }
    };
    /**
     * pos is used as an index into the presenter's accumulated list, so the adapter must show that
     * same list in the same order.
     */
    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            mPresenter.selectVolume(pos);
        }
    };


    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_volume;
    }


    @Override
    public int initTitleRes() {
        return R.string.volume_title;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Override
    public void setupActivityComponent() {
        mPresenter = new VolumePresenter(mContext, this);

        nameView = findViewById(R.id.volume_tv_name);

        RecyclerView recyclerView = findViewById(R.id.volume_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        volumeAdapter = new BaseQuickAdapter<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean, BaseViewHolder>() {
            @Override
            protected int getLayoutResId() {
                return R.layout.curriculum_item_volume;
            }

            @Override
            protected void convert(BaseViewHolder viewHolder, ClassVolumeBean.BodyBean.VolumeListBean.DatasBean item) {
                convertVolume(viewHolder, item);
            }

        };
        recyclerView.setAdapter(volumeAdapter);
        volumeAdapter.setOnItemClickListener(itemClickListener);
        volumeAdapter.setLoadMoreEnable(true);
        volumeAdapter.setOnLoadMoreListener(loadMoreListener);
    }

    /**
     * 数据填充
     */
    protected void convertVolume(BaseViewHolder holder, ClassVolumeBean.BodyBean.VolumeListBean.DatasBean item) {
        // A cell is clickable only when the volume is unlocked (lockSign not 1), a current id is
        // known and its tid differs from it; with currentVolumeId "A", a cell whose tid is "A" is
        // disabled. Class language 3 picks the English icon, any other value the Chinese one.
        holder.setText(R.id.volume_tv_num, item.getName())
                .setVisible(R.id.volume_iv_bg, item.getLockSign() == 1)
                .setEnable(R.id.volume_tv_num, item.getLockSign() != 1 && !TextUtils.isEmpty(currentVolumeId) && !currentVolumeId.equals(item.getTid()))
                .setImageResource(R.id.volume_iv_class, (3 == item.getClassLanguage() ? R.mipmap.curriculum_ic_volume_en : R.mipmap.curriculum_ic_volume_zh));
    }

    @Override
    public void showVolumes(List<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean> volumes, String name, String currentTid) {
        // Stored before refreshData so the cells bound during the refresh compare against the new
        // current id.
        this.currentVolumeId = currentTid;
        nameView.setText(name);
        volumeAdapter.refreshData(volumes);
    }

    @Override
    public void onDataChanged() {
        // Later pages are appended by the presenter to the list it already passed to showVolumes,
        // so this only asks the adapter to redraw without handing it new data.
        volumeAdapter.notifyDataSetChanged();
    }


    /* --- 加载更多 start --- */
    @Override
    public void onLoadMoreComplete() {
        volumeAdapter.loadMoreComplete();
    }

    @Override
    public void onLoadMoreEnd() {
        volumeAdapter.loadMoreEnd();
    }

    @Override
    public void onLoadMoreFail() {
        volumeAdapter.loadMoreFail();
    }
    /* --- 加载更多 end --- */


    @Override
    public void finishWithResult() {
        // Only sets RESULT_OK; the presenter closes the screen afterwards through killMyself.
        setResult(Activity.RESULT_OK);
    }
}
