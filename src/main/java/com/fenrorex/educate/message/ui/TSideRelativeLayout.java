/*
 * Shows a side panel whose word list sits in a wrapping flexbox RecyclerView and can be collapsed
 * or expanded by a vertical drag near the panel's edge. onLayout records a touch band from the top
 * label and the content area. A GestureDetector turns touches into onDown and onScroll calls, and
 * toggleContent animates the content's height between shown and hidden. The gesture callbacks and
 * the animation listener share contentShown and animating, so a drag only starts when words exist
 * and no animation is running.
 */
package com.fenrorex.educate.message.ui;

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

import com.fenrorex.educate.message.R;
import com.google.android.flexbox.FlexboxLayoutManager;

import educate.dosmono.common.adapter.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class TSideRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener {

    /**
     * Word chips cycle through these three backgrounds by adapter position.
     */
    private int[] backgroundResIds = {R.drawable.teacher_layer_rect_blue, R.drawable.teacher_layer_rect_red, R.drawable.teacher_layer_rect_yellow};
    private TextView titleView;
    private TextView topView;
    private TextView bottomView;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private TextView hintView;
    private TextView courseView;

    /**
     * True while the content area is expanded; it flips only when a toggle animation ends.
     */
    private boolean contentShown = true;

    /**
     * Holds -1 on every side until the first layout, which onDown treats as having no touch band
     * yet.
     */
    private Rect touchRect;
    private int touchSlop;
    private boolean animating = false;

    private List<String> words = new ArrayList<>();
    private QuickAdapter wordsAdapter;
    private OnSideClickListener sideClickListener;
    private GestureDetector gestureDetector;

    public TSideRelativeLayout(Context context) {
        this(context, null);
    }

    public TSideRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TSideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = LayoutInflater.from(context).inflate(R.layout.teacher_view_side_layout, this);

        titleView = rootView.findViewById(R.id.teacher_tv_title);
        topView = rootView.findViewById(R.id.teacher_tv_top);
        bottomView = rootView.findViewById(R.id.teacher_tv_bottom);
        contentLayout = rootView.findViewById(R.id.teacher_ll_content);

        recyclerView = rootView.findViewById(R.id.teacher_recyclerView);
        // The list stays hidden until showWords receives a non-empty title and a non-empty word
        // list.
        recyclerView.setVisibility(GONE);

        hintView = rootView.findViewById(R.id.teacher_tv_hint);
        courseView = rootView.findViewById(R.id.teacher_tv_course);
        // Taps on the course row go to the listener set by setSideClickListener, if one is set.
        rootView.findViewById(R.id.teacher_rl_course).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sideClickListener != null) sideClickListener.onSideClick();
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);

        layoutManager.setFlexDirection(0);
        layoutManager.setFlexWrap(1);
        layoutManager.setAlignItems(4);
        recyclerView.setLayoutManager(layoutManager);

        wordsAdapter = new QuickAdapter<String>(context, R.layout.teacher_item_words_text, words, null) {
            @Override
            public void convert(ViewHolder holder, String data, int position) {
                holder.setText2(R.id.teacher_tv_words, data);
                // Position modulo 3 picks the background, so position 4 gets the second drawable.
                holder.setBackgroundRes(R.id.teacher_tv_words, backgroundResIds[position % backgroundResIds.length]);
            }
        };
        recyclerView.setAdapter(wordsAdapter);

        touchRect = new Rect(-1, -1, -1, -1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The band spans the top label's horizontal extent and runs from the label's bottom to the
        // content's bottom, in this view's coordinates.
        touchRect.top = topView.getBottom();
        touchRect.bottom = contentLayout.getBottom();
        touchRect.left = topView.getLeft();
        touchRect.right = topView.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, and its result for the down event decides whether
        // this view keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean inTouchRange = touchRect.top != -1 && touchRect.bottom != -1
                && touchRect.left != -1 && touchRect.right != -1;

        // Returning false makes the detector, and so this view, drop the gesture, which blocks any
        // scroll-triggered toggle.
        if (!inTouchRange) return false;
        if (words.isEmpty()) return false;
        if (animating) return false;

        float dowanX = e.getX();
        float dowanY = e.getY();

        // The down must fall within 80 px sideways of the band and within 80 px vertically of the
        // moving edge: the content bottom when shown, the band top when hidden. With a bottom of
        // 500 and the content shown, a down at y 560 is accepted and one at y 590 is not.
        return dowanX >= touchRect.left - 80
                && dowanX <= touchRect.right + 80
                && Math.abs(dowanY - (contentShown ? touchRect.bottom : touchRect.top)) < 80;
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
        // distanceY is the previous y minus the current one, so it is positive when the finger
        // moves up. Hidden content expands on a downward move and shown content collapses on an
        // upward one, but only when a single move exceeds the touch slop.
        if (!contentShown) {
            if (distanceY < 0 && Math.abs(distanceY) > touchSlop) toggleContent();
        } else {
            if (distanceY > 0 && distanceY > touchSlop) toggleContent();
        }

        return false;
    }

    private void toggleContent() {

        // Checking here as well as in onDown stops repeated scroll events within one drag from
        // starting a second animation.
        if (animating) return;

        animating = true;
        contentLayout.clearAnimation();

        // Only the y scale changes, from full to zero when collapsing or from zero to full when
        // expanding, with the pivot at the view's top.
        ScaleAnimation animation = new ScaleAnimation(1, 1,
                contentShown ? 1 : 0, contentShown ? 0 : 1);
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // contentShown still holds the old state here, so this branch runs when expanding
                // and makes the content visible before it grows.
                if (!contentShown) {
                    topView.setVisibility(INVISIBLE);
                    contentLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // After this flip, contentShown describes the new state, so the branch below runs
                // only after collapsing.
                contentShown = !contentShown;

                if (!contentShown) {
                    topView.setVisibility(VISIBLE);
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

    public void showWords(String title, List<String> words) {

        // An empty title or list leaves the earlier words and texts unchanged, but the visibility
        // sync below still runs.
        if (!TextUtils.isEmpty(title) && words != null && !words.isEmpty()) {
            titleView.setText(title);

            recyclerView.setVisibility(VISIBLE);

            hintView.setText(R.string.teacher_sub);
            courseView.setText(R.string.teacher_course);
            bottomView.setVisibility(VISIBLE);

            // The list given to the adapter in the constructor is refilled in place rather than
            // replaced.
            this.words.clear();
            this.words.addAll(words);
            wordsAdapter.notifyDataSetChanged();
        }

        // The top label and the content area are kept opposite, with one hidden exactly when the
        // other is shown, according to contentShown.
        topView.setVisibility(contentShown ? INVISIBLE : VISIBLE);
        contentLayout.setVisibility(contentShown ? VISIBLE : GONE);

        invalidate();
    }

    public void setSideClickListener(OnSideClickListener sideClickListener) {
        this.sideClickListener = sideClickListener;
    }

    public interface OnSideClickListener {
        void onSideClick();
    }

}
