/*
 * Draws a vertical wheel of strings around one shared float, offset, which touch handling,
 * animation and drawing all read or write. Drags change offset directly through the
 * GestureDetector. A fling, a release or scrollToIndex runs a ValueAnimator that eases offset to a
 * whole multiple of itemHeight. Of these paths, only the animation's normal end commits
 * currentIndex and calls the OnChangeListener, so a wheel stopped midway never reports. onDraw
 * derives the middle row from offset on every frame.
 */
package com.norvero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为选中项，手指拖动或快速滑动后停在最近的一项上，
 * 选中项变化时回调 OnChangeListener。
 */
public class LoopView extends View {

    public interface OnChangeListener {
        void onChange(int index, String item);
    }

    private static final int VISIBLE_ITEMS = 7;

    private List<String> values = new ArrayList<String>();
    private int currentIndex;
    // 滚动距离，offset = index * itemHeight 时第 index 项在中间
    private float offset;
    /**
     * Twice the text size: 18sp at scaled density 2 gives 36px text and 72px rows. It is final, so
     * maxOffset and the measured height never need recomputing for it.
     */
    private final float itemHeight;
    private float scaleWidth = 1f;
    private int currentColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Set by onFling during the same ACTION_UP that onTouchEvent then checks, so the release snap
     * does not replace the fling animation.
     */
    private boolean flung;
    private ValueAnimator animator;
    private OnChangeListener onChangeListener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 2;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Catches a moving wheel under the finger; stopAnimation removes the listeners
                // first, so this cancel commits no index.
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises offset and brings
                // later rows to the centre; the clamp stops at both ends.
                offset = Math.max(0, Math.min(offset + distanceY, maxOffset()));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 按初速度估算滑行距离，停在最近的一项
                flung = true;
                // Adds a quarter of the velocity as extra travel: offset 144, itemHeight 72 and
                // velocityY -2000 give (144 + 500) / 72 ≈ 8.9, so row 9, then clamped to the list.
                scrollToIndex(Math.round((offset - velocityY / 4) / itemHeight), 600);
                return true;
            }
        });
    }

    public void setValues(List<String> values) {
        this.values = values;
        stopAnimation();
        currentIndex = clamp(currentIndex);
        offset = currentIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * 设置初始选中项，不回调监听。
     */
    public void setInitIndex(int index) {
        stopAnimation();
        // Jumps without animation, so no onAnimationEnd runs and no callback fires; a later scroll
        // back to this same index stays silent as well.
        currentIndex = clamp(index);
        offset = currentIndex * itemHeight;
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void scrollToIndex(int index) {
        scrollToIndex(index, 300);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * 宽度（wrap_content 时）为最长文字宽度的倍数。
     */
    public void setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
        requestLayout();
    }

    /**
     * 选中项文字颜色
     */
    public void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, values.size() - 1));
    }

    private float maxOffset() {
        return Math.max(0, values.size() - 1) * itemHeight;
    }

    private void stopAnimation() {
        if (animator != null) {
            // ValueAnimator.cancel calls onAnimationEnd, so the listeners are removed first;
            // otherwise an interrupted scroll would set currentIndex and fire onChange for a row
            // the wheel never reached.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void scrollToIndex(int index, long duration) {
        stopAnimation();
        final int target = clamp(index);
        animator = ValueAnimator.ofFloat(offset, target * itemHeight);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                offset = target * itemHeight;
                // onChange fires only when the landing row differs from the committed one, so
                // snapping back to the current row reports nothing.
                if (target != currentIndex) {
                    currentIndex = target;
                    if (onChangeListener != null) {
                        onChangeListener.onChange(target, values.get(target));
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parent from intercepting this gesture, so an enclosing scroller cannot take
        // the vertical drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flung = false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Runs after the detector, so onFling has already set flung for this release;
        // ACTION_CANCEL also snaps, leaving the wheel on a whole row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            scrollToIndex(Math.round(offset / itemHeight));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String value : values) {
            textWidth = Math.max(textWidth, paint.measureText(value));
        }
        int width = (int) (textWidth * scaleWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 选中区域上下两条分隔线
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int center = Math.round(offset / itemHeight);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Draws one extra row beyond each half of the seven, from center - 4 to center + 4 clipped
        // to the list, so rows sliding in at the edges are already painted.
        for (int i = Math.max(0, center - VISIBLE_ITEMS / 2 - 1); i <= Math.min(values.size() - 1, center + VISIBLE_ITEMS / 2 + 1); i++) {
            float y = centerY + i * itemHeight - offset;
            // 离中间越远越淡
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1)));
            paint.setColor(i == center ? currentColor : Color.GRAY);
            // setAlpha must follow setColor, which replaces alpha too. A row two rows from centre
            // has distance 144 / 288 = 0.5 and gets alpha 127.
            paint.setAlpha((int) (255 * (1 - distance)));
            canvas.drawText(values.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
