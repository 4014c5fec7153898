package com.aldaria.c6.listener;

/**
 * The band's answer to a pushed tag buffer: onSuccess on "OK", onFail otherwise.
 */
public interface PushCallback {

    void onSuccess();

    void onFail();
}
