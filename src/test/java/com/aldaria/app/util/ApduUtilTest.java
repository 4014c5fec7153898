/*
 * Checks ApduUtil's packing. A single packet gets a six-byte header. Longer data is split into
 * frames of at most 20 bytes, and receiveApdu joins them back into the same bytes.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApduUtilTest {

    private static byte[] apdu(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte differs by position, so a reordered or dropped byte fails the comparison.
            data[i] = (byte) (0xF0 - i * 7);
        }
        return data;
    }

    @Test
    public void singlePacketHasTheSixByteHeaderAndReadsBack() {
        byte[] data = {0x00, (byte) 0xA4, 0x04, 0x00};
        byte[] packed = ApduUtil.packApdu(data);
        // Bytes 4 and 5 hold 0x00 0x04, matching the four data bytes that follow.
        assertArrayEquals(new byte[]{0x10, 0x02, 0x00, 0x06, 0x00, 0x04, 0x00, (byte) 0xA4, 0x04, 0x00}, packed);
        // UartService packs up to 14 bytes this way
        for (int length : new int[]{1, 4, 14}) {
            byte[] one = apdu(length);
            assertArrayEquals(one, ApduUtil.receiveApdu(Collections.singletonList(ApduUtil.packApdu(one))));
        }
    }

    @Test
    public void splitApduAndReceiveApduAgree() {
        for (int length : new int[]{14, 15, 33, 40, 100}) {
            byte[] data = apdu(length);
            List<byte[]> frames = ApduUtil.splitApdu(data);
            // The first frame's high nibble holds the frame count. The first byte of each later
            // frame has the count in its high nibble and its index in its low nibble, e.g. 0x32
            // for the third of three frames.
            int count = (frames.get(0)[0] >> 4) & 0x0F;
            assertEquals("count nibble for " + length, frames.size(), count);
            for (int i = 1; i < frames.size(); i++) {
                assertEquals((count << 4) | i, frames.get(i)[0] & 0xFF);
                assertTrue(frames.get(i).length <= 20);
            }
            assertArrayEquals("length " + length, data, ApduUtil.receiveApdu(frames));
        }
    }
}
