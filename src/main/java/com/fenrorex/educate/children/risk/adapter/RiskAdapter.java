/*
 * Backs a chat list in which row 0 is always a robot-avatar head row and every message added later
 * is inserted at index 1, just below the head. The view types are 0 for the head, 1 for left
 * bubbles and 2 for right bubbles. Clicking a bubble records the selected and previous positions,
 * sets the shared animating flag and reports the row's file to the listener, but it does not
 * redraw anything. The caller then uses refreshSelection to redraw rows, or clearSelection to
 * reset them. On rebind, the selected bubble plays its icon animation and the head shows a GIF
 * while animating is set.
 */
package com.fenrorex.educate.children.risk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrorex.educate.children.risk.R;
import com.fenrorex.educate.children.risk.entity.RiskEntity;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.TailIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 聊天页面适配器
 */

public class RiskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor puts the head row at index 0, and addItem keeps it there, so message rows
     * start at index 1.
     */
    private List<RiskEntity> items;
    private Context context;
    private String headUrl;
    private ItemClickListener itemClickListener;
    //气泡最大宽度
    private final int bubbleMaxWidth;
    /**
     * Holds the adapter position of the bubble whose icon animates, or -1 for none.
     * previousPosition keeps the bubble clicked before it, so that row can be redrawn and its
     * animation stopped.
     */
    private int selectedPosition;
    private int previousPosition;
    /**
     * Controls whether the head shows a GIF. A click sets it to true from a left bubble and false
     * from a right one, setAnimating sets it directly, and clearSelection resets it.
     */
    private boolean animating;

    public RiskAdapter(Context context, String headUrl, ItemClickListener listener) {
        items = new ArrayList<>();
        selectedPosition = previousPosition = -1;
        animating = false;
        this.context = context;
        this.headUrl = headUrl;
        this.itemClickListener = listener;
        bubbleMaxWidth = DimenUtils.dp2px(context, 200.0F);
        // 首项为机器人头像
        items.add(new RiskEntity(0, null, null));
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here picks the holder in onCreateViewHolder: 0 gives the head, 1 a
        // left bubble, 2 a right bubble.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new HeadViewHolder(inflater.inflate(R.layout.risk_item_chat_head, parent, false));
        } else if (viewType == 1) {
            return new LeftViewHolder(inflater.inflate(R.layout.risk_item_chat_left, parent, false));
        } else if (viewType == 2) {
            return new RightViewHolder(inflater.inflate(R.layout.risk_item_chat_right, parent, false));
        } else {
            // Any other type value yields null.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is looked up by the position argument, not by layout position.
        final RiskEntity item = items.get(position);
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder vh = (HeadViewHolder) holder;
            //机器人头像默认值
            int resId = R.drawable.risk_gif_nor;
            // A non-zero emotion is used directly as the drawable resource id; 0 keeps the default
            // image.
            if (item.getEmotion() != 0) {
                resId = item.getEmotion();
            }
            if (animating) {
                ImageLoaderUtil.displayGifImage(context, resId, vh.headView);
            } else {
                ImageLoaderUtil.displayImage(context, resId, vh.headView);
            }
        } else if (holder instanceof LeftViewHolder) {
            LeftViewHolder vh = (LeftViewHolder) holder;
            bindTextItem(vh.contentView, item, true, vh);
        } else if (holder instanceof RightViewHolder) {
            RightViewHolder vh = (RightViewHolder) holder;
            ImageLoaderUtil.displayCircleImage(context, headUrl, vh.headView);
            bindTextItem(vh.contentView, item, false, vh);
        }
    }

    /**
     * The animating parameter only records the bubble's side (true for left); it reaches the
     * adapter field only when the bubble is clicked.
     */
    private void bindTextItem(TailIconTextView contentView, final RiskEntity item, final boolean animating,
                              final RecyclerView.ViewHolder holder) {
        Drawable play = ContextCompat.getDrawable(context, R.drawable.risk_anim_play);
        contentView.setIconText(item.getText(), play);
        // Rebinding after notifyItemChanged is what starts or stops the animation, so a recycled
        // holder that last showed the selected row is stopped here.
        if (selectedPosition == holder.getAdapterPosition()) {
            contentView.startFrameAnimation();
        } else {
            contentView.stopFrameAnimation();
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state changes here; nothing is notified, so refreshSelection must follow
                // before any bubble or the head redraws.
                RiskAdapter.this.animating = animating;
                previousPosition = selectedPosition;
                selectedPosition = holder.getLayoutPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getLayoutPosition(), item.getFile());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void addItem(RiskEntity item) {
        // With only the head present, an append also lands at index 1, so both branches insert at
        // 1.
        if (items.size() > 1) {
            items.add(1, item);
        } else {
            items.add(item);
        }
        // Shifts the stored positions so they keep pointing at the same messages. For example,
        // with rows [head, A, B] and B selected at 2, adding C gives [head, C, A, B] and the
        // selection moves to 3.
        if (selectedPosition >= 1) {
            selectedPosition++;
        }
        if (previousPosition >= 1) {
            previousPosition++;
        }
        notifyItemInserted(1);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Redraws the head, then the previous and current selection.
     */
    public void refreshSelection() {
        // Row 0 is redrawn so the head switches between GIF and still image to match animating.
        notifyItemChanged(0);
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void clearSelection() {
        if (animating) {
            animating = false;
            notifyItemChanged(0);
        }
        // Each position is reset before it is notified, so the rebind sees -1 and stops that
        // bubble's animation.
        if (selectedPosition != -1) {
            int temp = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(temp);
        }
        if (previousPosition != -1) {
            int temp = previousPosition;
            previousPosition = -1;
            notifyItemChanged(temp);
        }
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private final ImageView headView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.risk_chat_head);
        }
    }

    private static class LeftViewHolder extends RecyclerView.ViewHolder {
        private final TailIconTextView contentView;

        public LeftViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.risk_left_content);
        }
    }

    private static class RightViewHolder extends RecyclerView.ViewHolder {
        private final ImageView headView;
        private final TailIconTextView contentView;

        public RightViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.risk_right_head);
            contentView = itemView.findViewById(R.id.risk_right_content);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, String fileName);
    }
}
