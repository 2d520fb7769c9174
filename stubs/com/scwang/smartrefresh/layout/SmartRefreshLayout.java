package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c;
import com.scwang.smartrefresh.layout.d.d;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served), with the members the app
 * calls under the names it writes them. It holds one scrolling child. Pulling down while the
 * child is at its top refreshes (listener a); scrolling a RecyclerView child to its end loads more
 * (listener b of a d), until m() reports there is no more data.
 * a(c) sets the refresh listener, b(c) the refresh and load-more listener; b(boolean) and
 * a(boolean) switch refresh and load more on; g(), o(), h(success) and c(delay, success) end a
 * refresh; n() ends a load, m() ends it with no more data; j() refreshes at once.
 * j(boolean), k(boolean), l(boolean), i(boolean) and i(int) are display options (header and footer
 * behaviour, rebound time) with no effect here.
 */
public class SmartRefreshLayout extends FrameLayout implements j {

    private c refreshListener;
    private d loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private final int pullDistance;
    private float downY;
    private boolean pulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = Math.max(ViewConfiguration.get(context).getScaledTouchSlop() * 4,
                (int) (60 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (enableRefresh && !refreshing && ev.getY() - downY > 0
                        && (content == null || !content.canScrollVertically(-1))) {
                    pulling = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (event.getY() - downY >= pullDistance) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }

    private void startRefresh() {
        if (!enableRefresh || refreshing || refreshListener == null) return;
        refreshing = true;
        noMoreData = false;
        refreshListener.a(this);
    }

    private void startLoadMore() {
        if (!enableLoadMore || loading || refreshing || noMoreData || loadMoreListener == null) return;
        loading = true;
        loadMoreListener.b(this);
    }

    @Override
    public j a(c listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public j b(c listener) {
        refreshListener = listener;
        if (listener instanceof d) {
            loadMoreListener = (d) listener;
            enableLoadMore = true;
        }
        return this;
    }

    @Override
    public j a(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
        return this;
    }

    @Override
    public j b(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
        return this;
    }

    @Override
    public j g() {
        refreshing = false;
        return this;
    }

    @Override
    public j o() {
        return g();
    }

    @Override
    public j h(boolean success) {
        return g();
    }

    @Override
    public j c(int delayed, boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                g();
            }
        }, delayed);
        return this;
    }

    @Override
    public j n() {
        loading = false;
        return this;
    }

    @Override
    public j m() {
        loading = false;
        noMoreData = true;
        return this;
    }

    @Override
    public boolean j() {
        // Runs after the current pass, so a listener set just after the call is the one called.
        if (!enableRefresh || refreshing) return false;
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public j j(boolean enable) {
        return this;
    }

    @Override
    public j k(boolean enable) {
        return this;
    }

    @Override
    public j l(boolean enable) {
        return this;
    }

    @Override
    public j i(boolean enable) {
        return this;
    }

    @Override
    public j i(int duration) {
        return this;
    }
}
