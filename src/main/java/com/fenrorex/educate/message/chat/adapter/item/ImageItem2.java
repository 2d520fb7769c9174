/*
 * Binds image-message rows. The image URL from the decoded content is loaded into a bubble view,
 * and a tap fetches the message's image list and opens the full-screen viewer. A long press goes
 * to the shared long-click handler, and the send state toggles the progress and error markers. The
 * viewer gets the picture list and the start index from the first entry of the sparse array that
 * the inherited loadImages returns.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.ImageMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;
import com.fenrorex.educate.message.ui.BubbleImageView;

import educate.dosmono.common.activity.bigimage.ShowBigImageActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageItem2 extends ChatItemProvider {

    @Override
    public void convert(BaseViewHolder helper, Object data,int position) {
        bindItem(helper, (ChatEntity) data,position);
    }

    public ImageItem2(List<ChatEntity> data, IChatItemClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ChatEntity item, final int position) {
        super.bindItem(holder, item,position);
        ImageMessageBean mImageMessageBean = JSON.parseObject(item.getContent(), ImageMessageBean.class);
        // Without a decoded bean, none of the image, click handlers or markers are bound for this
        // row.
        if (mImageMessageBean == null) return;
        String path = mImageMessageBean.getImageUrl();

        BubbleImageView content = holder.getView(R.id.bivPic);
        ImageLoaderUtil.displayImage(mContext,path,content);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadImages is keyed by the message id. onSuccess casts its result to a sparse
                // array whose key is the start position and whose value is the list of image
                // paths.
                loadImages(item.getMessageId(), new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        SparseArray<ArrayList<String>> picsAndPos= (SparseArray<ArrayList<String>>) o;
                        openBigImage(picsAndPos);

                    }
                    @Override
                    public void onFinish() {
                    }
                    // Only the first entry of the array is read, so it must hold at least one. On
                    // API 21 and above, the bundle comes from a scene transition that casts the
                    // view's context to Activity and names the shared element "sharedView"; below
                    // that, a plain bundle is used. Both carry the list under EXTRA_PICES and the
                    // index under EXTRA_POSITION.
                    public void openBigImage(SparseArray<ArrayList<String>> picsAndPos) {
                        Intent intent = new Intent(v.getContext(), ShowBigImageActivity.class);
                        Bundle bundle = null;
                        if(Build.VERSION.SDK_INT >= 21) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) v.getContext(), v, "sharedView");
                            bundle = options.toBundle();
                        }else{
                            bundle = new Bundle();
                        }
                        bundle.putStringArrayList("EXTRA_PICES", picsAndPos.valueAt(0));
                        bundle.putInt("EXTRA_POSITION", picsAndPos.keyAt(0));

                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        });

        bindLongClick(content,holder,item,position);

        // Unlike the audio rows, these markers do not check the sender. The bubble's loading state
        // and progress are switched off in every branch.
        if (item.getMessageState() == SendState.SENDING.getValue()) {
            holder.setVisible(R.id.ivError, false);
            holder.setVisible(R.id.pbSending, true);
            content.setLoading(false);
            content.setProgressVisible(false);
        } else if (item.getMessageState() == SendState.FAIL.getValue()) {
            holder.setVisible(R.id.ivError, true);
            holder.setVisible(R.id.pbSending, false);
            content.setLoading(false);
            content.setProgressVisible(false);
            bindResendClick(holder, item, position);
        } else {
            holder.setVisible(R.id.pbSending, false);
            holder.setVisible(R.id.ivError, false);
            content.setLoading(false);
            content.setProgressVisible(false);
        }
    }
}
