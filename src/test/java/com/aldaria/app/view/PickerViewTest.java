/*
 * Drives PickerView with raw touch events over the 24 hour strings "00" to "23" and checks which
 * string the select listener reports. The cases are wrap-around at both ends, drags over several
 * rows, a short drag that snaps back, and an unknown string passed to setSelected.
 */
package com.aldaria.app.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The picker's wheel wraps around: after the last string comes the first, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickerViewTest {
    private PickerView picker;
    /**
     * Collects each onSelect value; drag expects exactly one per gesture and removes it, so the
     * list is empty again after every drag.
     */
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        picker = new PickerView(RuntimeEnvironment.getApplication());
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.US, "%02d", i));
        }
        picker.setData(hours);
        // five rows of 100 px
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 500);
        picker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                picked.add(text);
            }
        });
    }

    /**
     * Each gesture is a down at fromY, a move to toY and an up at toY, 10 ms apart at the same x.
     */
    private String drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
        assertEquals(1, picked.size());
        return picked.remove(0);
    }

    @Test
    public void upFromLastWrapsToFirst() {
        picker.setSelected("23");
        // Moving up 100 px advances one row, so from index 23 the next index wraps around to 0.
        assertEquals("00", drag(250, 150));
    }

    @Test
    public void downFromFirstWrapsToLast() {
        picker.setSelected("00");
        assertEquals("23", drag(250, 350));
    }

    @Test
    public void severalRowsWrapAndAShortDragSnapsBack() {
        picker.setSelected("22");
        // A 300 px drag up is three rows: 22 + 3 = 25, which wraps to 1, "01". The next 40 px is
        // under half a row, so the wheel snaps back and reports "01" again. The last 400 px down
        // is four rows: 1 - 4 = -3, which wraps to 21.
        assertEquals("01", drag(450, 150));
        assertEquals("01", drag(250, 210));
        assertEquals("21", drag(50, 450));
    }

    @Test
    public void unknownStringKeepsSelection() {
        picker.setSelected("07");
        // "99" is not in the list, so the selection stays at "07" and one row up gives "08".
        picker.setSelected("99");
        assertEquals("08", drag(250, 150));
    }
}
