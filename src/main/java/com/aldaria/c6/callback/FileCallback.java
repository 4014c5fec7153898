package com.aldaria.c6.callback;

/**
 * Progress of a file push, out of 59 packets.
 */
public interface FileCallback {

    void call(int progress);
}
