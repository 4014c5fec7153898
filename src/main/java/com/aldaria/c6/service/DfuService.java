package com.aldaria.c6.service;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DfuService
 * <p>Firmware update service; no activity is opened from its notification.</p>
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
