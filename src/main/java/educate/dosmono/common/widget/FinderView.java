/*
 * Draws a QR-scanner viewfinder. onMeasure centers a square frame, half the view width plus 100 px
 * wide, and builds four mask rectangles around it. onDraw fills the masks with the finder_mask
 * color, draws the frame image and moves a scan-line image down by half its height on each frame.
 * After each draw it requests a redraw of the frame area only, so the line keeps moving while the
 * view is shown. getScaledFrame maps the frame's vertical bounds into camera preview coordinates.
 */
package educate.dosmono.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import educate.dosmono.common.R;

public class FinderView extends View {

    private Paint paint;
    private Drawable scanLineDrawable;
    private Drawable frameDrawable;

    private int screenWidth;
    private int screenHeight;

    /**
     * Scan-line height in px, fixed at 8 in init, so the line moves 4 px per frame.
     */
    private int scanLineHeight;

    private Rect topMask = new Rect();
    private Rect bottomMask = new Rect();
    private Rect rightMask = new Rect();
    private Rect leftMask = new Rect();

    private Rect frameRect = new Rect();
    private Rect scanLineRect = new Rect();

    public FinderView(Context context) {
        super(context);
        init(context);
    }

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(leftMask, paint);
        canvas.drawRect(topMask, paint);
        canvas.drawRect(rightMask, paint);
        canvas.drawRect(bottomMask, paint);

        frameDrawable.setBounds(frameRect);
        frameDrawable.draw(canvas);

        // Once the line's bottom reaches the frame's bottom, the line jumps back to an 8 px band
        // at the top of the frame.
        if (scanLineRect.bottom < frameRect.bottom) {
            scanLineDrawable.setBounds(scanLineRect);
            // The bounds are set before the rectangle moves, so the drawn line is one step behind
            // the stored position.
            scanLineRect.top = scanLineRect.top + scanLineHeight / 2;
            scanLineRect.bottom = scanLineRect.bottom + scanLineHeight / 2;
        } else {
            scanLineRect.set(frameRect);
            scanLineRect.bottom = scanLineRect.top + scanLineHeight;
            scanLineDrawable.setBounds(scanLineRect);
        }

        // After drawing the line, the call below schedules the next frame after 50 / 15 = 3 ms
        // (integer division).
        scanLineDrawable.draw(canvas);

        // Request another update at the dirty rectangle
        postInvalidateDelayed(50 / 15,
                frameRect.left, frameRect.top,
                frameRect.right, frameRect.bottom);
    }

    private void init(Context context) {
        int maskColor = context.getResources().getColor(R.color.finder_mask);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(maskColor);

        frameDrawable = context.getResources().getDrawable(R.mipmap.scan_frame);
        scanLineDrawable = context.getResources().getDrawable(R.mipmap.scan_line);

        scanLineHeight = 8;
    }

    public Rect getScaledFrame(int previewHeight, int previewWidth) {
        Rect scaledFrame = new Rect();
        scaledFrame.left = frameRect.left;
        scaledFrame.right = frameRect.right;

        // The ratio of preview width to view height scales both top and bottom, while left and
        // right are copied unscaled. Example: a preview width of 1920 and a view height of 1280
        // give 1.5, so a top of 400 becomes 600.
        float scale = previewWidth * 1.0f / screenHeight;

        scaledFrame.top = (int) (scale * frameRect.top);
        scaledFrame.bottom = (int) (scale * frameRect.bottom);

        return scaledFrame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 1080 x 1920 view gives frameWidth 640 and a frame from (220, 640) to (860,
        // 1280).
        int frameWidth = screenWidth / 2 + 100;
        int frameHeight = frameWidth;

        frameRect.set((screenWidth - frameWidth) / 2,
                (screenHeight - frameHeight) / 2,
                (screenWidth - frameWidth) / 2 + frameWidth,
                frameHeight + (screenHeight - frameHeight) / 2);

        scanLineRect.set(frameRect);
        scanLineRect.bottom = scanLineRect.top + scanLineHeight;

        // The side masks cover only the frame's height, and the top and bottom masks cover the
        // full width, so together the four cover everything outside the frame.
        leftMask.set(0, frameRect.top, frameRect.left, frameRect.bottom);
        topMask.set(0, 0, screenWidth, frameRect.top);
        rightMask.set(frameRect.right, frameRect.top, screenWidth, frameRect.bottom);
        bottomMask.set(0, frameRect.bottom, screenWidth, screenHeight);
    }
}
