/*
 * Checks that AesUtil.encrypt matches a fixed known block, that its output decrypts back with
 * plain AES in ECB mode without padding, and that the sixteen-byte result fits one short frame
 * from FrameUtil.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {

    /** RegisterActivity's debug_key. */
    private static final byte[] KEY = new byte[16];

    /** The plain block RegisterActivity.getActivationData builds for a MAC. */
    private static byte[] activationBlock(String mac) {
        byte[] data = new byte[16];
        // The MAC's six bytes, with colons removed, fill bytes 0 to 5, and the fixed tail fills
        // bytes 6 to 15.
        System.arraycopy(HexUtil.hexToBytes(mac.replace(":", "")), 0, data, 0, 6);
        byte[] tail = {0x02, 0x00, 0x01, 0x08, 0x00, 0x05, 0x02, 0x08, 0x00, 0x01};
        System.arraycopy(tail, 0, data, 6, 10);
        return data;
    }

    @Test
    public void zeroBlockUnderZeroKeyIsTheStandardVector() {
        assertEquals("66e94bd4ef8a2c3b884cfa59ca342b2e", HexUtil.bytesToHex(AesUtil.encrypt(new byte[16], KEY)));
    }

    @Test
    public void activationBlockDecryptsBackAndFitsOneShortFrame() throws Exception {
        byte[] plain = activationBlock("C1:22:33:44:55:A6");
        byte[] sealed = AesUtil.encrypt(plain, KEY);
        assertEquals(16, sealed.length);

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        assertArrayEquals(plain, cipher.doFinal(sealed));

        // Sixteen bytes fit one short frame. Its three-byte header has the type in byte 2, so
        // bytes 3 to 18 must be the sealed block.
        List<byte[]> frames = FrameUtil.splitFramesShort(sealed, (byte) 34);
        assertEquals(1, frames.size());
        assertEquals(34, frames.get(0)[2]);
        assertArrayEquals(sealed, java.util.Arrays.copyOfRange(frames.get(0), 3, 19));
    }
}
