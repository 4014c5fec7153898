/*
 * What the user and the host do on an open screen, for the start (-Dstart.do="step;step;..."):
 *   click:ID       taps the view with that id name (in the dialog on top, else the screen;
 *                  android:button1 is an alert's OK)
 *   text:ID=TEXT   types TEXT into that view;      swipe:ID=PX  drags it PX pixels down (- up)
 *   back           the back key (the dialog on top, else the screen)
 *   camera:ID=TEXT the camera sees a QR code of TEXT held inside view ID (the surface is created first)
 *   gallery:TEXT   the gallery answers the pending pick with a picture of a QR code of TEXT
 *   result:CODE    the screen last started for a result answers CODE
 *   location:on|off  the phone's location;   wait:SECONDS
 * Each step is followed by a second of running.
 */
package com.aldaria.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class Script {
    public static void run(Activity a, String steps) throws Exception {
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            String[] s = step.trim().split(":", 2);
            String arg = s.length > 1 ? s[1] : "";
            String[] kv = arg.split("=", 2);
            System.out.println("  do " + step.trim());
            switch (s[0]) {
                case "click": view(a, arg).performClick(); break;
                case "text": ((TextView) view(a, kv[0])).setText(kv[1]); break;
                case "swipe": swipe(view(a, kv[0]), Float.parseFloat(kv[1])); break;
                case "back":
                    Dialog d = dialog();
                    if (d != null) d.onBackPressed(); else a.onBackPressed();
                    break;
                case "camera":
                    CameraShadow.surfaces(a);
                    Host.run(500);
                    if (!CameraShadow.show(kv[1], view(a, kv[0]))) System.out.println("  (no camera open)");
                    break;
                case "gallery": gallery(a, arg); break;
                case "result":
                    ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                    System.out.println("  answered " + r.intent.getAction() + " with " + arg);
                    shadowOf(a).receiveResult(r.intent, Integer.parseInt(arg), null);
                    break;
                case "location":
                    LocationManager lm = (LocationManager) a.getSystemService(Activity.LOCATION_SERVICE);
                    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, arg.equals("on"));
                    break;
                case "wait": Host.run((long) (Double.parseDouble(arg) * 1000)); break;
                default: throw new IllegalArgumentException(step);
            }
            Host.run(1000);
        }
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static View view(Activity a, String name) {
        int id = name.startsWith("android:") ? a.getResources().getIdentifier(name.substring(8), "id", "android")
                : a.getResources().getIdentifier(name, "id", a.getPackageName());
        Dialog d = dialog();
        View v = d != null && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
        v = v != null ? v : a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    private static void swipe(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The picture the user picks: a PNG file holding only the code, handed back as a file Uri. */
    private static void gallery(Activity a, String text) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "qr.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picked " + f + " for " + r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }
}
