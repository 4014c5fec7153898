package com.aldaria.app.util;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    // Pads the data with the pad length (a full block when already aligned), encrypts with AES/ECB
    // and keeps only the first 16 bytes of the result.
    public static byte[] encrypt(byte[] data,byte[] key) {
        int l = 16 - data.length % 16;
        for (int i = 0; i < l; i++) {
            data = ByteArrayUtil.concat(data, new byte[]{(byte) l});
        }
        byte[] b = null;
        try {
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            b = cipher.doFinal(data);
            Log.d("****j",b.length+"");
            if(b.length>16){
                byte[] bytes = new byte[16];
                System.arraycopy(b, 0, bytes, 0, 16);
                b = bytes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            b = new byte[]{};
        }
        return b;
    }
}
