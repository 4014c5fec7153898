/*
 * Splits a payload into frames of at most 20 bytes and rebuilds it. splitApdu writes a first frame
 * with the frame count in the high nibble of byte 0, the payload length plus two in bytes 2-3, the
 * payload length in bytes 4-5 and then the first 14 payload bytes. Each later frame has one index
 * byte and up to 19 payload bytes. receiveApdu reads the count and length back from the first
 * frame's hex string and copies the pieces into one array in list order. packApdu instead adds a
 * single 6-byte header in front of the data.
 */
package com.aldaria.app.util;

import com.aldaria.library.base.log.L;

import java.util.ArrayList;
import java.util.List;

public class ApduUtil {

    /**
     * Returns the low 16 bits of value, high byte first: 300 gives {0x01, 0x2C}, and higher bits
     * are dropped.
     */
    public static byte[] toShortBytes(int value) {
        byte[] writeBack = new byte[2];
        writeBack[0] = (byte) (value >> 8 & 0xff);
        writeBack[1] = (byte) (value & 0xff);
        return writeBack;
    }

    /**
     * Frames must arrive in order with the first at index 0, because the index byte of later
     * frames is never read. An empty list returns null, as does any frame that would overrun the
     * payload size taken from the header.
     */
    public static byte[] receiveApdu(List<byte[]> list) {
        L.d("--receiveAPdu返回的集合长度" + list.size());
        int frameCount = 0;
        int payloadLength = 0;
        int number = 1;
        int count = 14;
        byte[] payload = null;
        int totalLen = 0;
        for (byte[] item :list) {
            L.d("--receiveApdus" + HexUtil.toHexString(item));
            // The first frame is parsed again on every pass, so every item is read against the
            // header of list.get(0). If its hex string has 12 or fewer characters, frameCount and
            // payloadLength stay 0.
            String firstFrame = HexUtil.toHexString(list.get(0));
            if (firstFrame.length() > 12) {
                // Hex characters 9-11 give a 12-bit payload length and character 0 gives the frame
                // count. A header 30 02 00 2A 00 28 gives length 0x028 = 40 and count 3.
                String stringLen = firstFrame.substring(9, 12);
                String stringTimes = firstFrame.substring(0, 1);
                payloadLength = Integer.parseInt(stringLen, 16);
                frameCount = Integer.parseInt(stringTimes, 16);
                totalLen = 5 + frameCount + payloadLength;
                L.d("--fiifstrLen:" + stringLen + "<------>strTimes:" + stringTimes);
            }

            // Null or empty items are skipped without moving any counter.
            if (null != item && item.length > 0) {
                // A single frame holds the whole payload from offset 6; here totalLen - 6 equals
                // payloadLength.
                if (frameCount == 1) {
                    // The single frame must hold its 6 header bytes plus the whole payload.
                    if (item.length < 6 + payloadLength) {
                        return null;
                    }
                    payload = new byte[totalLen - 6];
                    System.arraycopy(item, 6, payload, 0, payloadLength);
                } else if (item.length == 20 && number == 1) {
                    // The first of several frames carries 14 payload bytes at offset 6, so the
                    // declared length must be at least 14.
                    if (payloadLength < count) {
                        return null;
                    }
                    payload = new byte[payloadLength];
                    System.arraycopy(item, 6, payload, 0, count);
                    L.d("--subReceive" + HexUtil.toHexString(payload));
                    number++;
                } else if (item.length == 20 && number > 1) {
                    // A later full frame adds 19 bytes after its index byte, and count tracks the
                    // write position: 14, then 33, for a 40-byte payload.
                    if (payload == null || count + 19 > payload.length) {
                        return null;
                    }
                    System.arraycopy(item, 1, payload, count, 19);
                    number++;
                    count = count + 19;
                    L.d("---subReceiveApdubyte1" + HexUtil.toHexString(payload));
                } else {
                    // Any other length is taken as the short final frame, and every byte after its
                    // index is copied. For 40 bytes, an 8-byte frame adds 7 bytes at offset 33.
                    // count is not advanced here, so this frame must come last.
                    if (payload == null || count + item.length - 1 > payload.length) {
                        return null;
                    }
                    System.arraycopy(item, 1, payload, count, item.length - 1);
                    L.d("---subReceiveApdubyte2" + HexUtil.toHexString(payload));
                }
            }
        }
        return payload;
    }

    public static byte[] packApdu(byte[] data) {
        // The lengths are stored as single bytes: 5 data bytes give 10 02 00 07 00 05, followed by
        // the data.
        byte[] packdata = new byte[6 + data.length];
        packdata[0] = 0x10;//camd
        packdata[1] = 0x02;//pduIndex
        packdata[2] = 0x00;//totalLen byte
        packdata[3] = (byte) (2 + data.length);//totalLen byte
        packdata[4] = 0x00;// xlen high byte
        packdata[5] = (byte) data.length;//xlen low byte
        System.arraycopy(data, 0, packdata, 6, data.length);
        return packdata;
    }

    /**
     * The data must be at least 14 bytes long, because the first frame always copies 14 bytes and
     * a shorter array makes that copy throw.
     */
    public static List<byte[]> splitApdu(byte[] data) {
        List<byte[]> list = new ArrayList<byte[]>();
        int strLen = data.length;
        int twoByte = data.length + 2;
        L.d("--totalLenAddTwoByte:" + twoByte);
        //总字节数
        int froth = data.length / 20;
        if (data.length % 20 != 0) {
            froth++;
        }
        // froth is the number of 20-byte blocks the data spans. totalLen adds froth and 5 header
        // bytes, and last rounds totalLen up to whole frames. For 40 bytes: froth 2, totalLen 47,
        // last 3.
        int totalLen = data.length + 5 + froth;
        //总条数
        int last = totalLen / 20;
        if (totalLen % 20 != 0) {
            last += 1;
        }

        byte[] firstFrame = new byte[20];
        byte[] totalNumber = toShortBytes(last);
        byte[] fstrLen = toShortBytes(strLen);
        byte[] txTwoByte = toShortBytes(twoByte);

        //第一帧
        firstFrame[0] = (byte) (totalNumber[1] << 4);
        // Only the low 4 bits of last survive the shift into the high nibble of byte 0, which
        // receiveApdu reads as the count. Bytes 2-3 and 4-5 hold the two lengths, high byte first.
        firstFrame[1] = 0x02;
        firstFrame[2] = txTwoByte[0];
        firstFrame[3] = txTwoByte[1];
        firstFrame[4] = fstrLen[0];
        firstFrame[5] = fstrLen[1];
        int offset = 14;
        int r = 0;
        System.arraycopy(data, 0, firstFrame, 6, 14);
        L.d("--apdu" + HexUtil.toHexString(firstFrame));
        list.add(firstFrame);
        // number of 19-byte frames following the first one
        int x = (strLen - 14) / 19;
        // r is the number of bytes in a short last frame. A 40-byte payload leaves 26 bytes after
        // the first frame, so x is 2 and r is 7.
        if ((strLen - 14) % 19 != 0) {
            r = (strLen - 14) % 19;
            x++;
        }
        for (int i = 0; i < x; i++) {

            byte[] middleFrame = new byte[20];
            byte[] shortLastFrame = new byte[r + 1];
            byte[] fullLastFrame = new byte[20];
            // XOR with firstFrame[0] keeps the count in the high nibble and puts the 1-based index
            // in the low nibble. For three frames this gives 0x30, 0x31, 0x32.
            middleFrame[0] = (byte) ((i+1)^(firstFrame[0]));
            shortLastFrame[0] = (byte) ((x)^(firstFrame[0]));
            fullLastFrame[0] = (byte) ((x)^(firstFrame[0]));
            // All continuation frames except the last carry 19 bytes. The last is a full 20 bytes
            // when r is 0; otherwise it is r + 1 bytes, for example 8 bytes when r is 7.
            if (i < x - 1) {
                System.arraycopy(data, offset, middleFrame, 1, 19);
                offset = offset + 19;
                list.add(middleFrame);
                L.d("--APdu第" + (i + 2) + "条" + HexUtil.toHexString(middleFrame)+"-->"+middleFrame[0]);
            } else if (i == x - 1) {
                if (r == 0) {
                    System.arraycopy(data, offset, fullLastFrame, 1, 19);
                    list.add(fullLastFrame);
                } else {
                    System.arraycopy(data, offset, shortLastFrame, 1, r);
                    list.add(shortLastFrame);
                }
                L.d("--最后一条：" + HexUtil.toHexString(shortLastFrame));
            }

        }
        return list;
    }
}
