/*
 * Maps a one-byte code to a URI scheme prefix, so a stored URI can carry a single byte in place of
 * its leading text and be rebuilt by joining the looked-up prefix with the remaining characters.
 * The table is filled once, when the class is loaded, and is only read after that.
 */
package com.aldaria.app.util;

import java.util.HashMap;
import java.util.Map;

public class UriPrefixes {


    /**
     * Keys are boxed Byte values, so a lookup needs a byte cast, as the puts do; an int key such
     * as 4 would find nothing. Codes 0x24 and above, and negative bytes, return null.
     */
    public static final Map<Byte, String> PREFIXES = new HashMap<Byte, String>();
    static {
        // Code zero adds nothing, so the stored text is already the full URI.
        PREFIXES.put((byte) 0x00, "");
        PREFIXES.put((byte) 0x01, "http://www.");
        PREFIXES.put((byte) 0x02, "https://www.");
        PREFIXES.put((byte) 0x03, "http://");
        PREFIXES.put((byte) 0x04, "https://");
        PREFIXES.put((byte) 0x05, "tel:");
        PREFIXES.put((byte) 0x06, "mailto:");
        PREFIXES.put((byte) 0x07, "ftp://anonymous:anonymous@");
        PREFIXES.put((byte) 0x08, "ftp://ftp.");
        PREFIXES.put((byte) 0x09, "ftps://");
        PREFIXES.put((byte) 0x0A, "sftp://");
        PREFIXES.put((byte) 0x0B, "smb://");
        PREFIXES.put((byte) 0x0C, "nfs://");
        PREFIXES.put((byte) 0x0D, "ftp://");
        PREFIXES.put((byte) 0x0E, "dav://");
        PREFIXES.put((byte) 0x0F, "news:");
        PREFIXES.put((byte) 0x10, "telnet://");
        PREFIXES.put((byte) 0x11, "imap:");
        PREFIXES.put((byte) 0x12, "rtsp://");
        PREFIXES.put((byte) 0x13, "urn:");
        PREFIXES.put((byte) 0x14, "pop:");
        PREFIXES.put((byte) 0x15, "sip:");
        PREFIXES.put((byte) 0x16, "sips:");
        PREFIXES.put((byte) 0x17, "tftp:");
        PREFIXES.put((byte) 0x18, "btspp://");
        PREFIXES.put((byte) 0x19, "btl2cap://");
        PREFIXES.put((byte) 0x1A, "btgoep://");
        PREFIXES.put((byte) 0x1B, "tcpobex://");
        PREFIXES.put((byte) 0x1C, "irdaobex://");
        PREFIXES.put((byte) 0x1D, "file://");
        // Several entries begin with the same text as code 0x13, but each lookup uses its exact
        // byte key, so overlapping prefixes never clash.
        PREFIXES.put((byte) 0x1E, "urn:epc:id:");
        PREFIXES.put((byte) 0x1F, "urn:epc:tag:");
        PREFIXES.put((byte) 0x20, "urn:epc:pat:");
        PREFIXES.put((byte) 0x21, "urn:epc:raw:");
        PREFIXES.put((byte) 0x22, "urn:epc:");
        PREFIXES.put((byte) 0x23, "urn:nfc:");
    }

}
