/*
 * Text view that animates the last image span of its text when that span holds an
 * AnimationDrawable, swapping the span's image frame by frame. setSpanText captures the frames,
 * range, bounds and delay into a SpanInfo. A java.util.Timer then posts the FrameAdvancer to a
 * handler at that delay, and each run advances one frame and calls setText. Window visibility
 * starts and stops the timer, and the shared animating flag lets a timer tick cancel itself once
 * the view is hidden.
 */
package com.fenrorex.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenrorex.logger.Logger2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpanTextView extends AppCompatTextView {
    /**
     * Created with the view, so frame updates posted from the timer thread run on the thread that
     * built the view, not on the timer thread.
     */
    private Handler handler = new Handler();
    private FrameAdvancer frameTask = new FrameAdvancer();
    private volatile boolean animating = false;
    private SpanInfo spanInfo;
    private Timer timer;

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class FrameAdvancer implements Runnable {
        @Override
        public void run() {
            if (spanInfo != null) {
                SpannableStringBuilder builder = spanInfo.builder;
                if (builder != null) {
                    int idx = spanInfo.currentFrameIndex;
                    // Wraps around: with 3 frames, index 2 advances to 3, which is reset to 0.
                    idx++;
                    if (idx >= spanInfo.frameCount) {
                        idx = 0;
                    }
                    spanInfo.currentFrameIndex = idx;

                    Drawable frame = spanInfo.frames.get(idx);
                    frame.setBounds(spanInfo.rect);
                    // A new ImageSpan over the same range shows the next frame, sized to the
                    // original drawable's bounds so the image keeps its size; setText then redraws
                    // the text.
                    builder.setSpan(new ImageSpan(frame), spanInfo.start, spanInfo.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Logger2.logMessage("span info : " + spanInfo);
                    setText(builder);
                }
            } else {
                stopTimer();
            }
        }
    }

    public void setSpanText(SpannableStringBuilder spannable) {
        // Cleared first so an earlier animation ends: a frame task that runs while this is null
        // stops the timer.
        spanInfo = null;
        ImageSpan spans[] = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        int N = spans == null ? 0 : spans.length;
        if (N > 0) {
            // Only the last image span is considered; any earlier ones stay static.
            ImageSpan imageSpan = spans[N - 1];
            Drawable drawable = imageSpan.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) drawable;
                int cnt = ad.getNumberOfFrames();
                if (cnt > 0) {
                    SpanInfo spanInfo = new SpanInfo();
                    spanInfo.builder = spannable;
                    spanInfo.start = spannable.getSpanStart(imageSpan);
                    spanInfo.end = spannable.getSpanEnd(imageSpan);
                    spanInfo.currentFrameIndex = 0;
                    // The first frame's duration is used as the interval for every frame, so
                    // frames with unequal durations play at one fixed rate.
                    spanInfo.delay = ad.getDuration(0);
                    spanInfo.frameCount = cnt;
                    spanInfo.rect = drawable.getBounds();
                    ArrayList<Drawable> frames = new ArrayList<>();
                    for (int i = 0; i < cnt; i++) {
                        Drawable frame = ad.getFrame(i);
                        frames.add(frame);
                    }
                    spanInfo.frames = frames;
                    this.spanInfo = spanInfo;
                }
            }
            // This reads the field, which was reset to null above, so it is non-null only when an
            // animated span was just found.
            if (spanInfo != null) {
                animating = true;
                // Posting once shows the next frame (index 1) right away; the timer then repeats
                // every delay milliseconds, e.g. one frame per 100 ms.
                handler.post(frameTask);
                startTimer(spanInfo.delay);
                return;
            }
        }
        animating = false;
        setText(spannable);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a visible window animates; hiding the window stops the timer so no frames are
        // posted while the view is off screen.
        animating = (visibility == View.VISIBLE);
        if (animating) {
            if (spanInfo != null) {
                startTimer(spanInfo.delay);
            }else{
                Logger2.log((Object) "mSpanInfo is null");
            }
        } else {
            stopTimer();
        }
        Logger2.log((Object) ("onWindowVisibilityChanged " + animating + " " + this));
    }

    private void startTimer(long delay) {
        // The current timer is cancelled first, so only the newest timer keeps posting frames.
        stopTimer();
        Logger2.log((Object) "start timer");
        final Timer t = new Timer();
        timer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on each tick so that a timer still running after animating turns false
                // cancels itself.
                if(animating) {
                    handler.post(frameTask);
                }else{
                    t.cancel();
                }
            }
        },delay,delay);//delay 为第一次延时时间，第二个delay为间隔时间

    }

    private void stopTimer(){
        if(timer != null){
            Logger2.log((Object) "stop timer");
            timer.cancel();
            timer = null;
        }
    }

    private class SpanInfo {
        ArrayList<Drawable> frames = new ArrayList<Drawable>();
        SpannableStringBuilder builder;
        int currentFrameIndex = 0;
        int frameCount = 0;
        int end = 0;
        int start = 0;
        int delay = 500;
        Rect rect;

        @Override
        public String toString() {
            return "SpanInfo{" +
                    "mapList=" + frames +
                    ", builder=" + builder +
                    ", start=" + start +
                    ", end=" + end +
                    ", frameCount=" + frameCount +
                    ", currentFrameIndex=" + currentFrameIndex +
                    ", delay=" + delay +
                    ", rect=" + rect +
                    '}';
        }
    }
}
