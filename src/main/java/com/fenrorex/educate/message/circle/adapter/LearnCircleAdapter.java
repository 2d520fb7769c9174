/*
 * Multi-type adapter for the learning-circle list. getViewType maps each post to a type by its
 * media, and registerItemProvider installs three providers. All three receive the same context,
 * mode, user, listener and data list, so they bind posts alike apart from their media.
 */
package com.fenrorex.educate.message.circle.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;

import educate.fenrorex.common.entity.UserEntity;

import java.util.List;

public class LearnCircleAdapter extends MultipleItemRvAdapter<LearnCircleResponse.LearnCiecleBean, BaseViewHolder> {


    private final int mode;
    private final UserEntity user;
    private final BaseLearnCircleProvider.ActionListener listener;
    private final Context context;
    private final List<LearnCircleResponse.LearnCiecleBean> beans;

    @Override
    protected int getViewType(LearnCircleResponse.LearnCiecleBean o) {
        return resolveViewType(o);
    }
    public LearnCircleAdapter(Context context,int mode, UserEntity user, BaseLearnCircleProvider.ActionListener listener,@Nullable List<LearnCircleResponse.LearnCiecleBean> data) {
        super(data);
        this.context = context;
        this.beans = data;
        this.user = user;
        this.mode = mode;
        this.listener = listener;
    }

    protected int resolveViewType(LearnCircleResponse.LearnCiecleBean item) {
        int type;
            // Videos take priority over pictures. A post with both is type 1, one with pictures
            // only is type 2, and one with neither (or with null lists) is type 3. These numbers
            // must match the providers' viewType values.
            if (item.getVideos() != null && item.getVideos().size() > 0) {
                type = 1;
            }
            else if (item.getPictures() != null && item.getPictures().size() > 0) {
                type = 2;
            }
            else {
                type = 3;
            }

        return type;
    }


    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ImageItemProvider(context,mode,user,listener,beans));
        mProviderDelegate.registerProvider(new VideoCircleAdapter(context,mode,user,listener,beans));
        mProviderDelegate.registerProvider(new TextItemProvider(context,mode,user,listener,beans));
    }

}
