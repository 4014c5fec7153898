/*
 * Draws the divider in two steps that RecyclerView calls. getItemOffsets reserves a strip of size
 * pixels under a row, and onDraw paints that strip for each attached child. Both skip the last
 * adapter position, so the list ends without a line.
 */
package com.aldaria.c6.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider of the given colour under every row but the last.
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size = 1;

    public DefaultItemDecoration(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // For example, with 5 items, positions 0 to 3 get a 1-pixel bottom offset and position 4
        // gets 0.
        outRect.set(0, 0, 0, position < count - 1 ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position, such as rows being removed, get no line drawn.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            // Adding translationY makes the line follow its row while the row animates.
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
        }
    }
}
