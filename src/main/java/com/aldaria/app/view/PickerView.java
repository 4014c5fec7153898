package com.aldaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings. The selected string sits in the middle row with its neighbours above and
 * below; the wheel wraps around, so the first string follows the last. Dragging up by one row
 * selects the next string, dragging down the previous one. When the finger lifts the wheel snaps
 * to the nearest row and the listener gets the selected string.
 */
public class PickerView extends View {

    /** Rows shown: the selected one and two on each side. */
    private static final int VISIBLE_ROWS = 5;

    private final List<String> data = new ArrayList<>();
    private int selected;
    /** How far the rows are shifted down from their resting place, in pixels. */
    private float offset;
    private float lastY;
    private OnSelectListener onSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor = Color.parseColor("#333333");
    private final int normalColor = Color.parseColor("#AAAAAA");

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setData(List<String> datas) {
        data.clear();
        if (datas != null) {
            data.addAll(datas);
        }
        selected = 0;
        offset = 0;
        invalidate();
    }

    /**
     * Selects the given string without telling the listener. A string not in the data changes
     * nothing.
     */
    public void setSelected(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                if (row > 0) {
                    // Rows moving down bring the previous string to the middle, rows moving up
                    // the next one; both wrap around the ends of the data.
                    while (offset > row / 2) {
                        selected = (selected - 1 + data.size()) % data.size();
                        offset -= row;
                    }
                    while (offset < -row / 2) {
                        selected = (selected + 1) % data.size();
                        offset += row;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float maxSize = row * 0.7f;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // With fewer strings than rows each string is drawn once.
            if (data.size() < VISIBLE_ROWS + 2 && (i < -(data.size() - 1) / 2 || i > data.size() / 2)) {
                continue;
            }
            float y = centerY + i * row + offset;
            float distance = Math.abs(y - centerY) / (row * half);
            float scale = Math.max(0f, 1f - distance);
            paint.setTextSize(maxSize * (0.6f + 0.4f * scale));
            paint.setColor(i == 0 ? selectedColor : normalColor);
            paint.setAlpha((int) (255 * Math.max(0.2f, scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2;
            int index = ((selected + i) % data.size() + data.size()) % data.size();
            canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
