/*
 * Binds a list to one row layout and adds one footer row, which can be hidden, show a progress
 * indicator or show a text. getItemCount adds one slot and getItemViewType marks the last slot as
 * the footer; holders are built and filled according to that type. The footer's look follows
 * footState and is applied by updateFootView to the holder kept from the last footer bind. Normal
 * rows report clicks through the position stored in their tag.
 */
package educate.dosmono.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import educate.dosmono.common.R;

import java.util.List;

public abstract class QuickMoreAdapter<T> extends RecyclerView.Adapter {
    protected Context mContext;
    protected OnItemClickListener<T> mListener;
    protected LayoutInflater mInflater;
    protected final int mLayoutId;
    protected List<T> mData;

    /**
     * These are the footer display states read by updateFootView; footState starts out hidden.
     */
    private final int STATE_GONE = 0;// 0 gone
    private final int STATE_PROGRESSBAR = 1;// 1 progressbar
    private final int STATE_TEXTVIEW = 2;//2 textview
    private int footState = STATE_GONE;

    /**
     * 列表最后一项为 FOOT_VIEW，其余为 NORMAL_VIEW
     */
    private final int FOOT_VIEW = 1, NORMAL_VIEW = 0;

    /**
     * Holds the most recently bound footer holder. It stays null until the footer has been bound
     * once, and updateFootView dereferences it, so calling that method earlier throws
     * NullPointerException.
     */
    protected ViewButtonHolder footHolder;

    public QuickMoreAdapter(Context context, int layoutId, List<T> data,
                            OnItemClickListener<T> listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mLayoutId = layoutId;
        mListener = listener;
    }

    /**
     * Replaces only the list reference, so the adapter still has to be notified before the rows
     * change on screen.
     */
    public void setData(List<T> data) {
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer: 3 items give 4 rows and an empty list gives only the
        // footer. A null list gives no rows at all, not even the footer.
        return mData == null ? 0 : mData.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        // 用于存储item内部的各view
        private final SparseArray<View> views;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.views = new SparseArray<View>(8);
        }

        /**
         * 获取item内部的view
         *
         * @param viewId viewid
         * @param <T>    view
         * @return 返回值
         */
        @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
        public <T extends View> T getView(int viewId) {
            // findViewById runs only on the first request for an id, and later calls reuse the
            // stored view. The cast to the requested type is unchecked.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }

            return (T) view;
        }

        /**
         * 设置文字
         *
         * @param viewId view id
         * @param text   text
         * @return this
         */
        public ViewHolder setText3(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        /**
         * 设置view的背景
         *
         * @param viewId      view
         * @param backGroudId id
         * @return this
         */
        public ViewHolder setBackgroundRes(int viewId, int backGroudId) {
            View view = getView(viewId);
            view.setBackgroundResource(backGroudId);
            return this;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The footer holder is a different class and sets no click listener, so only data
                // rows reach this handler.
                int pos = (int) v.getTag();
                mListener.onItemClick(v, mData.get(pos), pos);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType produces only these two types; any other value would leave the holder
        // null.
        switch (viewType) {
            case NORMAL_VIEW:// 正常的列表
                viewHolder = new ViewHolder(mInflater.inflate(mLayoutId, parent, false));
                break;
            case FOOT_VIEW:// 显示加载更多 footview
                viewHolder = new ViewButtonHolder(mInflater.inflate(
                        R.layout.list_item_foot_view, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Normal rows are bound by the subclass and tagged with their position. The footer has no
        // item and never reads mData.
        if (holder instanceof QuickMoreAdapter.ViewHolder) {
            convert((QuickMoreAdapter<T>.ViewHolder) holder, mData.get(position),
                    position);
            holder.itemView.setTag(position);
        }
        if (holder instanceof QuickMoreAdapter.ViewButtonHolder) {
            footHolder = (ViewButtonHolder) holder;
            updateFootView();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items getItemCount is 4, so positions 0 to 2 are normal rows and position 3 is
        // the footer.
        if (position < getItemCount() - 1) {
            return NORMAL_VIEW;
        } else {
            return FOOT_VIEW;
        }
    }

    /**
     * 更新 footView
     */
    public void updateFootView() {
        // STATE_GONE hides the whole layout; each of the other two states shows the layout with
        // exactly one of the progress bar or the text inside it.
        switch (footState) {
            case STATE_GONE:
                footHolder.layout.setVisibility(View.GONE);
                break;
            case STATE_PROGRESSBAR:
                footHolder.layout.setVisibility(View.VISIBLE);
                footHolder.progressBar.setVisibility(View.VISIBLE);
                footHolder.text.setVisibility(View.GONE);
                break;
            case STATE_TEXTVIEW:
                footHolder.layout.setVisibility(View.VISIBLE);
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.text.setVisibility(View.VISIBLE);
                break;
        }
    }

    public class ViewButtonHolder extends RecyclerView.ViewHolder {
        LinearLayout layout, progressBar;
        TextView text;

        public ViewButtonHolder(View view) {
            super(view);
            // The three footer views are looked up once, when the holder is created.
            layout = view.findViewById(R.id.list_item_foot_view_layout);
            progressBar = view.findViewById(R.id.list_item_foot_view_progressbar);
            text = view.findViewById(R.id.list_item_foot_view_tv);
        }
    }

    public abstract void convert(QuickMoreAdapter<T>.ViewHolder holder, T item,
                                 int position);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
