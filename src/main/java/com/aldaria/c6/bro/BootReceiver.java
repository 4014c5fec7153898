/*
 * Reacts to the device finishing boot by opening the app's launch activity and starting
 * UartService, using a foreground start on Android 8.0 and later. If MyApplication reports the
 * link is not ready, it waits three seconds on a new thread. It then posts a local remind
 * broadcast of type 100 with an empty title and content.
 */
package com.aldaria.c6.bro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.UartService;
import com.aldaria.library.base.log.L;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Remind broadcasts go through LocalBroadcastManager, so only receivers registered inside this
     * app for that action string see them.
     */
    private void sendRemindBroadcast(Context context, int remindType, String remindTitle, String remindContent) {
        Intent intent = new Intent("com.cityband.c6.ACTION_REMIND_RECIVER");
        intent.putExtra("remindType", remindType);
        intent.putExtra("remindTitle", remindTitle);
        intent.putExtra("remindContent", remindContent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendRemind(Context context) {
        sendRemindBroadcast(context, 100,"","");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launchIntent);
            L.d("Robin--开机启动成功");
            Intent serviceIntent = new Intent(context, UartService.class);
            // From Android 8.0, apps in the background cannot start services with startService, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // send the remind broadcast after a short delay
            if (!MyApplication.getInstance().isLinkReady()){
                // The wait runs on a separate thread so onReceive returns at once. If the sleep is
                // interrupted, the stack trace is printed and the broadcast is still sent.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendRemind(context);
                    }
                }.start();
            }
        }
    }
}
