/*
 * Binds a learn-circle entry to the video row layout. The shared base provider fills in the common
 * fields, then the first picture URL is loaded into the cover image and that image is registered
 * for clicks. The provider reports view type 1 and its own layout, so the list can choose this
 * binding for video entries.
 */
package com.fenrorex.educate.message.circle.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;

import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

/**
 * 功能说明：视频 item Adapter
 */

public class VideoCircleAdapter extends BaseLearnCircleProvider {


    public VideoCircleAdapter(Context context,int mode, UserEntity entity, ActionListener actionListener, List<LearnCircleResponse.LearnCiecleBean> beans) {
        super(context,mode,entity,actionListener,beans);
    }

    @Override
    public int viewType() {
        // The list uses this value to pick this provider and its layout for an entry.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_lc_video;
    }

    @Override
    public void bindItem(BaseViewHolder helper, LearnCircleResponse.LearnCiecleBean item, int position) {
        super.bindItem(helper,item,position);
        ImageView itemImg = helper.getView(R.id.iv_lc_first_img);
        // An entry with a null or empty picture list passes the empty string to the image loader.
        String imgUrl = "";
        if (item.getPictures() != null && item.getPictures().size() != 0){
            imgUrl = item.getPictures().get(0);
        }
        ImageLoaderUtil.displayImage(context,imgUrl,itemImg);
        // Registers the cover with the holder's child-click handling, so taps on it are reported
        // apart from taps on the row.
        helper.addOnClickListener(R.id.iv_lc_first_img);
    }

    public void convert(BaseViewHolder helper, LearnCircleResponse.LearnCiecleBean data, int position) {
        bindItem(helper,data,position);

    }
}
