/*
 * Runs DialDesignActivity against ApiServer and checks its pager of album pages. Each page's grid
 * is filled from A/GetAlbum, pulling up requests the next page and appends it, and pulling down
 * reloads the first page. Tapping a cell puts that face's data into MyApplication. page finds the
 * page on screen, grid waits for that page to hold a given number of cells, and pull sends a touch
 * gesture to the page's refresh layout.
 */
package com.aldaria.c6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.GridView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.activity.DialDesignActivity;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.ImageBean;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch-face album (MyFragment's pages in DialDesignActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyFragmentTest {
    private ApiServer server;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        server = ApiServer.start();
        // The server's records are reset and a band address saved before the activity is built, so
        // each test starts from the same state.
        server.reset();
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", "C0:11:22:33:44:A1");
        pager = Robolectric.buildActivity(DialDesignActivity.class).setup().get().findViewById(R.id.pager);
    }

    /** The album page on screen. */
    private View page() {
        // computeScroll settles any pending scroll first, so the child whose left edge equals
        // scrollX is the page shown; null means none lines up yet.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private GridView grid(final int cells) {
        // Waits up to 10 s until the shown page's grid has an adapter with exactly this many items
        // and at least one laid-out child, since clicks need real child views.
        assertTrue(Band.runUntil(() -> page() != null && ((GridView) page().findViewById(R.id.gridview)).getAdapter() != null
                && ((GridView) page().findViewById(R.id.gridview)).getAdapter().getCount() == cells
                && ((GridView) page().findViewById(R.id.gridview)).getChildCount() > 0, 10000));
        return page().findViewById(R.id.gridview);
    }

    /** A finger pulling the page's list down (dy > 0) or up, once the last pull has settled. */
    private void pull(int dy) {
        final ViewGroup layout = page().findViewById(R.id.refresh_view);
        // The header and footer back at their idle texts are taken to mean the last pull has
        // settled before a new gesture starts.
        assertTrue(Band.runUntil(() -> "Pull down to refresh".equals(((TextView) layout.getChildAt(1)).getText().toString())
                && "Pull up to load more".equals(((TextView) layout.getChildAt(2)).getText().toString()), 10000));
        long t = SystemClock.uptimeMillis();
        // Down at y 300, a 40 px step in the pull's direction, half way, full way, then up where
        // it ended; for dy -600 that is 300, 260, 0, -300, -300, each event 20 ms after the last.
        float[] ys = {300, 300 + Math.signum(dy) * 40, 300 + dy / 2f, 300 + dy, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void sixTabsPagesLoadRefreshAndATapChoosesTheFace() {
        assertEquals(6, pager.getAdapter().getCount());
        grid(6);
        // Pulling up loads the next page, growing the grid from 6 to 12 cells.
        pull(-600);
        GridView grid = grid(12);
        // The latest request to A/GetAlbum must have asked for page 2.
        assertEquals("2", server.getRecords("A/GetAlbum").get(server.getRecords("A/GetAlbum").size() - 1).params.get("page"));
        grid.getChildAt(7).performClick();
        String face = ((ImageBean.DataBean) grid.getAdapter().getItem(7)).getData();
        assertTrue(Band.runUntil(() -> face.equals(MyApplication.getInstance().getDialData()), 5000));
        // The chosen face's data is 6048 characters, twice 3024.
        assertEquals(3024 * 2, face.length());
        // Pulling down reloads the first page, back to 6 cells.
        pull(600);
        grid(6);
    }

    @Test
    public void aPageBeyondTheLastIsRefusedWithItsTip() {
        // Tab 1 holds only 5 faces, so loading more finds nothing: a No data toast, a request with
        // tid 1, and the grid unchanged.
        pager.setCurrentItem(1, false);
        grid(5);
        pull(-600);
        assertTrue(Band.runUntil(() -> "No data".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("1", server.getRecords("A/GetAlbum").get(server.getRecords("A/GetAlbum").size() - 1).params.get("tid"));
        grid(5);
    }
}
