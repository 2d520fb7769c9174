/*
 * Binds posts with neither videos nor pictures (view type 3, layout item_lc_text). Its binding
 * adds nothing to the shared header, praise and review binding in BaseLearnCircleProvider.
 */
package com.fenrorex.educate.message.circle.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;

import educate.fenrorex.common.entity.UserEntity;

import java.util.List;

public class TextItemProvider extends BaseLearnCircleProvider {

    public TextItemProvider(Context context,int mode, UserEntity user, ActionListener listener, List<LearnCircleResponse.LearnCiecleBean> beans) {
        super(context,mode, user, listener, beans);
    }

    @Override
    public int viewType() {
        // Must equal the 3 that LearnCircleAdapter.resolveViewType returns for posts with no
        // videos and no pictures.
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.item_lc_text;
    }

    @Override
    public void bindItem(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item, int position) {
        super.bindItem(holder, item, position);
    }
}
