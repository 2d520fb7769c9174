/*
 * Binds each GroupBean to a list cell, showing its name and loading its image from its URL. The
 * cell width is computed once in the constructor from the screen width and set on every bound
 * cell, so all cells share that width whatever the layout file says.
 */
package com.fenrorex.educate.children.main.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.bean.GroupBean;

import educate.dosmono.common.util.ImageLoaderUtil;
import educate.fenrorex.common.util.DimenUtils;

import java.util.List;

public class MonoGroupAdapter extends BaseQuickAdapter<GroupBean, BaseViewHolder> {

    private final int itemWidth;
    private final int itemHeight;
    private Context context;

    public MonoGroupAdapter(Context context, @Nullable List<GroupBean> data) {
        super(R.layout.main_item_mono_layout, data);
        this.context = context;
        // three items per row, minus 20dp of horizontal spacing
        itemWidth = (DimenUtils.getScreenWidth(context) - DimenUtils.dp2px(context, 20)) / 3;
        itemHeight = DimenUtils.dp2px(context, 85);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupBean item) {
        bindGroup(helper, item);
    }

    protected void bindGroup(BaseViewHolder helper, GroupBean item) {
        View layoutRl = helper.getView(R.id.rl_group);
        // The same params object is overwritten on every bind, so a recycled view always gets the
        // fixed width back; only the width is changed and the height stays as the layout sets it.
        ViewGroup.LayoutParams lp = layoutRl.getLayoutParams();
        lp.width = itemWidth;
        layoutRl.setLayoutParams(lp);

        helper.setText(R.id.tv_group_text, item.getName());
        ImageLoaderUtil.displayImage(context, item.getUrl(), (ImageView) helper.getView(R.id.iv_group_image));
    }
}
