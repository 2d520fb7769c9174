/*
 * Binds image message rows for view type 2. It parses ImageMessageBean, loads the image URL into
 * the bubble, and reflects the send state with the spinner and error icon. A tap calls loadImages
 * to gather every image URL in the conversation, then opens ShowBigImageActivity at the tapped
 * image's index. On Lollipop and later, the tapped view is used as a shared element in the
 * transition.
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

public class ImageMessageProvider extends ChatItemProvider {

    public ImageMessageProvider(List<ChatEntity> messages, IChatItemClickListener listener) {
        super(messages, listener);
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ChatEntity entity, final int position) {
        super.bindItem(holder, entity, position);
       ImageMessageBean msg= JSON.parseObject(entity.getContent(),ImageMessageBean.class);
        // If the content does not parse, the bubble, its listeners and the send-state views are
        // left untouched.
        if(msg!=null) {
            String uri = msg.getImageUrl();
            final BubbleImageView pics = holder.getView(R.id.bivPic);
            ImageLoaderUtil.displayImage(mContext, uri, pics);
            pics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // loadImages is asynchronous, so the activity starts only after the scan
                    // completes on the main thread. onFail is not overridden, so failures go to
                    // BaseDataCallback's own handling.
                    loadImages(entity.getMessageId(), new BaseDataCallback<SparseArray<ArrayList<String>>>() {
                        @Override
                        public void onSuccess(SparseArray<ArrayList<String>> data) {
                            openBigImage(data);
                        }

                        @Override
                        public void onFinish() {
                        }

                        private void openBigImage(SparseArray<ArrayList<String>> data) {
                            Intent intent = new Intent(v.getContext(), ShowBigImageActivity.class);
                            Bundle bundle;
                            // makeSceneTransitionAnimation needs API 21 and an Activity. The cast
                            // requires the bubble's context to be an Activity, and the transition
                            // name must match the shared element in the target screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bundle = ActivityOptions.makeSceneTransitionAnimation(
                                        (Activity) v.getContext(), v, "sharedView").toBundle();
                            } else {
                                bundle = new Bundle();
                            }
                            // loadImages stores exactly one entry, so index 0 holds the URL list
                            // and its key is the tapped image's index. For example, key 1 opens
                            // the viewer on the second image.
                            bundle.putStringArrayList("EXTRA_PICES", data.valueAt(0));
                            bundle.putInt("EXTRA_POSITION", data.keyAt(0));
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            });
            bindLongClick(pics, holder, entity, position);
            // In every state, the bubble's loading and progress indicators are turned off. Only
            // the spinner and error icon differ: SENDING shows the spinner, FAIL shows the error
            // icon with resend, and any other state shows neither.
            if (entity.getMessageState() == SendState.SENDING.getValue()) {
                holder.setVisible(R.id.ivError, false);
                holder.setVisible(R.id.pbSending, true);
                pics.setLoading(false);
                pics.setProgressVisible(false);
            } else if (entity
                    .getMessageState() == SendState.FAIL.getValue()) {
                holder.setVisible(R.id.ivError, true);
                holder.setVisible(R.id.pbSending, false);
                pics.setLoading(false);
                pics.setProgressVisible(false);
                bindResendClick(holder,entity,position);
            } else {
                holder.setVisible(R.id.pbSending, false);
                holder.setVisible(R.id.ivError, false);
                pics.setLoading(false);
                pics.setProgressVisible(false);
            }

        }
    }

}
