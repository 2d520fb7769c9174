/*
 * Positions run as data rows 0 to n-1, then one footer row holding every footer view, then the
 * load-more row; an empty view, when set and there is no data, replaces them all as the only row.
 * Load-more steps through IDLE, LOADING and then FAIL or END: binding an IDLE row posts
 * requestMore, which sets LOADING before calling the listener. The caller must answer every
 * onLoadMore with loadMoreComplete, loadMoreFail or loadMoreEnd, or the row keeps its progress
 * spinner. Holders are built by reflection from the adapter's K type argument.
 */
package educate.dosmono.common.widget.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import educate.dosmono.common.R;

/**
 * RecyclerView adapter for one item layout (getLayoutResId): each item goes to convert(), clicks
 * on the item and on children added with addOnClickListener reach the listeners. It can show an
 * empty view while there is no data, footer views after the items, and a load-more row that asks
 * OnLoadMoreListener for the next page when it comes into view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Reserved view types; the type a subclass gives an item must not equal any of these, or its
     * rows are bound as empty, footer or load-more rows.
     */
    static final int TYPE_EMPTY = 0x10000111;
    static final int TYPE_FOOTER = 0x10000222;
    static final int TYPE_LOAD_MORE = 0x10000333;

    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_FAIL = 2;
    private static final int LOAD_MORE_END = 3;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    private View emptyView;
    private LinearLayout footerLayout;
    private boolean loadMoreEnable = false;
    /**
     * IDLE means the next bind of the load-more row asks for another page; refreshData and
     * loadMoreComplete return to it.
     */
    private int loadMoreState = LOAD_MORE_IDLE;
    /**
     * When set together with END, hasLoadMoreRow turns false and the row leaves the list.
     */
    private boolean loadMoreEndGone;

    public BaseQuickAdapter() {
    }

    /** Shows this list itself, so changes made to it show after a notify. */
    public BaseQuickAdapter(List<T> data) {
        // The list is kept as given, so the caller and the adapter share it; null becomes an empty
        // list.
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** The item layout; multi-type adapters give one per type instead. */
    protected int getLayoutResId() {
        return 0;
    }

    protected int getLayoutResId(int viewType) {
        return getLayoutResId();
    }

    protected abstract void convert(K holder, T item);

    /** Shows this list; null shows none. */
    public void refreshData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // A new list starts over from IDLE, so paging can run again after an earlier END or FAIL.
        loadMoreState = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The row count may change, for example from n rows to just the empty view.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        // One vertical LinearLayout holds every footer, so any number of footers takes exactly one
        // position, at index mData.size().
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** The page asked for has arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        loadMoreState = LOAD_MORE_IDLE;
        notifyLoadMoreRow();
    }

    /** The page could not be loaded; a tap on the row asks again. */
    public void loadMoreFail() {
        loadMoreState = LOAD_MORE_FAIL;
        notifyLoadMoreRow();
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        // Worked case with gone set: 10 items give a load-more row at 10 and a count of 11; after
        // END the count is 10, so the removed position getItemCount() is 10, where the row was.
        // Without gone the row stays and is rebound to show the end text.
        boolean shown = hasLoadMoreRow();
        loadMoreState = LOAD_MORE_END;
        if (shown && !hasLoadMoreRow()) {
            // the end is to be gone: the row leaves the list
            notifyItemRemoved(getItemCount());
        } else {
            notifyLoadMoreRow();
        }
    }

    /** There are no more pages; gone leaves out the row that says so. */
    public void loadMoreEnd(boolean gone) {
        loadMoreEndGone = gone;
        loadMoreEnd();
    }

    private void notifyLoadMoreRow() {
        if (hasLoadMoreRow()) {
            // The load-more row is always the last position.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private boolean hasLoadMoreRow() {
        // No row is shown for an empty list, so the first page has to come from refreshData or the
        // constructor, not from load-more.
        return loadMoreEnable && onLoadMoreListener != null && !mData.isEmpty()
                && !(loadMoreEndGone && loadMoreState == LOAD_MORE_END);
    }

    private boolean showsEmptyView() {
        return emptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        // The empty view wins over footers and the load-more row.
        if (showsEmptyView()) {
            return 1;
        }
        return mData.size() + (footerLayout != null ? 1 : 0) + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return TYPE_EMPTY;
        }
        // The order of these checks gives the position layout: data, then footer, then load-more.
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        if (footerLayout != null && position == mData.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_LOAD_MORE;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_EMPTY:
                // The empty view and the footer layout are single views reused by every holder,
                // and a view may have only one parent, so each is taken off its old parent before
                // being wrapped again.
                detach(emptyView);
                return createBaseViewHolder(emptyView);
            case TYPE_FOOTER:
                detach(footerLayout);
                return createBaseViewHolder(footerLayout);
            case TYPE_LOAD_MORE:
                return createBaseViewHolder(
                        mLayoutInflater.inflate(R.layout.list_item_foot_view, parent, false));
            default:
                final K holder = createBaseViewHolder(
                        mLayoutInflater.inflate(getLayoutResId(viewType), parent, false));
                // Set once per holder; the position is read at click time, and a click on a row
                // already removed (NO_POSITION) is dropped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    }
                });
                return holder;
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // Gives BaseViewHolder.addOnClickListener a way to reach the child-click listener.
        holder.adapter = this;
        switch (holder.getItemViewType()) {
            case TYPE_EMPTY:
            case TYPE_FOOTER:
                break;
            case TYPE_LOAD_MORE:
                bindLoadMore(holder);
                break;
            default:
                convert(holder, getItem(position));
                break;
        }
    }

    private void bindLoadMore(K holder) {
        View progress = holder.getView(R.id.list_item_foot_view_progressbar);
        TextView text = holder.getView(R.id.list_item_foot_view_tv);
        // Cleared first because a recycled row may still carry the retry tap from an earlier FAIL
        // bind.
        holder.itemView.setOnClickListener(null);
        switch (loadMoreState) {
            case LOAD_MORE_END:
                progress.setVisibility(View.GONE);
                text.setText(R.string.start_load_more_end);
                break;
            case LOAD_MORE_FAIL:
                progress.setVisibility(View.GONE);
                text.setText(R.string.start_load_more_fail);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestMore();
                    }
                });
                break;
            default:
                progress.setVisibility(View.VISIBLE);
                text.setText(R.string.text_loading);
                if (loadMoreState == LOAD_MORE_IDLE) {
                    // Asked after the bind, so the listener may change the data right away.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the state may change before the post runs: if
                            // the row is bound twice, the first run sets LOADING and the second
                            // does nothing, so only one page is asked for.
                            if (loadMoreState == LOAD_MORE_IDLE) {
                                requestMore();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void requestMore() {
        if (onLoadMoreListener != null) {
            // Set before the listener runs, so the row shows progress and later binds do not ask
            // again.
            loadMoreState = LOAD_MORE_LOADING;
            notifyLoadMoreRow();
            onLoadMoreListener.onLoadMore();
        }
    }

    /** Builds the holder type K named by the subclass, or a plain BaseViewHolder. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Example: for class A extends BaseQuickAdapter<Item, MyHolder>, findHolderClass gives
        // MyHolder, which is built through its (View) constructor. If MyHolder has no such
        // constructor, as a non-static inner class does not, the exception is printed and a plain
        // BaseViewHolder is built instead.
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                // Allows a private constructor to be used.
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private static Class<?> findHolderClass(Class<?> type) {
        while (type != null) {
            // Walks up from the concrete class and returns the first type argument that is a
            // BaseViewHolder class; a type variable such as K is not a Class, so it is passed
            // over.
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        // The load-more row may appear or vanish now that a listener is set.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
