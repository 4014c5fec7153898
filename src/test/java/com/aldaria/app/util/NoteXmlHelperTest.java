/*
 * Saves one memo bean through NoteXmlHelper into the Robolectric application context, then reads
 * the list back and checks that the count and the content survive the round trip.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.aldaria.c6.bean.BwlDataBean;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteXmlHelperTest {

    @Test
    public void savedNotesAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BwlDataBean note = new BwlDataBean();
        note.setTitle("Shop");
        note.setContent("Shop milk");
        note.setType("1");
        // readNotes uses the same context, so it sees exactly what saveNotes just stored.
        NoteXmlHelper.saveNotes(context, Collections.singletonList(note));
        List<BwlDataBean> read = NoteXmlHelper.readNotes(context);
        assertEquals(1, read.size());
        assertEquals("Shop milk", read.get(0).getContent());
    }
}
