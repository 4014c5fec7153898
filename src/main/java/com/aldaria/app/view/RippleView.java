/*
 * Touch events drive a frame counter that a posted runnable advances every 16 ms. dispatchDraw
 * paints, after the children, a circle whose radius grows with that counter, so the circle covers
 * them. The counter stops at the last frame while the finger is down, and the ripple is cleared
 * once the finger is up.
 */
package com.aldaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable container. A touch spreads a translucent circle from the finger over the whole
 * view; it goes once it has filled the view and the finger has lifted.
 */
public class RippleView extends RelativeLayout {

    private static final long FRAME_MS = 16;
    private static final int FRAMES = 15;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    /**
     * -1 when no ripple shows, otherwise 0 to FRAMES.
     */
    private int frame = -1;
    private boolean pressedDown;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frame < 0) {
                return;
            }
            if (frame < FRAMES) {
                frame++;
            } else if (!pressedDown) {
                frame = -1;
            }
            invalidate();
            // E.g. after an early release, frame keeps climbing to 15 and one more run sets it to
            // -1. While the finger is still down at 15, the chain stops and the release restarts
            // it.
            if (frame >= 0 && (frame < FRAMES || !pressedDown)) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setWillNotDraw(false);
        paint.setColor(Color.argb(40, 0, 0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                centerX = event.getX();
                centerY = event.getY();
                pressedDown = true;
                frame = 0;
                // Removing before posting keeps a single frame chain, so a new touch restarts the
                // ripple from frame 0.
                removeCallbacks(nextFrame);
                post(nextFrame);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedDown = false;
                removeCallbacks(nextFrame);
                post(nextFrame);
                break;
        }
        // The parent still handles clicks; because the view is clickable it returns true for the
        // down, so the up also arrives here.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frame >= 0) {
            // The radius that reaches the farthest corner. E.g. a 200 x 100 view touched at (50,
            // 30) gives hypot(150, 70) ≈ 165.5, so frame 5 draws a radius of about 55.2.
            float maxRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
                    Math.max(centerY, getHeight() - centerY));
            canvas.drawCircle(centerX, centerY, maxRadius * frame / FRAMES, paint);
        }
    }
}
