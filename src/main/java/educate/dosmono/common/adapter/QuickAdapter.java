/*
 * Binds a list to one inflated row layout and reports row clicks with the row's item and position.
 * onBindViewHolder passes each holder to the subclass's convert and then stores the position as
 * the row view's tag. The holder's click handler reads that tag back to look up the item in mData.
 */
package educate.dosmono.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class QuickAdapter<T> extends RecyclerView.Adapter {
    protected Context mContext;
    protected OnItemClickListener<T> mListener;
    protected LayoutInflater mInflater;
    protected List<T> mData;
    protected final int mLayoutId;

    public QuickAdapter(Context context, int layoutId, List<T> data,
                        OnItemClickListener<T> listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mLayoutId = layoutId;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created until a list is supplied.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Each holder registers itself as its row view's click listener, so a tap anywhere on the row
     * reaches onClick.
     */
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
            // Checks the per-holder cache first and calls findViewById only on a miss. The cast is
            // unchecked, so asking for the wrong view type fails at the caller with
            // ClassCastException.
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
        public ViewHolder setText2(int viewId, String text) {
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
                // The tag is the position written in onBindViewHolder, so a click on the row bound
                // at position 2 yields mData.get(2). Clicks are ignored when no listener was
                // given.
                int pos = (int) v.getTag();
                mListener.onItemClick(v, mData.get(pos), pos);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        convert((QuickAdapter<T>.ViewHolder) holder, mData.get(position),
                position);
        // This runs after convert, so any tag that convert puts on the row view is replaced by the
        // position.
        holder.itemView.setTag(position);
    }

    public abstract void convert(QuickAdapter<T>.ViewHolder holder, T item, int position);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
