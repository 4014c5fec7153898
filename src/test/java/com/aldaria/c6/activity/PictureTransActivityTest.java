/*
 * Robolectric tests, with native graphics, of three screens that send a picture to the band in
 * 0x46 frames. push() picks PHOTO through an ACTION_PICK result, sets the seek bar to 20, taps
 * send and waits until the band has a 0x46 frame, the progress dialog has closed and the success
 * tip shows; it returns that frame. Tests then check the frame's payload, its packet count and its
 * sub-frame number. Bmp256Test is also checked for the BMP file it writes, and tearDown removes
 * the bands.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.Host;
import com.aldaria.stubs.start.Media;
import com.vlawatch.citya.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** PictureTransActivity (144 x 168), Picture128TransActivity (128 x 128) and Bmp256Test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class PictureTransActivityTest {

    // The picture used as the picked photo, read from the app's own resource folder.
    static final File PHOTO = new File("src/main/res/mipmap-xhdpi/bmp256test.png");

    /** Picks the photo in the gallery, tunes the threshold and pushes; returns the frame the band got. */
    private static Band.Frame push(Band band, Activity screen) throws Exception {
        screen.findViewById(R.id.buttonLoadPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries the Uri that Media.put gives for the file.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.put(PHOTO, true)));
        // The chosen photo must show in the preview before it is sent.
        assertNotNull(((ImageView) screen.findViewById(R.id.imgView2)).getDrawable());
        ((SeekBar) screen.findViewById(R.id.seek_bar3)).setProgress(20);
        screen.findViewById(R.id.rv_tuisong).performClick();
        // The progress dialog reaches its last packet, shows 100 % and closes; "OK" gives the tip.
        Screens.waitFor(() -> band.last(0x46) != null && !ShadowDialog.getLatestDialog().isShowing()
                && Ui.texts(screen).contains(Ui.str(R.string.bmp_push_success)));
        return band.last(0x46);
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void aPhotoIsPushedAsTheBandsPictureAfterTheNoPhotoTip() throws Exception {
        Band band = Screens.connect();
        PictureTransActivity screen = Screens.open(PictureTransActivity.class);
        // Sending before any picture is picked must only bring up the no-picture tip.
        screen.findViewById(R.id.rv_tuisong).performClick();
        Screens.waitFor(() -> Ui.texts(screen).contains(Ui.str(R.string.bmp_not_choice)));
        Band.Frame f = push(band, screen);
        // The 144 x 168 picture goes in 169 packets, and its payload equals what bmpChangUtils
        // packs.
        assertEquals(169, f.packets);
        assertArrayEquals(screen.bmpChangUtils.toPackedBytes(), f.payload);
    }

    @Test
    public void aFileThatDoesNotDecodeLeavesNoPictureChosen() throws Exception {
        Host.boot();
        // Both picture screens must drop the preview in the same way.
        for (Class<? extends Activity> cls : Arrays.asList(PictureTransActivity.class, Picture128TransActivity.class)) {
            Activity screen = Screens.open(cls);
            // A photo, then a file that is no picture: the photo shown before goes.
            for (File file : new File[]{PHOTO, new File("README.md")}) {
                screen.findViewById(R.id.buttonLoadPicture).performClick();
                ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
                shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.put(file, true)));
            }
            // The button keeps a BitmapDrawable, but its bitmap is null once the file fails to
            // decode.
            assertNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.buttonLoadPicture)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void picture128PushesA128PixelPictureWithItsOwnProgress() throws Exception {
        Band band = Screens.connect();
        Picture128TransActivity screen = Screens.open(Picture128TransActivity.class);
        Band.Frame f = push(band, screen);
        // 128 x 128 pixels at one bit each is 16384 bits, which is 2048 bytes, sent in 114
        // packets.
        assertEquals(2048, f.payload.length);
        assertEquals(114, f.packets);
    }

    @Test
    public void bmp256TestWritesTheBmpAndPushesItInSubFrames() throws Exception {
        Band band = Screens.connect();
        Bmp256Test screen = Screens.open(Bmp256Test.class);
        File bmp = new File(android.os.Environment.getExternalStorageDirectory(), "aldaria/image/citi.bmp");
        // 1078 bytes of header and palette come before one byte per pixel: 1078 + 16384 = 17462.
        assertEquals(1078 + 128 * 128, bmp.length());
        screen.findViewById(R.id.btn).performClick();
        Screens.waitFor(() -> band.last(0x46) != null && !ShadowDialog.getLatestDialog().isShowing());
        // The BMP is sent as sub-frame 1 in 342 packets.
        assertEquals(1, band.last(0x46).sub);
        assertEquals(342, band.last(0x46).packets);
    }
}
