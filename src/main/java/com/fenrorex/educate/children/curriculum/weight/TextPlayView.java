/*
 * Shows a line of text followed by an inline play icon drawn through an ImageSpan, optionally
 * colouring one substring red, and can animate the icon frame by frame. showText stores the text,
 * highlight range and icon bounds and sets the spannable. startAnimation copies the frames of an
 * AnimationDrawable into an AnimationState and posts frameTicker, which rebuilds the whole
 * spannable with the next frame and reposts itself. stopAnimation removes the pending ticker and
 * runs at the start of startAnimation and on detach. showText must come before startAnimation,
 * because the ticker reads text and bounds.
 */
package com.fenrorex.educate.children.curriculum.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.fenrorex.educate.children.curriculum.R;

import java.util.ArrayList;
import java.util.List;

public class TextPlayView extends AppCompatTextView {
    private Drawable animDrawable;
    private String highlightText;
    private int highlightStart;
    private Rect bounds;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the ticker runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private String text;
    private AnimationState animState;
    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            // Does nothing, and stops reposting, when no state exists or the drawable had no
            // frames.
            if (TextPlayView.this.animState != null && animState.frameCount > 0) {
                // Advances and wraps. With 4 frames, currentFrame 3 gives frameNo 4, which resets
                // to 0.
                int frameNo = animState.currentFrame + 1;
                if (frameNo >= animState.frameCount) {
                    frameNo = 0;
                }
                animState.currentFrame = frameNo;
                Drawable drawable = animState.frames.get(frameNo);
                // Every frame reuses the bounds captured in showText, so each draws at the same
                // 5-pixel offset and size.
                drawable.setBounds(bounds);
                ImageSpan span = new ImageSpan(drawable);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                // The appended "0" is a placeholder character at index text.length() that the
                // ImageSpan draws over.
                spannable.append(text).append("0");
                spannable.setSpan(span, text.length(), text.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (!TextUtils.isEmpty(highlightText)) {
                    // setSpan throws if highlightStart plus the highlight length runs past the end
                    // of the builder, so the range must lie inside the text.
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), highlightStart,
                            highlightStart + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(spannable);

                // Every frame waits frameDuration, which startAnimation took from frame 0 only.
                handler.postDelayed(frameTicker, animState.frameDuration);
            }
        }
    };

    public TextPlayView(Context context) {
        super(context);
    }

    public TextPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * playSize is the icon's square edge in pixels, and values above 60 pick the big drawable. For
     * example, playSize 48 uses the small drawable with bounds (5, 0, 53, 48).
     */
    public void showText(String text, int playSize, int highlightStart, String highlightText) {
        this.text = text;
        this.highlightStart = highlightStart;
        this.highlightText = highlightText;
        // Cleared first so that a failed lookup leaves startAnimation nothing to animate.
        animDrawable = null;
        Drawable bgDrawable;
        if (playSize > 60) {
            bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.curriculum_anim_play_big);
        } else {
            bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.curriculum_anim_play);
        }
        // If no drawable resolves, only the plain text is set, without highlight or icon.
        if (bgDrawable != null) {
            animDrawable = bgDrawable;
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(this.text).append("0");
            ImageSpan span = new ImageSpan(animDrawable);
            animDrawable.setBounds(5, 0, playSize + 5, playSize);
            bounds = animDrawable.getBounds();
            spannable.setSpan(span, this.text.length(), this.text.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (!TextUtils.isEmpty(highlightText)) {
                spannable.setSpan(new ForegroundColorSpan(Color.RED), highlightStart,
                        highlightStart + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            setText(spannable);
        } else {
            setText(this.text);
        }
    }

    public void startAnimation() {
        // Stopping first keeps repeated calls from posting two tickers that would each advance the
        // frame.
        stopAnimation();

        // Only an AnimationDrawable is animated, and any other drawable stays as a still icon.
        if (animDrawable != null && animDrawable instanceof AnimationDrawable) {

            animState = new AnimationState();
            animState.frameCount = ((AnimationDrawable) animDrawable).getNumberOfFrames();
            if (animState.frameCount > 0) {

                // Replaces AnimationState's default of 300 with frame 0's own duration.
                animState.frameDuration = ((AnimationDrawable) animDrawable).getDuration(0);
                animState.currentFrame = 0;

                // Frames are copied into the list so the ticker can index them without casting.
                for (int i = 0; i < animState.frameCount; ++i) {
                    Drawable curFrame = ((AnimationDrawable) animDrawable).getFrame(i);
                    animState.frames.add(curFrame);
                }

                handler.post(frameTicker);
            }
        }
    }

    public void stopAnimation() {
        // animState is kept, but the ticker only resumes through startAnimation, which builds a
        // fresh state.
        handler.removeCallbacks(frameTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the self-reposting ticker so it stops touching a detached view.
        stopAnimation();
    }


    /**
     * Inner class holding per-run frame data, with defaults of 300 duration, frame 0 and no
     * frames.
     */
    class AnimationState {
        int frameDuration;
        int currentFrame;
        int frameCount;
        List<Drawable> frames;

        AnimationState() {
            frameDuration = 300;
            currentFrame = 0;
            frameCount = 0;
            frames = new ArrayList<Drawable>();
        }
    }
}
