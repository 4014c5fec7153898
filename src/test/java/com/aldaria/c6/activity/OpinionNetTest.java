/*
 * Robolectric tests of OpinionActivity's feedback form. submit() fills phone, name and notes and
 * taps commit, and tip() waits for a string to appear anywhere in the window's view tree, found
 * through shows(). The first test checks the fields of the posted note and that the notes box is
 * cleared. The second checks the tip for each empty field and the 240-character limit, and that
 * only the valid submit reached the server.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback form against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpinionNetTest {
    private ApiServer server;
    private OpinionActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        server = ApiServer.start();
        server.reset();
        // The saved address is posted as btadd, with its colons dropped.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", "C0:11:22:33:44:A1");
        screen = Robolectric.buildActivity(OpinionActivity.class).setup().get();
    }

    /** Whether a view under root shows this text (the screen's tips are views on it). */
    static boolean shows(View root, String text) {
        // A depth-first walk: a TextView with exactly this text matches, and a ViewGroup is
        // searched through its children in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void submit(String phone, String name, String notes) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_pepple)).setText(name);
        ((EditText) screen.findViewById(R.id.et_content)).setText(notes);
        screen.findViewById(R.id.tv_commit).performClick();
    }

    private boolean tip(int string) {
        final String text = screen.getString(string);
        // Searching from the decor view also finds tips drawn over the screen's content.
        return Band.runUntil(() -> shows(screen.getWindow().getDecorView(), text), 5000);
    }

    @Test
    public void feedbackIsPostedAndTheFormCleared() {
        submit("13800138000", "Li Lei", "The strap is great");
        assertTrue(tip(R.string.up_success));
        Map<String, String> note = server.getNotes().get(0);
        assertEquals("Li Lei", note.get("contacts"));
        assertEquals("13800138000", note.get("contactm"));
        assertEquals("The strap is great", note.get("notes"));
        assertEquals("C011223344A1", note.get("btadd"));
        // The notes box is emptied after a successful post.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void emptyFieldsAndOver240CharactersAreNotSent() {
        submit("", "Li Lei", "notes");
        assertTrue(tip(R.string.lxfs));
        submit("13800138000", "", "notes");
        assertTrue(tip(R.string.lxr));
        submit("13800138000", "Li Lei", "");
        assertTrue(tip(R.string.myj));
        StringBuilder notes = new StringBuilder();
        // 241 characters, one over the limit, give the too-long tip and a 241/240 counter.
        for (int i = 0; i < 241; i++) {
            notes.append('x');
        }
        submit("13800138000", "Li Lei", notes.toString());
        assertTrue(tip(R.string.bwl_content_too_long));
        assertEquals("241/240", ((TextView) screen.findViewById(R.id.tv_command)).getText().toString());
        // 240 characters are still accepted.
        submit("13800138000", "Li Lei", notes.substring(1));
        assertTrue(tip(R.string.up_success));
        // Of the five submits, only the last reached the server.
        assertEquals(1, server.getRecords("U/Snotes").size());
    }
}
