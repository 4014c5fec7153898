package com.aldaria.c6.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.aldaria.c6.bean.BwlDataBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The radio rows as a scrolling list binds them: rows leave the screen and their views come back for others. */
@RunWith(RobolectricTestRunner.class)
public class NdefRadioAdapterTest {

    @Test
    public void aRecycledCheckedRowLeavesTheTappedRowChecked() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(screen);
        screen.setContentView(list);
        List<BwlDataBean> items = new ArrayList<>();
        for (String type : new String[]{"1", "0", "0"}) {
            BwlDataBean item = new BwlDataBean();
            item.setTitle("Row " + items.size());
            item.setType(type);
            items.add(item);
        }
        NdefRadioAdapter adapter = new NdefRadioAdapter(screen, p -> { }, p -> { });
        adapter.setItems(screen, items);
        // Row 0 binds checked, then scrolls off: its view waits off screen for another row.
        NdefRadioAdapter.RadioViewHolder away = adapter.createHolder(list, 0);
        adapter.onBindViewHolder(away, 0);
        NdefRadioAdapter.RadioViewHolder shown = adapter.createHolder(list, 0);
        list.addView(shown.itemView);
        adapter.onBindViewHolder(shown, 1);
        shown.checkBox.performClick();
        // The checked view comes back for row 2, which binds unchecked.
        adapter.onBindViewHolder(away, 2);
        assertTrue(shown.checkBox.isChecked());
    }
}
