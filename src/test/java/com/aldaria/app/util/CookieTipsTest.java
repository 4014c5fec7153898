/*
 * Checks the forms of TipUtil.showTip in a Robolectric activity. It finds the newest Cookie view
 * added to a parent and reads that view's title and message, treating a view that is not visible
 * as absent. Tips from showTip are looked for in the content view, and the tip with a duration in
 * the window's decor view.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vlawatch.citya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieTipsTest {

    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Cookie shownIn(ViewGroup parent) {
        // Scans the children from last to first, so the tip added most recently is found when
        // earlier tips are still attached.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof Cookie) return (Cookie) parent.getChildAt(i);
        }
        throw new AssertionError("no tip shown");
    }

    private static String text(View cookie, int id) {
        TextView view = (TextView) cookie.findViewById(id);
        // A hidden text view reads as null, so a missing title can be asserted as null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void stringIdPassedFirstShowsAsTitle() {
        // With two string ids, the first must become the title and the second the message, with
        // the icon hidden.
        TipUtil.showTip(activity, R.string.main_commind, R.string.up_fail);
        Cookie cookie = shownIn((ViewGroup) activity.findViewById(android.R.id.content));
        assertEquals(activity.getString(R.string.main_commind), text(cookie, R.id.tv_title));
        assertEquals(activity.getString(R.string.up_fail), text(cookie, R.id.tv_message));
        assertEquals(View.GONE, cookie.findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void everyTipFormShows() {
        // Passing 0 first must leave the title view hidden.
        TipUtil.showTip(activity, 0, R.string.up_fail);
        assertEquals(null, text(shownIn((ViewGroup) activity.findViewById(android.R.id.content)), R.id.tv_title));
        TipUtil.showTip(activity, 1, "plain");
        assertEquals("plain", text(shownIn((ViewGroup) activity.findViewById(android.R.id.content)), R.id.tv_message));
        TipUtil.showTip(activity, "Title", "Message");
        assertEquals("Title", text(shownIn((ViewGroup) activity.findViewById(android.R.id.content)), R.id.tv_title));

        TipUtil.showTipWithDuration(activity, "Name too long", "At most 20 bytes", 3000L);
        // The tip with a duration is searched for in the decor view, not the content view.
        Cookie top = shownIn((ViewGroup) activity.getWindow().getDecorView());
        assertEquals("Name too long", text(top, R.id.tv_title));
        assertEquals("At most 20 bytes", text(top, R.id.tv_message));
    }
}
