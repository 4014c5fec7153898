/*
 * Cuts a payload into frames of at most 20 bytes, puts them back together, and builds the byte
 * packets that are split. splitFrames, splitFramesWithSub and splitFramesShort differ in the
 * first-frame header (5, 4 or 3 bytes, leaving room for 15, 16 or 17 payload bytes) and in how
 * later frames are numbered. In all three, each later frame has a 2-byte header and up to 18
 * payload bytes. assembleFrames undoes the splitFrames layout, taking the frame count from byte 0
 * of the first frame. encodeUtf8Packet and encodeHexPacket build a payload of a length byte, a
 * 20-byte description field and name bytes from offset 21.
 */
package com.aldaria.app.util;

import com.aldaria.library.base.log.L;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FrameUtil {

    /**
     * Returns -1 for a null list, but an empty list, or a first frame under 3 bytes, throws. All
     * three splitters put frameType at index 2.
     */
    public static byte getFrameType(List<byte[]> frames) {
        if (null == frames) return -1;
        byte[] bytes = frames.get(0);

        return bytes[2];
    }

    /**
     * frames counts the first frame plus one frame for each 18 remaining bytes, rounded up. A
     * 40-byte payload leaves 25 bytes after the first 15, so frames is 3 and lastFrameLength is 40
     * - 18 - 15 = 7.
     */
    public static List<byte[]> splitFrames(byte[] data, byte frameType) {
        List<byte[]> list = new ArrayList<byte[]>();
        int bytelen = data == null ? 0 : data.length;

        // isEven is true when the bytes after the first 15 fill whole 18-byte frames, which makes
        // the last frame a full 20 bytes.
        boolean isEven = (bytelen - 15) % 18 == 0;

        int frames;
        byte frame[];

        // first frame
        if (bytelen - 15 >= 0) {
            frame = new byte[20];
            frames = isEven ? (bytelen - 15) / 18 + 1 : (bytelen - 15) / 18 + 2;
        } else {
            // Under 15 bytes, everything fits one frame sized to 5 header bytes plus the data.
            // With no data, the frame is the 5-byte header alone.
            frame = new byte[5 + bytelen];
            frames = 1;
        }
        System.out.print("packageCount:" + frames);

        // Byte 0 holds the frame count and byte 1 the frame index, 0 here. Bytes 3-4 take the
        // payload length from HexUtil.toBytes.
        frame[0] = (byte) frames;
        frame[1] = (byte) 0x00;
        frame[2] = frameType;
        frame[3] = HexUtil.toBytes(bytelen)[0];
        frame[4] = HexUtil.toBytes(bytelen)[1];

        // lastFrameLength stays -1 below 15 bytes. It only sizes frameLast, which is built only
        // when frames > 1.
        int lastFrameLength = -1;
        if (bytelen >= 15) {
            System.arraycopy(data, 0, frame, 5, 15);
            lastFrameLength = bytelen - (frames - 2) * 18 - 15;
        } else if (bytelen == 0) {

        } else {
            System.arraycopy(data, 0, frame, 5, bytelen);
        }
        list.add(frame);

        int count = 15;
        // other frames
        for (int i = 1; i < frames; i++) {
            frame = new byte[20];
            byte[] frameLast = new byte[lastFrameLength + 2];
            frame[0] = (byte) frames;
            frame[1] = (byte) i;
            // Middle frames carry 18 bytes after the count and index bytes. The last frame is a
            // full one when isEven; otherwise it is lastFrameLength + 2 bytes, which is 9 bytes in
            // the 40-byte case.
            if (i != (frames - 1)) {
                System.arraycopy(data, count, frame, 2, 18);
                list.add(frame);
            } else {
                if (isEven) {// the last frame satisfies exactly 18 bytes
                    System.arraycopy(data, count, frame, 2, 18);
                    list.add(frame);
                } else {
                    frameLast[0] = (byte) frames;
                    frameLast[1] = (byte) i;
                    System.arraycopy(data, count, frameLast, 2,
                            lastFrameLength);
                    list.add(frameLast);
                }
            }
            count += 18;
        }
        return list;
    }

    /**
     * Uses the same sizing as splitFrames, but with 16 payload bytes in the first frame: 40 bytes
     * gives 3 frames, and the last holds 40 - 18 - 16 = 6 bytes. The 4-byte first header is a zero
     * 2-byte index, frameType and subType, with no count or length field.
     */
    public static List<byte[]> splitFramesWithSub(byte[] data, byte frameType, byte subType) {
        List<byte[]> list = new ArrayList<byte[]>();
        int bytelen = data == null ? 0 : data.length;

        boolean isEven = (bytelen - 16) % 18 == 0;

        int frames;
        byte frame[];

        // first frame
        if (bytelen - 16 >= 0) {
            frame = new byte[20];
            frames = isEven ? (bytelen - 16) / 18 + 1 : (bytelen - 16) / 18 + 2;
        } else {
            // Under 16 bytes, a single frame of 4 + length bytes holds everything.
            frame = new byte[4 + bytelen];
            frames = 1;
        }
        System.out.print("packageCount:" + frames);
        L.d("packageCount:" + frames);

        frame[0] = 0x00;// 包序高位
        frame[1] = 0x00;// 包序低位
        frame[2] = frameType;
        frame[3] = subType;

        int lastFrameLength = -1;
        if (bytelen >= 16) {
            System.arraycopy(data, 0, frame, 4, 16);
            lastFrameLength = bytelen - (frames - 2) * 18 - 16;
        } else if (bytelen == 0) {

        } else {
            System.arraycopy(data, 0, frame, 4, bytelen);
        }
        list.add(frame);

        int count = 16;
        // other frames
        for (int i = 1; i < frames; i++) {
            frame = new byte[20];
            byte[] frameLast = new byte[lastFrameLength + 2];
            // Later frames put the 2-byte index from HexUtil.toBytes(i) where splitFrames puts the
            // count and index bytes.
            byte[] bs = HexUtil.toBytes(i);
            frame[0] = bs[0];
            frame[1] = bs[1];
            if (i != (frames - 1)) {
                System.arraycopy(data, count, frame, 2, 18);
                list.add(frame);
            } else {
                if (isEven) {// the last frame satisfies exactly 18 bytes
                    System.arraycopy(data, count, frame, 2, 18);
                    list.add(frame);
                } else {
                    frameLast[0] = frame[0];
                    frameLast[1] = frame[1];
                    System.arraycopy(data, count, frameLast, 2,
                            lastFrameLength);
                    list.add(frameLast);
                }
            }
            count += 18;
        }
        return list;
    }

    /**
     * Byte 0 is the UTF-8 length of explain, bytes 1-20 hold explain padded with zeros, and name
     * follows at 21. "ab" and "x" give 02 61 62, then 18 zero bytes, then 78. explain must encode
     * to at most 20 bytes, or the copy throws an unchecked exception that is not caught here.
     */
    public static byte[] encodeUtf8Packet(String explain, String name) {
        byte[] data = null;
        try {
            byte[] name_data = name.getBytes("UTF-8");
            byte[] explain_data = explain.getBytes("UTF-8");
            int length = explain_data.length;

            data = new byte[21 + name_data.length];

            data[0] = (byte) length;

            System.arraycopy(explain_data, 0, data, 1, explain_data.length);
            System.arraycopy(name_data, 0, data, 21, name_data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Uses the same scheme with a 3-byte first header (count, index 0, frameType) and 17 payload
     * bytes, and sends no length. A 40-byte payload gives 3 frames, the last holding 40 - 18 - 17
     * = 5 bytes in a 7-byte frame.
     */
    public static List<byte[]> splitFramesShort(byte[] data, byte frameType) {
        List<byte[]> list = new ArrayList<byte[]>();
        short bytelen = data == null ? 0 : (short) data.length;

        boolean isEven = (bytelen - 17) % 18 == 0;

        int frames;
        byte frame[];

        // first frame
        if (bytelen - 17 >= 0) {
            frame = new byte[20];
            frames = isEven ? (bytelen - 17) / 18 + 1 : (bytelen - 17) / 18 + 2;
        } else {
            frame = new byte[3 + bytelen];
            frames = 1;
        }
        System.out.print("packageCount:" + frames);

        frame[0] = (byte) frames;
        frame[1] = (byte) 0x00;
        frame[2] = frameType;

        int lastFrameLength = -1;
        if (bytelen >= 17) {
            System.arraycopy(data, 0, frame, 3, 17);
            lastFrameLength = bytelen - (frames - 2) * 18 - 17;
        } else if (bytelen == 0) {

        } else {
            System.arraycopy(data, 0, frame, 3, bytelen);
        }
        list.add(frame);

        int count = 17;
        // other frames
        for (int i = 1; i < frames; i++) {
            frame = new byte[20];
            byte[] frameLast = new byte[lastFrameLength + 2];
            frame[0] = (byte) frames;
            frame[1] = (byte) i;
            if (i != (frames - 1)) {
                System.arraycopy(data, count, frame, 2, 18);
                list.add(frame);
            } else {
                if (isEven) {// the last frame satisfies exactly 18 bytes
                    System.arraycopy(data, count, frame, 2, 18);
                    list.add(frame);
                } else {
                    frameLast[0] = (byte) frames;
                    frameLast[1] = (byte) i;
                    System.arraycopy(data, count, frameLast, 2,
                            lastFrameLength);
                    list.add(frameLast);
                }
            }
            count += 18;
        }
        return list;
    }

    /**
     * @param frames
     *            a list containing frames
     * @return the assembled payload, or null if frames is null, a
     *         multi-frame list is too short or a frame is shorter than
     *         its header or declared length
     */
    public static byte[] assembleFrames(List<byte[]> frames) {
        byte[] result = null;
        if (null == frames)
            result = null;
        else if (frames.isEmpty() || frames.get(0) == null
                || frames.get(0).length == 0)
            result = null;
        else {
            // Byte 0 of the first frame is the frame count, as splitFrames writes it.
            byte packageCount = frames.get(0)[0];
            if (packageCount == 1) {
                if (frames.get(0).length < 5)
                    return null;
                byte[] data_length = new byte[]{frames.get(0)[3],
                        frames.get(0)[4]};
                String message = HexUtil
                        .toHexString(frames.get(0));
                L.d("--" + HexUtil.toInt(data_length) * 2);
                // A single frame's payload is taken as its last length bytes, with length from
                // bytes 3-4. A 25-byte frame declaring 20 yields bytes 5-24.
                int hexLength = HexUtil.toInt(data_length) * 2;
                if (hexLength < 0 || hexLength > message.length())
                    return null;
                result = HexUtil.fromHexString(message
                        .substring(message.length()
                                - HexUtil.toInt(data_length) * 2,
                                message.length()));
            } else {
                // Frames beyond packageCount are ignored, and fewer frames than that yield null.
                if (frames.size() < 2)
                    result = null;
                else if (frames.size() < packageCount)
                    result = null;
                else if (frames.get(0).length < 5)
                    result = null;
                else {
                    byte[] data_length = new byte[]{frames.get(0)[3],
                            frames.get(0)[4]};
                    String message = HexUtil
                            .toHexString(frames.get(0));
                    L.d("--" + HexUtil.toInt(data_length) * 2);
                    // Drops the 10 hex characters of the 5-byte first header, and each later frame
                    // loses its 4 characters of count and index. Frames from a 40-byte payload
                    // join 15 + 18 + 7 bytes. The declared length is only logged here.
                    message = message.substring(10,
                            message.length());
                    for (int i = 1; i < packageCount; ++i) {
                        byte[] frame = frames.get(i);
                        if (frame == null || frame.length < 2)
                            return null;
                        String s = HexUtil
                                .toHexString(frame);
                        message += s.substring(4, s.length());
                    }
                    result = HexUtil.fromHexString(message);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same layout as encodeUtf8Packet, but the name bytes come from decoding hexFile and
     * explain uses the platform default charset. Any Exception is caught, so an overlong explain
     * gives null instead of throwing.
     */
    public static byte[] encodeHexPacket(String explain, String hexFile) {
        byte[] data = null;
        try {
            byte[] name_data = HexUtil.fromHexString(hexFile);
            byte[] explain_data = explain.getBytes();
            int length = explain_data.length;

            data = new byte[21 + name_data.length];

            data[0] = (byte) length;

            System.arraycopy(explain_data, 0, data, 1, explain_data.length);
            System.arraycopy(name_data, 0, data, 21, name_data.length);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
