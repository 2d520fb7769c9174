/*
 * Lets the user pick a rectangle of the shown picture and cuts that rectangle out of its bitmap.
 * updateImageBounds maps the picture through the image matrix into view coordinates and resets the
 * frame whenever it is empty or no longer fits. Drawing, touch handling and cropping all call it
 * first and share the frame and imageBounds it keeps. Touches either move the frame or resize it
 * by one corner, always kept inside the picture. getCroppedImage inverts the same mapping to turn
 * the frame back into bitmap pixels.
 */
package educate.dosmono.common.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows a picture with a crop frame over it: dragging inside the frame moves it, dragging near a
 * corner resizes it. getCroppedImage returns the part of the picture inside the frame.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * In view pixels: the smallest side of the frame, and how far from a corner on each axis a
     * press still grabs it.
     */
    private static final float MIN_SIZE = 80f;
    private static final float CORNER_TOUCH = 60f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final RectF frame = new RectF();
    private final RectF imageBounds = new RectF();
    /**
     * dragCorner and moving hold what the current press grabbed, set on down and cleared on up or
     * cancel; lastX and lastY are the previous event position for move deltas.
     */
    private int dragCorner = -1;
    private boolean moving = false;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(0xFFFF9800);
        maskPaint.setColor(0x88000000);
    }

    /** The drawn picture's bounds in view coordinates. */
    private boolean updateImageBounds() {
        Drawable drawable = getDrawable();
        // No picture, or one without a size, leaves the bounds as they were and stops drawing and
        // dragging.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return false;
        }
        imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The matrix maps picture pixels to the content area and the padding offset gives view
        // coordinates: a 1000x500 picture in a 500x500 view with FIT_CENTER and no padding maps to
        // 500x250 at top 125.
        getImageMatrix().mapRect(imageBounds);
        imageBounds.offset(getPaddingLeft(), getPaddingTop());
        // Cutting 10% of each dimension from each side turns 500x250 bounds into a 400x200 frame.
        if (frame.isEmpty() || !imageBounds.contains(frame)) {
            frame.set(imageBounds);
            frame.inset(imageBounds.width() * 0.1f, imageBounds.height() * 0.1f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateImageBounds()) {
            return;
        }
        // Full-width bands above and below the frame, then left and right strips at the frame's
        // height only, so no area is darkened twice.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, frame.top, maskPaint);
        canvas.drawRect(imageBounds.left, frame.bottom, imageBounds.right, imageBounds.bottom, maskPaint);
        canvas.drawRect(imageBounds.left, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, imageBounds.right, frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateImageBounds()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                // A corner takes precedence over moving; a press on neither returns false, so the
                // rest of that gesture is not delivered to this view.
                moving = dragCorner < 0 && frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragCorner >= 0 || moving;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (moving) {
                    // Clamped so the frame stays inside the picture: with frame.right 10 px from
                    // the picture's right edge, a 30 px drag to the right moves it only 10.
                    dx = Math.max(imageBounds.left - frame.left, Math.min(dx, imageBounds.right - frame.right));
                    dy = Math.max(imageBounds.top - frame.top, Math.min(dy, imageBounds.bottom - frame.bottom));
                    frame.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resize(dragCorner, x, y);
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragCorner = -1;
                moving = false;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none. */
    private int cornerAt(float x, float y) {
        // Tested in this order, so when two touch zones overlap the lower index wins; an 80 px
        // frame with 60 px on each side of a corner lets them overlap.
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < CORNER_TOUCH && Math.abs(y - corners[i][1]) < CORNER_TOUCH) {
                return i;
            }
        }
        return -1;
    }

    private void resize(int corner, float x, float y) {
        // The finger is clamped to the picture first, then each moved edge is kept MIN_SIZE from
        // its opposite edge; dragging the top-left corner past the bottom-right leaves an 80 px
        // frame instead of flipping it.
        x = Math.max(imageBounds.left, Math.min(x, imageBounds.right));
        y = Math.max(imageBounds.top, Math.min(y, imageBounds.bottom));
        // Corners 0 and 2 move the left edge, 1 and 3 the right; 0 and 1 move the top, 2 and 3 the
        // bottom.
        if (corner == 0 || corner == 2) {
            frame.left = Math.min(x, frame.right - MIN_SIZE);
        } else {
            frame.right = Math.max(x, frame.left + MIN_SIZE);
        }
        if (corner == 0 || corner == 1) {
            frame.top = Math.min(y, frame.bottom - MIN_SIZE);
        } else {
            frame.bottom = Math.max(y, frame.top + MIN_SIZE);
        }
    }

    /** The part of the picture inside the frame; null while no picture is shown. */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable has pixels to copy; updateImageBounds also brings the frame up to
        // date before it is mapped.
        if (!(drawable instanceof BitmapDrawable) || !updateImageBounds()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        Matrix matrix = new Matrix(getImageMatrix());
        // Builds the same view mapping as updateImageBounds; its inverse takes the frame back into
        // bitmap pixels.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        if (!matrix.invert(inverse)) {
            return null;
        }
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        // Truncation and clamping keep the rectangle on the bitmap: a frame from x 100 to 500 at
        // scale 0.5 maps to 200 to 1000, an 800 px wide crop if the bitmap is that wide.
        int left = Math.max(0, (int) area.left);
        int top = Math.max(0, (int) area.top);
        int width = Math.min(source.getWidth() - left, (int) area.width());
        int height = Math.min(source.getHeight() - top, (int) area.height());
        // A frame that maps to no pixels, or lies off the bitmap, gives null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, width, height);
    }
}
