package com.aldaria.c6.callback;

/**
 * Progress of a large dial push, out of 342 packets.
 */
public interface BigBmpUpCallback {

    void call(int progress);
}
