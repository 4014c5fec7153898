/*
 * Robolectric tests of NDEFTagActivity's three tabs, card, text and URL, which push a tag to the
 * band and keep each tab's history in XML files read through TagXmlHelper. tab() finds a tab's
 * fragment view by its fragment tag. push() types the content, taps send and waits until the band
 * has a new frame and the success tip shows. The second test saves twenty text tags before opening
 * the screen and checks that only the checked row shows its mark while the list scrolls.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.aldaria.app.util.TagXmlHelper;
import com.aldaria.c6.bean.TagDataBean;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.Host;
import com.aldaria.stubs.start.Steps;
import com.vlawatch.citya.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class NDEFTagActivityTest {

    private static View tab(NDEFTagActivity screen, int tag) {
        // Index 0, 1 and 2 pick the card, text and URL fragment; the fragment must already be
        // attached for its view to be found.
        return screen.getSupportFragmentManager().findFragmentByTag(new String[]{"ndef_mp", "ndef_txt", "ndef_web"}[tag]).getView();
    }

    private static void push(Band band, NDEFTagActivity screen, View tab, String text) {
        // Counting the frames first lets the wait tell this push's frame from the earlier ones.
        int sent = band.frames.size();
        ((EditText) tab.findViewById(R.id.et_content)).setText(text);
        tab.findViewById(R.id.tv_mn).performClick();
        Screens.waitFor(() -> band.frames.size() > sent && Ui.texts(screen).contains(Ui.str(R.string.ndef_push_success)));
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void theCardTextAndUrlTagsArePushedAndTheirHistoryKept() throws Exception {
        // Gives the band that the screens opened afterwards talk to.
        Band band = Screens.connect();
        NDEFTagActivity screen = Screens.open(NDEFTagActivity.class);
        View mp = tab(screen, 0);
        ((EditText) mp.findViewById(R.id.et_content2)).setText("13800000000");
        ((EditText) mp.findViewById(R.id.et_content3)).setText("ann@example.com");
        push(band, screen, mp, "Ann Lee");
        String card = new String(band.ndef, StandardCharsets.UTF_8);
        assertTrue(card.contains("BEGIN:VCARD"));
        // The card is a vCard with CRLF line ends and the number on a TEL;CELL line.
        assertTrue(card.contains("\r\nTEL;CELL:13800000000\r\n"));

        screen.findViewById(R.id.tv_tab_txt).performClick();
        // A short wait lets the tab switch finish before its fragment is looked up.
        Band.runUntil(() -> false, 200);
        View txt = tab(screen, 1);
        push(band, screen, txt, "Hello band");
        // Byte 32 of the pushed data is 0xF0 for a text tag; the URL tag below has 0 there.
        assertEquals((byte) 0xF0, band.ndef[32]);
        push(band, screen, txt, "Second tag");
        ViewGroup list = txt.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getChildCount() == 2);
        // Pick into the editor, swipe away: the list in XML follows.
        Band.runUntil(() -> false, 500);
        // Row 1 holds the second push, and tapping it loads that text into the editor.
        Steps.tap(list, 1);
        assertEquals("Second tag", ((EditText) txt.findViewById(R.id.et_content)).getText().toString());
        // Swiping row 0 removes the first text, so only the second one is left in the saved file.
        Steps.swipe(list, 0);
        Screens.waitFor(() -> TagXmlHelper.readTags(screen, "TAG_URL_TXT_DATA.xml").size() == 1);
        assertEquals("Second tag", TagXmlHelper.readTags(screen, "TAG_URL_TXT_DATA.xml").get(0).getContent());

        screen.findViewById(R.id.tv_tab_web).performClick();
        Band.runUntil(() -> false, 200);
        push(band, screen, tab(screen, 2), "http://example.com");
        assertEquals(0, band.ndef[32]);
        // The earlier push's tip may still show: wait for this one's reply to be kept.
        Screens.waitFor(() -> TagXmlHelper.readTags(screen, "TAG_URL_DATA.xml").size() == 1);
    }

    @Test
    public void aCheckedTagKeepsItsMarkToItselfWhenTheListScrolls() throws Exception {
        List<TagDataBean> tags = new ArrayList<>();
        // Twenty rows, enough that the list has to scroll and reuse its row views.
        for (int i = 0; i < 20; i++) {
            tags.add(new TagDataBean());
            tags.get(i).setContent("Tag " + i);
        }
        TagXmlHelper.saveTags(RuntimeEnvironment.getApplication(), "TAG_URL_TXT_DATA.xml", tags);
        // Host is booted after the tags are saved, and this test connects no band.
        Host.boot();
        NDEFTagActivity screen = Screens.open(NDEFTagActivity.class);
        screen.findViewById(R.id.tv_tab_txt).performClick();
        Band.runUntil(() -> false, 200);
        RecyclerView list = tab(screen, 1).findViewById(R.id.recycler_view);
        // Each row's radio button takes the row's position as its id.
        list.getChildAt(0).findViewById(0).performClick();
        // Scrolled down a tenth of its height at a time, only that tag's row shows the mark.
        for (int step = 0; step < 20; step++) {
            // Twenty steps of a tenth each scroll up to two list heights, so reused views must
            // show each row's own state.
            list.scrollBy(0, list.getHeight() / 10);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int at = list.getChildAdapterPosition(row);
                // Each row's button is found by its adapter position, and only position 0 may be
                // checked.
                assertEquals(at == 0, ((CompoundButton) row.findViewById(at)).isChecked());
            }
        }
    }
}
