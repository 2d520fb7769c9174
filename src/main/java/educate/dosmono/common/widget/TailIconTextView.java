/*
 * Shows text with a small icon at its end by appending one placeholder character and covering it
 * with an ImageSpan. When the icon is an AnimationDrawable, startFrameAnimation copies its frames,
 * and a Handler runnable rebuilds the spanned text with the next frame at a fixed interval. Every
 * tick reuses the text and icon bounds stored by setIconText, so setIconText must run before
 * startFrameAnimation. The ticker is removed on stop, on detach, and when a non-animated icon is
 * set.
 */
package educate.dosmono.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class TailIconTextView extends AppCompatTextView {

    private String text;
    private Drawable icon;
    private Rect iconBounds;
    /**
     * Bound to the Looper of the thread that constructs the view; the frame ticker runs on it.
     */
    private Handler handler = new Handler();
    private AnimationFrames frames;
    public TailIconTextView(Context context) {
        super(context);
    }

    public TailIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TailIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //设置文本及文本结尾小图标
    public void setIconText(String text, Drawable icon) {
        // Uses a 60 by 60 px icon.
        setIconText(text, icon, 60, 60);
    }

    public void setIconText(String text, Drawable icon, int w, int h) {
        // A plain icon stops any running ticker, which would otherwise keep drawing the old frames
        // after the new text.
        if (!(icon instanceof AnimationDrawable)) {
            stopFrameAnimation();
        }
        this.text = text;
        this.icon = icon;
        if (this.icon != null) {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            //用一个字符占位，然后再用imagespan将其替换掉
            spannable.append(this.text).append("0");
            ImageSpan span = new ImageSpan(this.icon);
            // Bounds start 5 px in, leaving a gap after the text; for 60 by 60 they are (5, 0, 65,
            // 60). The same bounds are applied to each animation frame.
            this.icon.setBounds(5, 0, w + 5, h);//设置icon大小
            this.iconBounds = this.icon.getBounds();
            spannable.setSpan(span, this.text.length(), this.text.length() + 1,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            setText(spannable);
        }else {
            // With a null icon the text is shown alone, and iconBounds keeps its earlier value.
            setText(this.text);
        }
    }


    //开始动画
    public void startFrameAnimation() {
        // Removing the ticker first keeps only one chain of posts running.
        stopFrameAnimation();
        if (icon != null && icon instanceof AnimationDrawable) {
            frames = new AnimationFrames();
            frames.frameCount = ((AnimationDrawable) icon).getNumberOfFrames();
            if (frames.frameCount > 0) {
                // Every frame uses the first frame's duration, so frames of 100 and 200 ms both
                // advance every 100 ms.
                frames.interval = ((AnimationDrawable) icon).getDuration(0);
                frames.currentFrame = 0;
                for (int i = 0; i < frames.frameCount; i++) {//提前保存所有帧对象
                    Drawable frame = ((AnimationDrawable) icon).getFrame(i);
                    frames.frameList.add(frame);
                }
                // The first tick runs at once and shows frame 1, since the index advances before
                // drawing.
                handler.post(frameTicker);
            }
        }
    }

    //停止帧动画
    public void stopFrameAnimation() {
        handler.removeCallbacks(frameTicker);
    }
    private Runnable frameTicker = new Runnable() {
        public void run() {
            if (frames != null) {
                if (frames.frameCount > 0) {
                    int next = frames.currentFrame + 1;
                    // Wraps to 0 after the last frame: with 3 frames the order is 1, 2, 0, 1.
                    next = (next >= frames.frameCount) ? 0 : next;
                    frames.currentFrame = next;
                    Drawable frame = frames.frameList.get(next);
                    frame.setBounds(iconBounds);
                    // A new span and text are built on every tick so that the placeholder shows
                    // the new frame.
                    ImageSpan span = new ImageSpan(frame);
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append(text).append("0");//重新设置文本，再添加一个字符占位
                    spannable.setSpan(span, text.length(), text.length() + 1,
                            SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                    setText(spannable);
                    // Reposts itself, so the loop runs until stopFrameAnimation removes it.
                    handler.postDelayed(frameTicker, frames.interval);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending tick stops the loop once the view leaves the window.
        stopFrameAnimation();//停止动画
    }

    ////////// AnimationDrawable帧动画数据对象
    class AnimationFrames {
        /**
         * 300 ms applies only until startFrameAnimation sets the first frame's duration.
         */
        int interval = 300;
        int currentFrame = 0;
        int frameCount = 0;
        List<Drawable> frameList = new ArrayList<>();
    }
}
