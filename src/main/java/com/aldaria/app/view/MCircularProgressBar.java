/*
 * Each colour or width setter stores a field and invalidates, and the two width setters also
 * request a new layout. onMeasure forces a square, and onDraw fits both rings into one oval inset
 * by half the wider stroke. The setters can be called in any order, before or after the view is
 * shown.
 */
package com.aldaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a full background ring with an arc over it from the top, clockwise, for the
 * progress (0 to 100). setBackgroundColor colours the background ring, not the view.
 */
public class MCircularProgressBar extends View {

    private static final int MAX = 100;

    private int progress;
    private int color = Color.WHITE;
    private int backgroundRingColor = Color.GRAY;
    /**
     * Stroke widths are raw pixels, not scaled by screen density; the int setters store them as
     * floats.
     */
    private float progressBarWidth = 3;
    private float backgroundProgressBarWidth = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MCircularProgressBar(Context context) {
        this(context, null);
    }

    public MCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * super is not called, so the view's own background is left unchanged and only the ring colour
     * moves.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundRingColor = color;
        invalidate();
    }

    public void setProgressBarWidth(int width) {
        this.progressBarWidth = width;
        requestLayout();
        invalidate();
    }

    public void setBackgroundProgressBarWidth(int width) {
        this.backgroundProgressBarWidth = width;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller side wins: a 300x200 measure gives 200x200, keeping the ring a circle rather
        // than an ellipse.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With widths 3 and 1 the inset is 1.5 px, so the wider stroke, centred on the oval edge,
        // stays inside the padding.
        float inset = Math.max(progressBarWidth, backgroundProgressBarWidth) / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(backgroundRingColor);
        paint.setStrokeWidth(backgroundProgressBarWidth);
        canvas.drawOval(oval, paint);
        paint.setColor(color);
        paint.setStrokeWidth(progressBarWidth);
        // An angle of -90 starts the arc at 12 o'clock, and progress 25 sweeps 90 degrees. It is
        // drawn after the background ring so it covers it.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
