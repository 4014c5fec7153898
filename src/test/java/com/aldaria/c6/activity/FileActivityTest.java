/*
 * Checks FileActivity. Pushing without a picked file shows a tip and sends nothing. A file picked
 * through the activity-result flow is shown by name and pushed to the Band as 0x46 frames, and the
 * received bytes and the packet count are compared. Band.removeAll after the test resets the band.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.Media;
import com.vlawatch.citya.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class FileActivityTest {

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void aPickedFileIsPushedWithItsProgress() throws Exception {
        Band band = Screens.connect();
        FileActivity screen = Screens.open(FileActivity.class);
        screen.findViewById(R.id.tv_file_push).performClick();
        Screens.waitFor(() -> Ui.texts(screen).contains(Ui.str(R.string.file_not_choice)));
        assertNull(band.last(0x46));

        File file = File.createTempFile("band-note", ".txt");
        // 1059 bytes cycling through a to z, so a lost or reordered byte changes the payload.
        byte[] bytes = new byte[1059];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ('a' + i % 26);
        }
        Files.write(file.toPath(), bytes);
        screen.findViewById(R.id.tv_file_name).performClick();
        // The pick intent is taken from the shadow and answered with a URI from Media.put for the
        // temp file, as a picker would return it.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.put(file, false)));
        assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.tv_file_name)).getText().toString());
        screen.findViewById(R.id.tv_file_push).performClick();
        Screens.waitFor(() -> band.last(0x46) != null && !ShadowDialog.getLatestDialog().isShowing()
                && Ui.texts(screen).contains(Ui.str(R.string.file_push_success)));
        // payload is the data the band received across all frames, so it is compared whole with
        // the file.
        assertArrayEquals(bytes, band.last(0x46).payload);
        assertEquals(59, band.last(0x46).packets);
    }
}
