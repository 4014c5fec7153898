/*
 * Steps of the start: what the user and the host do on the last screen opened, as
 * -Dstart.do="a;b;..." (start.seconds of running after each, then the screen's texts, its showing
 * dialog's, the screens and services it started, and a PNG). A screen of the app that a step
 * starts is opened and becomes the one worked on.
 *   click:NAME      clicks the view NAME: an id name (android:button1 for an alert's OK) or a text,
 *                   in the showing dialog, then the showing popup, then the screen; NAME#i is the
 *                   i-th child of that view and NAME#i/SUB the view SUB inside it.
 *   type:NAME=TEXT  types TEXT into it (\n a new line);   seek:NAME=N  moves a seek bar to N.
 *   pull:NAME       drags it down by half its height (pull to refresh).
 *   drag:NAME#i>j   long-presses row i of a list and drags it onto row j;  swipe:NAME#i  flings
 *                   row i away to the left;  tap:NAME#i  taps row i.
 *   pick:FILE       the user's choice in the gallery or file picker the screen started for a
 *                   result: the file goes into the phone's media store (Media), its URI back.
 *   gallery:TEXT    the same with a picture of a QR code of TEXT.
 *   camera:NAME=TEXT  the camera sees a QR code of TEXT held inside view NAME (CameraShadow).
 *   result:CODE     the screen last started for a result answers CODE.
 *   back            the back key (to the showing dialog first).
 *   location:on|off the phone's location;  bluetooth:on|off  the phone's Bluetooth.
 *   goAway / comeBack  the band leaves / comes back;  wait:SECONDS.
 */
package com.aldaria.stubs.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaria.stubs.band.Band;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class Steps {

    public static void run(Activity activity, Band band, String steps, long seconds) throws Exception {
        int n = 0;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] kv = step.trim().split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            String[] t = arg.split("=", 2);
            switch (kv[0]) {
                case "click": find(activity, arg).performClick(); break;
                case "type": ((TextView) find(activity, t[0])).setText(t[1].replace("\\n", "\n")); break;
                case "seek": ((SeekBar) find(activity, t[0])).setProgress(Integer.parseInt(t[1])); break;
                case "pull": pull(find(activity, arg)); break;
                case "drag": drag(list(activity, arg), row(arg.split(">")[0]), Integer.parseInt(arg.split(">")[1])); break;
                case "tap": tap(list(activity, arg), row(arg)); break;
                case "swipe": swipe(list(activity, arg), row(arg)); break;
                case "pick": pick(activity, new File(arg)); break;
                case "gallery": pick(activity, qr(arg)); break;
                case "camera":
                    CameraShadow.surfaces(activity);
                    Host.run(500);
                    if (!CameraShadow.show(t[1], find(activity, t[0]))) {
                        System.out.println("  (no camera open)");
                    }
                    break;
                case "result":
                    ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
                    shadowOf(activity).receiveResult(r.intent, Integer.parseInt(arg), null);
                    break;
                case "back":
                    Dialog d = dialog();
                    if (d != null) {
                        d.onBackPressed();
                    } else {
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    break;
                case "location":
                    LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
                    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, arg.equals("on"));
                    break;
                case "bluetooth": Band.bluetooth(arg.equals("on")); break;
                case "goAway": band.goAway(); break;
                case "comeBack": band.comeBack(); break;
                case "wait": Host.run((long) (Double.parseDouble(arg) * 1000)); break;
                default: throw new IllegalArgumentException(step);
            }
            Host.run(seconds * 1000);
            activity = Start.report(activity, ++n + "-" + step, seconds);
        }
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view NAME (id name or text), in the showing dialog, the showing popup, then the screen. */
    static View find(Activity activity, String name) {
        String[] path = name.split("/", 2);
        String[] at = path[0].split("#");
        Start.frame(activity.getWindow().getDecorView());
        Dialog d = dialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = d != null ? shown(d.getWindow().getDecorView(), at[0]) : null;
        v = v == null && p != null && p.isShowing() ? shown(p.getContentView(), at[0]) : v;
        v = v == null ? shown(activity.getWindow().getDecorView(), at[0]) : v;
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        if (at.length > 1) {
            v = ((ViewGroup) v).getChildAt(Integer.parseInt(at[1]));
        }
        if (path.length > 1) {
            v = v.findViewById(activity.getResources().getIdentifier(path[1], "id", activity.getPackageName()));
        }
        return v;
    }

    /** The shown view under root whose id name or text is name, the one most on screen, or null. */
    private static View shown(View root, String name) {
        View best = null;
        int most = -1;
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v == null || v.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                all.add(((ViewGroup) v).getChildAt(c));
            }
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            id = v.getId() > 0 && v.getResources().getResourcePackageName(v.getId()).equals("android") ? "android:" + id : id;
            Rect r = new Rect();
            int area = v.getGlobalVisibleRect(r) ? r.width() * r.height() : 0;
            if ((name.equals(id) || v instanceof TextView && name.equals(((TextView) v).getText().toString().trim()))
                    && area > most) {
                best = v;
                most = area;
            }
        }
        return best;
    }

    private static ViewGroup list(Activity activity, String arg) {
        return (ViewGroup) find(activity, arg.substring(0, arg.indexOf('#')));
    }

    private static int row(String arg) {
        return Integer.parseInt(arg.substring(arg.indexOf('#') + 1));
    }

    /** The user's pick for the pending request: the file through the media store. */
    private static void pick(Activity activity, File file) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = Media.put(file, Intent.ACTION_PICK.equals(asked.intent.getAction()));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A PNG holding only a QR code of text. */
    private static File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File f = new File("target/start/qr.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void pull(View v) {
        float h = v.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : i == 10
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, 10 + h * Math.min(i, 9) / 9, 0));
        }
    }

    /** A tap (down and up) on row i of a list. */
    public static void tap(ViewGroup list, int row) {
        View a = list.getChildAt(row);
        float x = a.getX() + a.getWidth() / 3f, y = a.getY() + a.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * No frame runs between the moves: a row dragged past the list's edge (as onto a top row)
     * auto-scrolls on every frame until the finger lifts, so the looper would never go idle.
     */
    public static void drag(ViewGroup list, int from, int to) {
        View a = list.getChildAt(from), b = list.getChildAt(to);
        float x = a.getX() + a.getWidth() / 2f, y0 = a.getY() + a.getHeight() / 2f, y1 = b.getY() + b.getHeight() * (to > from ? 0.9f : 0.1f);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 200));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
    }

    public static void swipe(ViewGroup list, int row) {
        View a = list.getChildAt(row);
        float y = a.getY() + a.getHeight() / 2f, x0 = a.getX() + a.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 - a.getWidth() * 0.9f * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, a.getX(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
