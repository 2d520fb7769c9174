/*
 * Binds dialogue lines into a chat-style list: view type 0 uses the left layout, and type 1 uses
 * the right layout with the user's head image. Each bound row compares its position with
 * playingPosition to start or stop its icon's frame animation. setPlayingPosition rebinds the old
 * and new rows so that only the playing line animates. The last row's text gets a stronger orange
 * than the others.
 */
package com.fenrorex.educate.children.curriculum.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassDialogueBean;

import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.TailIconTextView;
import educate.dosmono.common.widget.recyclerview.BaseMultiItemQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

/**
 * ################ 对话列表适配器 ################
 */
public class DialogueAdapter extends BaseMultiItemQuickAdapter{

    private Context context;
    /**
     * Row whose audio is playing; -1 means none.
     */
    private int playingPosition = -1;
    private String headUrl;

    public DialogueAdapter(Context context, String headUrl){
        super();

        this.context = context;
        this.headUrl = headUrl;

        addItemType(0, R.layout.curriculum_item_dialogue_left);
        addItemType(1, R.layout.curriculum_item_dialogue_right);
    }


    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Items must be ClassDialogueBean, or the cast throws ClassCastException.
        convertItem(holder, (ClassDialogueBean)item);
    }

    protected void convertItem(BaseViewHolder holder, ClassDialogueBean item){

        int position = holder.getLayoutPosition();

        switch (holder.getItemViewType()) {
            case 0:{

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.curriculum_anim_play);
                TailIconTextView leftTextView = holder.getView(R.id.dialogue_left_text);
                leftTextView.setIconText(item.getElement(), drawable);
                if (playingPosition == position) {
                    leftTextView.startFrameAnimation();
                } else {
                    leftTextView.stopFrameAnimation();
                }

                // With 5 items, only position 4 gets app_orange_text and the rest get
                // app_orange_sub; the text view is also registered as a clickable child.
                holder.setTextColor(
                        R.id.dialogue_left_text,
                        ContextCompat.getColor(context, (position == getItemCount() - 1 ? R.color.app_orange_text : R.color.app_orange_sub)))
                        .addOnClickListener(R.id.dialogue_left_text);
                }
                break;
            case 1:{

                // Rows without audio show text only, so they get no play icon and no animation.
                if (TextUtils.isEmpty(item.getAudio())){
                    // 没有音频，只显示字
                    holder.setText(R.id.dialogue_right_text, item.getElement());

                }else{
                    // 有音频，显示播放图标
                    TailIconTextView rightTextView = holder.getView(R.id.dialogue_right_text);
                    // passType -1 keeps the plain play icon, 0 picks the green one and any other
                    // value the red one.
                    Drawable rightDrawable = ContextCompat.getDrawable(context, item.getPassType() == -1 ? R.drawable.curriculum_anim_play : (item.getPassType() == 0 ? R.drawable.curriculum_anim_play_green : R.drawable.curriculum_anim_play_red));
                    rightTextView.setIconText(item.getElement(), rightDrawable);

                    if (playingPosition == position) {
                        rightTextView.startFrameAnimation();
                    } else {
                        rightTextView.stopFrameAnimation();
                    }
                }

                holder.setTextColor(
                        R.id.dialogue_right_text,
                        ContextCompat.getColor(context, (position == getItemCount() - 1 ? R.color.app_orange_text : R.color.app_orange_sub)))
                        .addOnClickListener(R.id.dialogue_right_text);

                // Only right rows show the head image, loaded as a circle from headUrl.
                ImageLoaderUtil.displayCircleImage(context, headUrl, (ImageView)holder.getView(R.id.dialogue_right_head));
            }
            break;
        }
    }


    /**
     * 开始播放
     */
    public void setPlayingPosition(int position) {
        // Moving from 2 to 5 rebinds row 2, which stops its animation, and row 5, which starts it;
        // passing -1 only rebinds the old row.
        int old = playingPosition;
        playingPosition = position;
        // 先将之前的停止
        notifyItemChanged(old);
        // 启动新的播放
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition);
        }
    }
}
