package com.aldaria.c6.callback;

/**
 * Progress of a 128-pixel picture push (call: packets sent, out of 114), as BmpUpCallback's for
 * the 169-packet picture; screens that only show progress override call alone.
 */
public abstract class Bmp128Callback {

    public abstract void call(int progress);

    public void success(byte[] response) {
    }
}
