/*
 * Checks FrameUtil's three frame layouts: plain, short, and with a sub type. Each test builds a
 * payload of a chosen length, splits it, checks the header bytes and frame sizes, then joins the
 * frames back and compares them with the payload.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameUtilTest {

    private static byte[] payload(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte varies with its position, so a misplaced byte breaks the comparison.
            data[i] = (byte) (i * 37 + 200);
        }
        return data;
    }

    @Test
    public void splitFramesAndAssembleGiveThePayloadBack() {
        // short, exactly one full first frame, one more full frame, a short last frame, many frames
        for (int length : new int[]{0, 1, 14, 15, 16, 33, 50, 300}) {
            byte[] data = payload(length);
            // A length of 0 passes null, and assembling must still give back an empty array.
            List<byte[]> frames = FrameUtil.splitFrames(length == 0 ? null : data, (byte) 0x44);
            assertEquals(0x44, FrameUtil.getFrameType(frames));
            // Byte 0 of the first frame holds the frame count, and byte 1 of each later frame
            // holds its index.
            assertEquals("count in byte 0 for " + length, frames.size(), frames.get(0)[0]);
            for (int i = 0; i < frames.size(); i++) {
                assertTrue(frames.get(i).length <= 20);
                if (i > 0) assertEquals(i, frames.get(i)[1]);
            }
            assertArrayEquals("length " + length, data, FrameUtil.assembleFrames(frames));
        }
    }

    @Test
    public void firstFrameCarriesTheLengthBigEndian() {
        // 300 is 0x012C, carried in bytes 3 and 4. The counts fit 15 payload bytes in the first
        // frame and 18 in each later one: 1 + ceil(285 / 18) = 17 frames.
        List<byte[]> frames = FrameUtil.splitFrames(payload(300), (byte) 1);
        assertEquals(17, frames.size());
        assertEquals(0x01, frames.get(0)[3]);
        assertEquals(0x2C, frames.get(0)[4]);
        assertEquals(1, FrameUtil.splitFrames(payload(15), (byte) 1).size());
        assertEquals(2, FrameUtil.splitFrames(payload(16), (byte) 1).size());
    }

    @Test
    public void shortFramesCarrySeventeenBytesFirst() {
        // Short frames carry 17 bytes first, so 16 bytes make one frame of 19. Forty bytes give 17
        // + 18 + 5, i.e. three frames.
        byte[] one = payload(16);
        List<byte[]> frames = FrameUtil.splitFramesShort(one, (byte) 34);
        assertEquals(1, frames.size());
        assertEquals(19, frames.get(0).length);
        assertArrayEquals(one, join(frames, 3, 2));

        byte[] data = payload(40);
        frames = FrameUtil.splitFramesShort(data, (byte) 34);
        assertEquals(3, frames.size());
        assertEquals(3, frames.get(2)[0]);
        assertEquals(2, frames.get(2)[1]);
        assertArrayEquals(data, join(frames, 3, 2));
    }

    @Test
    public void subTypeFramesNumberLaterFramesInTwoBytes() {
        byte[] data = payload(40);
        // The first header is four bytes, with the type in byte 2 and the sub type in byte 3.
        // Later frames have 0 in byte 0 and their index in byte 1. Forty bytes give 16 + 18 + 6.
        List<byte[]> frames = FrameUtil.splitFramesWithSub(data, (byte) 0x46, (byte) 1);
        assertEquals(3, frames.size());
        assertArrayEquals(new byte[]{0, 0, 0x46, 1}, java.util.Arrays.copyOf(frames.get(0), 4));
        assertEquals(0, frames.get(2)[0]);
        assertEquals(2, frames.get(2)[1]);
        assertArrayEquals(data, join(frames, 4, 2));
    }

    /** First frame's bytes from firstHeader on, then each later frame's bytes from laterHeader. */
    private static byte[] join(List<byte[]> frames, int firstHeader, int laterHeader) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            // Skips that frame's header, whose size differs between the first frame and later
            // ones.
            int skip = i == 0 ? firstHeader : laterHeader;
            out.write(frames.get(i), skip, frames.get(i).length - skip);
        }
        return out.toByteArray();
    }
}
