/*
 * Builds a SwipeMenuRecyclerView with four 50 px rows inside a 300 × 400 activity layout and drags
 * the first row down after a long press. An ItemMoveListener swaps the backing list and notifies
 * the adapter. The tests check the reported move and the resulting list order with long-press drag
 * turned on and off.
 */
package com.aldaria.app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldaria.c6.touch.ItemMoveListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A long-press drag goes through TouchHelper to the ItemMoveListener, which reorders the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeMenuRecyclerViewTest {
    /**
     * JUnit 4 creates a new test instance for each method, so rows and moved start fresh in each
     * test.
     */
    private final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
    /**
     * The pair -1, -1 means no move was reported; onItemMove overwrites it with the source and
     * target positions.
     */
    private final int[] moved = {-1, -1};

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Rows are 50 px tall, so all four fit in the 400 px list and each gets a child view,
            // as build asserts.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };

    private SwipeMenuRecyclerView build(boolean longPressDrag) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuRecyclerView rv = new SwipeMenuRecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        rv.setOnItemMoveListener(new ItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Positions are read before the swap. Swapping rows and then calling
                // notifyItemMoved keeps the adapter in step with the list, and returning true
                // accepts the move.
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                Collections.swap(rows, from, to);
                adapter.notifyItemMoved(from, to);
                moved[0] = from;
                moved[1] = to;
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder source) {
            }
        });
        // This flag is the only difference between the two tests.
        rv.setLongPressDragEnabled(longPressDrag);
        FrameLayout root = new FrameLayout(activity);
        root.addView(rv, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        // Runs the main-looper work left pending by setContentView before the explicit measure and
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 400);
        assertEquals(4, rv.getChildCount());
        return rv;
    }

    /** Presses row 0, holds past the long-press time, then drags it down 60 px (past row 1). */
    private void pressHoldAndDrag(SwipeMenuRecyclerView rv) {
        long t = SystemClock.uptimeMillis();
        // y = 25 is the middle of row 0, which spans 0 to 50.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 25, 0));
        // Advancing the looper clock by two seconds lets the long-press timeout fire while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        long now = SystemClock.uptimeMillis();
        // Four 15 px steps, 16 ms apart, carry row 0's centre from 25 to 85, beyond row 1's centre
        // at 75.
        float[] ys = {40, 55, 70, 85};
        for (float y : ys) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, 100, y, 0));
            now += 16;
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_UP, 100, 85, 0));
        // Lets the drop and any posted work finish before the test reads rows and moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDragSwapsRowsAndReportsTheMove() {
        pressHoldAndDrag(build(true));
        assertArrayEquals(new int[]{0, 1}, moved);
        assertEquals(Arrays.asList("b", "a", "c", "d"), rows);
    }

    @Test
    public void withoutLongPressDragNothingMoves() {
        pressHoldAndDrag(build(false));
        assertArrayEquals(new int[]{-1, -1}, moved);
        assertEquals(Arrays.asList("a", "b", "c", "d"), rows);
    }
}
