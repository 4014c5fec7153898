package com.aldaria.c6.callback;

/**
 * Progress of a picture push (call: packets sent, out of 169) and the band's replies while it runs
 * (success). Screens that only show progress override call alone.
 */
public abstract class BmpUpCallback {

    public abstract void call(int progress);

    public void success(byte[] response) {
    }
}
