/*
 * Applies a user zoom-and-pan Matrix on top of the drawee's normal drawing. ScaleGestureDetector
 * and GestureDetector edit the matrix, fixBounds clamps it, and onDraw concatenates it before the
 * drawee draws. getDisplayRect recomputes the fit-centre image rect from the stored image size and
 * maps it through the matrix. Tap routing and clamping both rely on that rect, so they match the
 * picture only after update has supplied its size.
 */
package com.norvero.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可双指缩放、拖动的 SimpleDraweeView（图片按 fitCenter 显示），单击时区分点在图片上还是图片外。
 * 图片加载完成后调用 update 传入图片宽高。
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    /**
     * Only uniform postScale and postTranslate calls change it, so MSCALE_X is the zoom level,
     * kept between 1 and MAX_SCALE.
     */
    private final Matrix matrix = new Matrix();
    private int imageWidth, imageHeight;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Before update gives a size, the rect is the whole view, so every tap counts as a
                // photo tap. A tap a quarter of the way across the rect reports x = 0.25.
                if (rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        photoTapListener.onPhotoTap(PhotoDraweeView.this,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new, hence the negation.
                // At 1x fixBounds re-centres the image, so dragging only moves it once zoomed.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the scale stays within 1 to 3: at scale 2.5 a detector
                // factor of 1.5 is cut to 3 / 2.5 = 1.2.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
    }

    /**
     * 新图片的宽高，缩放复原。
     */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片当前在控件中的显示区域；宽高未知时为整个控件。
     */
    private RectF getDisplayRect() {
        float w = getWidth(), h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        if (imageWidth > 0 && imageHeight > 0) {
            float fit = Math.min(w / imageWidth, h / imageHeight);
            float dw = imageWidth * fit, dh = imageHeight * fit;
            rect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
        }
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白。
     */
    private void fixBounds() {
        RectF rect = getDisplayRect();
        matrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        invalidate();
    }

    private static float fix(float start, float end, float size) {
        if (end - start <= size) {
            // The content fits, so its midpoint moves to size / 2: start 10, end 70 and size 100
            // give a shift of 10, moving it to 20..80.
            return (size - end - start) / 2;
        }
        // The content is larger than the view: close a gap at the start, else one at the end, else
        // leave it.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大后拖动图片，不让外层翻页
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount keep the matrix from affecting anything drawn afterwards on the
        // same canvas.
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
