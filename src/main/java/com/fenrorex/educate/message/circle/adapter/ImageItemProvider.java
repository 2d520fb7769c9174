/*
 * Binds posts that have pictures (view type 2, layout item_lc_image). After the shared header and
 * review binding, it fills a three-column grid with the post's picture URLs. Tapping a picture
 * opens ShowBigImageActivity with the whole picture list, the tapped index and a dot flag, using a
 * shared-element transition where the platform supports it.
 */
package com.fenrorex.educate.message.circle.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;

import educate.dosmono.common.activity.bigimage.ShowBigImageActivity;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

public class ImageItemProvider extends BaseLearnCircleProvider {

    public ImageItemProvider(Context context,int mode, UserEntity user, ActionListener listener, List<LearnCircleResponse.LearnCiecleBean> beans) {
        super(context,mode, user, listener, beans);
    }

    @Override
    public int viewType() {
        // Must equal the 2 that LearnCircleAdapter.resolveViewType returns for posts with pictures
        // but no videos.
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_lc_image;
    }

    @Override
    public void bindItem(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item, int position) {
        // The shared header, praise and review parts are bound first, then the image grid.
        super.bindItem(holder, item, position);
       RecyclerView rcv_images =  holder.getView(R.id.rcv_lc_images);

        GridLayoutManager manager = new GridLayoutManager(context,3);
        rcv_images.setLayoutManager(manager);
        rcv_images.setAdapter(new BaseSingleAdapter(R.layout.item_lc_image_item,item.getPictures()) {

            public void convertCallback(BaseViewHolder holder, Object o) {
                 bindPicture(holder, (String) o);
            }

            public void bindPicture(BaseViewHolder holder, String url) {
                ImageView iv_image =  holder.getView(R.id.item_lc_image);
                // This is the picture's index within item.getPictures() at bind time; the click
                // listener captures it and sends it as EXTRA_POSITION.
                int currentPos = holder.getAdapterPosition();
                ImageLoaderUtil.displayRoundedCornersImage(mContext, url, iv_image,10, 0,104,104);
                iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),ShowBigImageActivity.class);
                        Bundle bundle;
                        // Scene transitions need API 21 or later, and the tapped view is shared
                        // under the name sharedView. On older versions a plain Bundle carries the
                        // same extras. Either way, the view's context must be an Activity for the
                        // cast and startActivity to work.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) v.getContext(), v, "sharedView")
                                    .toBundle();
                        } else {
                            bundle = new Bundle();
                        }
                        bundle.putStringArrayList("EXTRA_PICES",item.getPictures());
                        bundle.putInt("EXTRA_POSITION",currentPos);
                        bundle.putBoolean("EXTRA_SHOW_DOT",true);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    }
                });

            }
        });
    }
}
