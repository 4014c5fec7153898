/*
 * Checks HexUtil's conversions against fixed byte values: hex text in both directions under
 * several alias names, hex to text, big-endian integers and shorts, BCD packing, and the UTF-8
 * length limits for titles and names. Every call is to a static method, so no state carries from
 * one test to the next.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HexUtilTest {

    @Test
    public void hexIsTwoLowerCaseDigitsPerByteAndReadsBack() {
        // The values cover a leading zero nibble, the sign bit (0xFF, 0x80) and the byte just
        // below it (0x7F). A formatter that sign-extends or drops leading zeros fails here.
        byte[] data = {0x0A, (byte) 0xFF, 0x00, (byte) 0x80, 0x7F};
        assertEquals("0aff00807f", HexUtil.bytesToHex(data));
        assertEquals("0aff00807f", HexUtil.toHexString(data));
        assertEquals("0aff00807f", HexUtil.toHex(data));
        assertEquals("0aff00807f", HexUtil.bytesToHexString(data));
        // Parsing accepts upper-case digits, and parseHex also accepts spaces between bytes.
        assertArrayEquals(data, HexUtil.hexToBytes("0AFF00807F"));
        assertArrayEquals(data, HexUtil.fromHexString("0aff00807f"));
        assertArrayEquals(data, HexUtil.parseHex("0A FF 00 80 7F"));
        // An odd-length string is read as if a zero nibble led it, so "abc" becomes 0x0A 0xBC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, HexUtil.hexStringToBytes("abc"));
        assertEquals("", HexUtil.bytesToHex(null));
    }

    @Test
    public void hexTurnsIntoTheTextItCarries() throws Exception {
        assertEquals("OK", HexUtil.hexToString("4f4b"));
        assertEquals("OK", HexUtil.hexToAscii(HexUtil.bytesToHex(new byte[]{0x4F, 0x4B})));
        // ASCII mixed with three-byte UTF-8 characters passes only if the hex is decoded as UTF-8
        // bytes rather than as one character per byte.
        String text = "1.5.3 提醒";
        assertEquals(text, HexUtil.hexStringToString(HexUtil.bytesToHex(text.getBytes("UTF-8"))));
        // a binary reply still gives text, so it is dispatched
        assertFalse(HexUtil.hexToAscii("0000").isEmpty());
        assertEquals("", HexUtil.hexToString(HexUtil.bytesToHex(null)));
        // a zero-padded GUID field loses its padding
        assertEquals("A171118A", HexUtil.bytesToString(new byte[]{'A', '1', '7', '1', '1', '1', '8', 'A', 0, 0}));
        // The comparison ignores letter case.
        assertTrue(HexUtil.matchesHex("a2", "A2"));
        assertFalse(HexUtil.matchesHex("a2", "a3"));
    }

    @Test
    public void numbersAreBigEndianAndReadBack() {
        // 300 is 0x012C, so the two bytes come high first: 0x01, then 0x2C.
        assertArrayEquals(new byte[]{0x01, 0x2C}, HexUtil.toBytes(300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, HexUtil.shortToBytes((short) 300));
        assertEquals(300, HexUtil.toInt(new byte[]{0x01, 0x2C}));
        // Bytes are read unsigned, so two 0xFF give 65535, not -1.
        assertEquals(0xFFFF, HexUtil.bytesToInt(new byte[]{(byte) 0xFF, (byte) 0xFF}));
        // Zero, a negative value and a value that uses all four bytes must each survive intToBytes
        // followed by bytesToInt at offset 0.
        for (int v : new int[]{0, 10000, 0x12345678, -2}) {
            assertEquals(v, HexUtil.bytesToInt(HexUtil.intToBytes(v), 0));
        }
        // The offset skips the leading 9, and the next four bytes are read high first.
        assertEquals(0x0A0B0C0D, HexUtil.bytesToInt(new byte[]{9, 0x0A, 0x0B, 0x0C, 0x0D}, 1));
        assertEquals(0x0102, HexUtil.bytesToShortBE(new byte[]{1, 2}, 0));
        assertEquals(0x0201, HexUtil.bytesToShortLE(new byte[]{1, 2}, 0));
        // UartService reads single bytes this way
        assertEquals(200, HexUtil.bytesToShortBE(new byte[]{(byte) 200}, 0));
        assertArrayEquals(new byte[]{3, 2, 1}, HexUtil.reverseBytes(new byte[]{1, 2, 3}));
        // The expected 0x06 is the sum 0xFF + 0x07 = 0x106 with the carry dropped.
        assertEquals((byte) 0x06, HexUtil.checksum(new byte[]{(byte) 0xFF, 0x07}));
    }

    @Test
    public void pairingCodeAndItsInverseMeet() {
        // RegisterActivity: code = 30003 + the last two MAC bytes; the inverse gives the hex back
        String mac = "C12233445AB6";
        // The last four hex digits, 5AB6, give 23222, so the code is 53225. Subtracting 30003
        // again yields 23222, which prints as "5ab6".
        int code = 30003 + HexUtil.bytesToInt(HexUtil.hexToBytes(mac.substring(mac.length() - 4)));
        assertEquals("5ab6", HexUtil.intToHexString(code - 30003));
        // The result is padded to four lower-case digits.
        assertEquals("000a", HexUtil.intToHexString(10));
    }

    @Test
    public void timeIsPackedAsBcd() {
        // Non-digits are dropped, and each digit becomes one byte holding its value.
        byte[] digits = HexUtil.digitsToBytes("12-25 08:05");
        assertArrayEquals(new byte[]{1, 2, 2, 5, 0, 8, 0, 5}, digits);
        // Each digit pair becomes one byte with the first digit in the high nibble. An odd count
        // gets a leading zero nibble, as the next check shows.
        assertArrayEquals(new byte[]{0x12, 0x25, 0x08, 0x05}, HexUtil.packBcd(digits));
        assertArrayEquals(new byte[]{0x01, 0x23}, HexUtil.packBcd(new byte[]{1, 2, 3}));
    }

    @Test
    public void titlesMustFitTwentyUtf8Bytes() {
        assertTrue(HexUtil.isValidTitle("12345678901234567890"));
        // Twenty-one ASCII characters are 21 bytes, one past the limit; a null title is refused
        // rather than throwing.
        assertFalse(HexUtil.isValidTitle("123456789012345678901"));
        assertTrue(HexUtil.isValidName("六个汉字六个"));       // 18 bytes
        assertFalse(HexUtil.isValidName("七个汉字七个字"));     // 21 bytes
        assertFalse(HexUtil.isValidTitle(null));
    }
}
