/*
 * Drives BwlActivity against the Band from Screens.connect. It adds memos through the add dialog,
 * reorders and deletes rows, and checks the stored list. It also checks the question asked when
 * leaving with unsynced memos, the memos the band records on sync, and how an empty list clears
 * them. Band.removeAll after the test resets the band.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldaria.app.util.BwlDataStore;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.Steps;
import com.vlawatch.citya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class BwlActivityTest {

    // Opens the add dialog, types the text, presses yes and returns the dialog so the caller can
    // see whether it stayed open.
    private static Dialog enter(BwlActivity screen, String text) {
        Band.runUntil(() -> false, 100); // ButterKnife takes one click a frame
        screen.findViewById(R.id.rv_add_bwl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.message)).setText(text);
        d.findViewById(R.id.yes).performClick();
        return d;
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void memosAreAddedReorderedDeletedSyncedAndGuardOnLeaving() throws Exception {
        Band band = Screens.connect();
        BwlActivity screen = Screens.open(BwlActivity.class);
        // A title over 20 UTF-8 bytes is refused with its remind, and nothing is added.
        Dialog refused = enter(screen, "Einkaufsliste für Mo\nMilch");
        // The title is the text before the newline. "Einkaufsliste für Mo" has 20 characters but
        // 21 UTF-8 bytes, because ü takes two.
        assertTrue(refused.isShowing());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tv_bwl_remind).getVisibility());
        refused.dismiss();
        // The first line becomes the title and the rest the content, so the band later receives
        // "Shop | milk"; "Call mum" has no content after its title.
        enter(screen, "Shop\nmilk");
        enter(screen, "Call mum");
        enter(screen, "Old");
        ViewGroup list = screen.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getChildCount() == 3);
        Band.runUntil(() -> false, 500);
        // The synced order below implies new rows are appended. Shop, Call mum, Old becomes Call
        // mum, Shop, Old after the drag, and deleting row 2 removes Old.
        Steps.drag(list, 0, 1);
        list.getChildAt(2).findViewById(R.id.ll_delete).performClick();
        assertEquals(2, BwlDataStore.loadBwlData(screen).size());

        // Leaving with unsynced memos asks first.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bwl_no).performClick();

        // Sync: each memo as 0x44, "OK" marks it synced; then leaving needs no question.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.waitFor(() -> band.memos.size() == 2 && Ui.texts(screen).contains(Ui.str(R.string.sync_success)));
        assertEquals("Call mum | ", band.memos.get(0));
        assertEquals("Shop | milk", band.memos.get(1));
        assertEquals("0", BwlDataStore.loadBwlData(screen).get(1).getType());

        // The empty list clears the band's memos.
        list.getChildAt(1).findViewById(R.id.ll_delete).performClick();
        // Row 1 was deleted first, so index 0 is still valid here while the list shrinks.
        list.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.waitFor(() -> band.memos.isEmpty() && "memos cleared".equals(band.frames.get(band.frames.size() - 1).text));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
