/*
 * Collapsible side panel with a title and a wrapped list of word chips whose backgrounds cycle
 * through three colours. A vertical drag that starts near the panel's moving edge toggles between
 * expanded and collapsed through a 400 ms vertical scale of contentLayout. In the collapsed state,
 * topView shows instead of the content. The gesture callbacks and the animation listener share the
 * expanded and animating flags. setContent fills the chips or shows an empty state, and a tap on
 * the course row goes to the SideClickListener.
 */
package com.fenrorex.educate.children.risk.weight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.risk.R;
import com.google.android.flexbox.FlexboxLayoutManager;

import educate.dosmono.common.adapter.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @describeSideRelativeLayout  控件
 */

public class SideRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener {

    /**
     * Indexed by position modulo 3, so chips 0, 3, 6 share a colour.
     */
    private int[] colors = new int[]{R.drawable.risk_layer_rect_blue, R.drawable.risk_layer_rect_red, R.drawable.risk_layer_rect_yellow};
    private GestureDetector gestureDetector;
    /**
     * Spans from topView's bottom to contentLayout's bottom, horizontally matching topView. It
     * starts at -1 so onDown rejects touches before the first layout.
     */
    private Rect touchRect;
    private TextView titleView;
    private TextView topView;
    private TextView bottomView;
    private LinearLayout contentLayout;
    private RecyclerView wordsRecycler;
    private TextView hintView;
    private TextView courseView;
    private QuickAdapter wordsAdapter;
    private List<String> words;
    private SideClickListener clickListener;
    /**
     * Starts true and only changes in onAnimationEnd, so during an animation it still holds the
     * old state.
     */
    private boolean expanded;
    private int touchSlop;
    /**
     * Blocks new gestures and toggles from the start of an animation until its end.
     */
    private boolean animating;

    public SideRelativeLayout(Context context) {
        this(context, null);
    }

    public SideRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expanded = true;
        words = new ArrayList<>();
        animating = false;
        View view = LayoutInflater.from(context).inflate(R.layout.risk_view_side_layout, this);
        titleView = view.findViewById(R.id.risk_tv_title);
        topView = view.findViewById(R.id.risk_tv_top);
        bottomView = view.findViewById(R.id.risk_tv_bottom);
        contentLayout = view.findViewById(R.id.risk_ll_content);
        wordsRecycler = view.findViewById(R.id.risk_recyclerView);
        hintView = view.findViewById(R.id.risk_tv_hint);
        courseView = view.findViewById(R.id.risk_tv_course);
        view.findViewById(R.id.risk_rl_course).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCourseClick();
                }
            }
        });

        FlexboxLayoutManager manager = new FlexboxLayoutManager(context);
        manager.setFlexDirection(0);
        manager.setFlexWrap(1);
        manager.setAlignItems(4);

        wordsRecycler.setLayoutManager(manager);
        wordsAdapter = new QuickAdapter<String>(context, R.layout.risk_item_words_text, words, null) {
            @Override
            public void convert(QuickAdapter.ViewHolder holder, String item, int position) {
                holder.setText2(R.id.risk_tv_words, item);
                holder.setBackgroundRes(R.id.risk_tv_words, colors[position % colors.length]);
            }
        };
        wordsRecycler.setAdapter(wordsAdapter);
        touchRect = new Rect(-1, -1, -1, -1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, this);
        // Starts empty; with no words, onDown refuses every gesture until setContent supplies
        // some.
        showEmptyState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        touchRect.top = topView.getBottom();
        touchRect.bottom = contentLayout.getBottom();
        touchRect.left = topView.getLeft();
        touchRect.right = topView.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // For a down event this returns onDown's result, and false there means the rest of the
        // gesture, including onScroll, does not come to this view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (touchRect.top == -1 || touchRect.bottom == -1 ||
                touchRect.left == -1 || touchRect.right == -1) {
            return false;
        }
        if (words.isEmpty()) {
            return false;
        }
        if (animating) {
            return false;
        }
        final float x = e.getX();
        final float y = e.getY();
        // Allows 80 px beyond the rect horizontally.
        if (x < touchRect.left - 80 || x > touchRect.right + 80) {
            return false;
        }

        // The drag must start within 80 px of the edge that moves: the bottom when expanded, the
        // top when collapsed. For example, when expanded with bottom 600, y = 560 gives 40 and is
        // accepted, while y = 500 gives 100 and is rejected.
        return Math.abs(y - (expanded ? touchRect.bottom : touchRect.top)) < 80;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous y minus the current y, so a negative value means the finger
        // moved down. Each step must exceed touchSlop by itself to toggle.
        if (!expanded) {
            if (distanceY < 0 && Math.abs(distanceY) > touchSlop) {
                //Y轴向下滑
                toggleExpanded();
            }
        } else {
            if (distanceY > 0 && distanceY > touchSlop) {
                //Y轴向上滑
                toggleExpanded();
            }
        }
        return false;
    }

    private void toggleExpanded() {
        if (animating) return;
        animating = true;
        contentLayout.clearAnimation();
        // Scales only Y: from 1 to 0 when collapsing, from 0 to 1 when expanding.
        ScaleAnimation animation = new ScaleAnimation(1, 1,
                expanded ? 1 : 0, !expanded ? 1 : 0);
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When expanding, the content is shown at the start so the growth is visible, and
                // topView is hidden.
                if (!expanded) {
                    topView.setVisibility(INVISIBLE);
                    contentLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The flag flips first, so !expanded here means the panel just collapsed.
                expanded = !expanded;
                if (!expanded) {
                    topView.setVisibility(VISIBLE);
                    // The animation does not keep its end state, so without GONE the content would
                    // spring back to full height.
                    contentLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animation);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setContent(String title, List<String> list) {
        // An empty title or list shows the empty state but leaves the previous words in the list.
        if (TextUtils.isEmpty(title) || list == null || list.isEmpty()) {
            showEmptyState();
        } else {
            titleView.setText(title);
            wordsRecycler.setVisibility(VISIBLE);
            hintView.setText(R.string.risk_sub);
            courseView.setText(R.string.risk_course);
            bottomView.setVisibility(VISIBLE);
            // words is the list the adapter was built on, so it is refilled in place before
            // notifying.
            words.clear();
            words.addAll(list);
            wordsAdapter.notifyDataSetChanged();
        }
        // Both branches re-apply visibility from expanded, which undoes the visibility of
        // contentLayout and topView set elsewhere.
        topView.setVisibility(expanded ? INVISIBLE : VISIBLE);
        contentLayout.setVisibility(expanded ? VISIBLE : GONE);
        invalidate();
    }

    public void setSideClickListener(SideClickListener listener) {
        this.clickListener = listener;
    }

    private void showEmptyState() {
        titleView.setText(R.string.risk_course_text);
        wordsRecycler.setVisibility(GONE);
        hintView.setText(R.string.risk_empty);
        courseView.setText(R.string.risk_set);
        bottomView.setVisibility(INVISIBLE);
    }

    public interface SideClickListener {
        void onCourseClick();
    }
}
