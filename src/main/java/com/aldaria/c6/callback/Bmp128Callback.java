package com.aldaria.c6.callback;

/**
 * Progress of a 128-pixel picture push, out of 114 packets.
 */
public interface Bmp128Callback {

    void call(int progress);
}
