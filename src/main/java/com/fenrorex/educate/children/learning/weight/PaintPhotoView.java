/*
 * Shows an image fitted inside the view under a translucent mask, and lets a finger drag erase the
 * mask along thick round strokes. The bounding box of the last gesture becomes the region that
 * getCroppedBitmap cuts from the decoded bitmap. setBitmap stores a path, and decoding waits until
 * the view size is known. Each onDraw recomputes the matrix, scale and offsets, which
 * updateDirtyRect and getCroppedBitmap then read, so those values are valid only after at least
 * one draw. Touch events rebuild the stroke list for each gesture, and recycleBitmap frees the
 * image when the view is detached.
 */
package com.fenrorex.educate.children.learning.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrorex.educate.children.learning.R;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageUtils2;

import java.util.ArrayList;
import java.util.List;

public class PaintPhotoView extends View {

    private Paint paint;
    private Matrix matrix;

    private String imagePath;
    private Bitmap bitmap;
    private float viewWidth;
    private float viewHeight;
    private float offsetTop = 0;
    private float offsetLeft = 0;
    private float scale;

    /**
     * ARGB colour drawn over the whole view. The default is partly transparent black.
     */
    private int maskColor = 0x99000000;
    /**
     * Under DST_OUT only the brush's alpha counts. An opaque brush clears the mask completely, and
     * its hue never shows.
     */
    private int brushColor = Color.RED;
    private int strokeWidth = 40;
    /**
     * Line segments of the current gesture only, in view coordinates. The list is cleared on each
     * ACTION_DOWN.
     */
    private List<Stroke> strokes = new ArrayList<>();
    private float lastX = 0;
    private float lastY = 0;

    /**
     * View-space bounding box of the last completed gesture. It stays zero-sized until a finger is
     * first lifted.
     */
    private Rect dirtyRect;

    public PaintPhotoView(Context context) {
        this(context, null);
    }

    public PaintPhotoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LearnPaintPhotoView);
        maskColor = a.getColor(R.styleable.LearnPaintPhotoView_learnPaintShadowColor, 0x99000000);
        // The default is 20dp. The same value is the paint's stroke width and half of it pads the
        // dirty rectangle, so the rectangle covers the drawn line thickness.
        strokeWidth = a.getDimensionPixelSize(R.styleable.LearnPaintPhotoView_learnPaintStrokeWidth, (int) DimenUtils.dp2pxFloat(getContext(), 20));
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        matrix = new Matrix();
        dirtyRect = new Rect(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Decoding needs the view size. Once the size is known, setBitmap and a re-attach also
        // decode.
        decodeBitmap();
    }

    /**
     * 解码位图
     */
    private void decodeBitmap() {
        // Skipped once a bitmap exists; setBitmap and recycleBitmap clear it so a new decode runs.
        if (TextUtils.isEmpty(imagePath) || bitmap != null) {
            return;
        }
        // Decoding is sampled to the current view size rather than loading the full-resolution
        // file.
        bitmap = ImageUtils2.decodeSampledFile(imagePath, viewWidth, viewHeight, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch collapses the rectangle onto the touch point and discards the old
                // strokes. Each gesture therefore replaces the previous selection, and
                // getCroppedBitmap returns null until the finger lifts.
                lastX = event.getX();
                lastY = event.getY();
                dirtyRect.left = (int) lastX;
                dirtyRect.right = (int) lastX;
                dirtyRect.top = (int) lastY;
                dirtyRect.bottom = (int) lastY;
                strokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Each move adds the segment from the previous point, so the path is a chain of
                // joined lines.
                strokes.add(new Stroke(lastX, lastY, x, y));
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The final segment is added before the bounds are computed, so the release point
                // is included.
                strokes.add(new Stroke(lastX, lastY, event.getX(), event.getY()));
                updateDirtyRect();
                break;
        }
        // Returning true claims the gesture. Without it, no MOVE or UP events would arrive after
        // DOWN.
        invalidate();
        return true;
    }

    /**
     * 更新脏区域
     */
    private void updateDirtyRect() {
        for (Stroke stroke : strokes) {
            // The rectangle grows by half the stroke width around each segment. With stroke width
            // 40, a down point at (100,50) and a segment to (140,80), it becomes left 80, top 30,
            // right 160, bottom 100.
            dirtyRect.left = Math.min(dirtyRect.left, (int) Math.min(stroke.startX, stroke.endX) - strokeWidth / 2);
            dirtyRect.right = Math.max(dirtyRect.right, (int) Math.max(stroke.startX, stroke.endX) + strokeWidth / 2);
            dirtyRect.top = Math.min(dirtyRect.top, (int) Math.min(stroke.startY, stroke.endY) - strokeWidth / 2);
            dirtyRect.bottom = Math.max(dirtyRect.bottom, (int) Math.max(stroke.startY, stroke.endY) + strokeWidth / 2);
        }
        // Clamped to the image as drawn, centred inside the view between its offsets.
        dirtyRect.left = Math.max(dirtyRect.left, (int) offsetLeft);
        // The same offset is used on both sides because the image is centred.
        dirtyRect.right = Math.min(dirtyRect.right, (int) (viewWidth - offsetLeft));
        dirtyRect.top = Math.max(dirtyRect.top, (int) offsetTop);
        dirtyRect.bottom = Math.min(dirtyRect.bottom, (int) (viewHeight - offsetTop));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap has been decoded, which also leaves scale at its
        // previous value.
        if (bitmap == null) {
            return;
        }

        // Recomputed on every frame so that a size change or a new bitmap takes effect. The
        // results also feed the cropping code.
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, paint);

        // The mask and the strokes are composited in an offscreen layer. DST_OUT therefore cuts
        // holes only in the mask, and the image shown below stays intact.
        int saved = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setColor(brushColor);
        if (strokes.size() > 0) {
            for (Stroke stroke : strokes) {
                canvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, paint);
            }
        }
        // The shared paint also draws the bitmap on the next frame, so the transfer mode has to be
        // cleared here.
        paint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    public void setBitmap(String path) {
        this.imagePath = path;
        bitmap = null;
        // Before layout the size is 0, so decoding is left to onSizeChanged.
        if (viewWidth > 0 && viewHeight > 0) {
            decodeBitmap();
        }
        invalidate();
    }

    /**
     * Returns null when nothing was selected or no image is loaded. It maps view coordinates to bitmap coordinates: with
     * scale 0.5 and offsetLeft 100, a left edge of 300 gives x = 400 and a width of 200 gives 400.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap dirtyBitmap = null;
        if (bitmap != null && dirtyRect.width() > 0 && dirtyRect.height() > 0) {
            int x = dirtyRect.left;
            int y = dirtyRect.top;
            int width = dirtyRect.width();
            int height = dirtyRect.height();
            // Scale is 0 only before the first draw. In that case the view coordinates are used
            // unchanged.
            if (scale != 0) {
                // The compound division truncates to int.
                width /= scale;
                height /= scale;
                x = (int) ((x - offsetLeft) / scale);
                y = (int) ((y - offsetTop) / scale);
            }
            // Bitmap.createBitmap throws if the region reaches past the bitmap's edges. The region
            // must stay inside the decoded image.
            dirtyBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        }
        return dirtyBitmap;
    }

    private void updateMatrix() {
        matrix.reset();

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float sh = viewHeight / bh;
        float sw = viewWidth / bw;
        // The smaller ratio fits the whole image. For a 1000x800 view and a 2000x1000 bitmap, sh =
        // 0.8 and sw = 0.5, so scale = 0.5, the image is 1000x500, offsetTop = (800 - 500) / 2 =
        // 150 and offsetLeft = 0.
        scale = Math.min(sh, sw);
        // The scale is applied first, so the translation that follows is in view pixels.
        matrix.preScale(scale, scale);

        // Fit-inside scaling; only the axis with spare room gets an offset, and the other is 0.
        if (sh < sw) {
            offsetLeft = (viewWidth - bw * scale) / 2;
            offsetTop = 0;
        } else {
            offsetTop = (viewHeight - bh * scale) / 2;
            offsetLeft = 0;
        }
        matrix.postTranslate(offsetLeft, offsetTop);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the bitmap that onDetachedFromWindow recycled, but only after the view has been
        // measured.
        if (viewWidth > 0 && viewHeight > 0) {
            decodeBitmap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is freed on detach. It is decoded again on the next attach or size change.
        recycleBitmap();
    }

    /**
     * 回收位图
     */
    public void recycleBitmap() {
        // Clearing the reference makes onDraw skip drawing and lets decodeBitmap decode again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * One straight segment of a drag, from the previous touch point to the current one.
     */
    class Stroke {
        float startX;
        float startY;
        float endX;
        float endY;

        public Stroke(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
