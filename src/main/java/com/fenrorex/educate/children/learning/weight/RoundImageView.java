/*
 * Draws a bitmap fitted inside the view and clipped to a rounded rectangle whose corners sit on
 * the image's edges, not the view's. setSource decodes a file and requests a redraw. Each onDraw
 * then recomputes the fit matrix and bounds, builds a BitmapShader with that matrix and fills the
 * rounded rectangle with it.
 */
package com.fenrorex.educate.children.learning.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenrorex.educate.children.learning.R;

import educate.fenrorex.common.util.DimenUtils;

public class RoundImageView extends View {

    private Paint paint;
    private RectF bounds;

    private Bitmap bitmap;
    private Matrix matrix;

    private int viewWidth;
    private int viewHeight;
    private float radius;
    private float offsetX;
    private float offsetY;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LearnRoundImageView);
        // The corner radius defaults to 30dp.
        radius = a.getDimensionPixelSize(R.styleable.LearnRoundImageView_learnRadius, DimenUtils.dp2px(getContext(), 30.0F));
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // When a shader is set it supplies the fill colours, so this red is never visible.
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);

        matrix = new Matrix();
        bounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until setSource has decoded a file.
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        // A new shader is built on every frame because the matrix depends on the current size. The
        // bounds cover exactly the scaled image, so clamping never stretches edge pixels.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    private void updateMatrix() {
        matrix.reset();

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float sh = viewHeight / bh;
        float sw = viewWidth / bw;
        // For a 300x300 view and a 600x300 bitmap, sh = 1 and sw = 0.5, so scale = 0.5, offsetY =
        // (300 - 150) / 2 = 75 and the bounds are 0, 75, 300, 225.
        float scale = Math.min(sh, sw);
        matrix.preScale(scale, scale);

        // Only one offset is non-zero per call; the other is reset to zero.
        if (sh < sw) {
            offsetX = (viewWidth - bw * scale) / 2;
            offsetY = 0;
        } else {
            offsetX = 0;
            offsetY = (viewHeight - bh * scale) / 2;
        }
        matrix.postTranslate(offsetX, offsetY);

        // The bounds match the scaled image, so the corners are rounded on the picture itself and
        // the empty margins stay clear.
        bounds.left = offsetX;
        bounds.top = offsetY;
        bounds.right = bw * scale + offsetX;
        bounds.bottom = bh * scale + offsetY;
    }

    public void setSource(String path) {
        // Decodes at full resolution on the calling thread. decodeFile returns null for a file it
        // cannot decode, and the view then stays blank.
        bitmap = BitmapFactory.decodeFile(path);
        invalidate();
    }
}
