package com.aldaria.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.NotificationCollectorService;

/**
 * Keeps the notification listener bound: switching its component off and on again makes the
 * system drop and rebind it, which revives a listener the system stopped.
 */
public class ServiceKeeper {

    public static void refresh() {
        refresh(MyApplication.getAppContext());
    }

    public static void refresh(Context context) {
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ComponentName listener = new ComponentName(context, NotificationCollectorService.class);
        pm.setComponentEnabledSetting(listener,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(listener,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
