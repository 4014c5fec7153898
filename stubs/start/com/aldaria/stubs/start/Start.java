/*
 * The start: the host's part, not the app's. It launches the app under Robolectric as Android
 * would (the launcher activity, or with -Dstart.screen a named screen, "all" for every one in
 * turn, with the intent its caller builds), runs it for a while, writes a PNG of each screen to
 * target/start/ and prints the texts the screen shows. -Dstart.do=step,... then acts on the first
 * screen, reporting again after each step: goAway / comeBack (the band), bluetooth=on|off,
 * click=name (the view whose id name or text is name, most on screen, in the showing dialog or
 * popup first), type=name:text (types into it), key=back, pull=name (drags it down),
 * result=code (answers the last activity started for a result).
 * -Dserver.appver / -Dserver.fwver set the versions the server names.
 *
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.screen=CSKActivity]
 */
package com.aldaria.stubs.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class Start {
    private static final String PACKAGE = "com.aldaria.c6.activity.";

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("start.screen", "");
        List<String> screens = new ArrayList<>();
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
            screens.add(info.activityInfo.name);
        } else if (screen.equals("all")) {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo a : pkg.activities) {
                screens.add(a.name);
            }
        } else {
            for (String name : screen.split(",")) {
                screens.add(name.contains(".") ? name : PACKAGE + name);
            }
        }
        long seconds = Long.getLong("start.seconds", 3);
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Host.boot();
        ApiServer server = ApiServer.start();
        server.setVersions(System.getProperty("server.appver", "1.0"), System.getProperty("server.fwver", ""));
        Band band = Band.install(System.getProperty("band.mac", "C0:11:22:33:44:A1"),
                System.getProperty("band.name", "C6-Band"));
        band.firmware = System.getProperty("band.firmware", band.firmware);
        band.activated = !System.getProperty("band.activated", "").equals("false");
        band.transitCard = !System.getProperty("band.transitCard", "").equals("false");
        if (Boolean.parseBoolean(System.getProperty("band.saved", "true"))) {
            PrefsUtil.putString(context, "LAST_ADDRESS", band.mac);
        }
        if (System.getProperty("band.bonded", "").equals("false")) band.bonded(false);
        if (System.getProperty("band.bluetooth", "").equals("off")) Band.bluetooth(false);
        Activity first = null;
        for (String name : screens) {
            Activity a = open(name, seconds);
            first = first == null ? a : first;
        }
        for (String step : System.getProperty("start.do", "").split(",")) {
            if (!step.isEmpty()) {
                act(first, band, step);
                Host.run(seconds * 1000);
                report(first, step);
            }
        }
        System.out.println("=== frames the band got");
        System.out.print(band.printFrames());
        System.out.println("=== requests the server got");
        server.printRecords(System.out);
    }

    private Activity open(String name, long seconds) throws Exception {
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.run(seconds * 1000);
        report(activity, null);
        return activity;
    }

    private void act(Activity activity, Band band, String step) {
        String[] kv = step.split("=", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        if (kv[0].equals("goAway")) band.goAway();
        else if (kv[0].equals("comeBack")) band.comeBack();
        else if (kv[0].equals("bluetooth")) Band.bluetooth(arg.equals("on"));
        else if (kv[0].equals("key")) activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else if (kv[0].equals("result")) shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, Integer.parseInt(arg), null);
        else if (kv[0].equals("click")) find(activity, arg).performClick();
        else if (kv[0].equals("type")) ((TextView) find(activity, arg.split(":", 2)[0])).setText(arg.split(":", 2)[1]);
        else if (kv[0].equals("pull")) {
            View v = find(activity, arg);
            float h = v.getHeight() / 2f;
            for (int i = 0; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : i == 10
                        ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, 10 + h * Math.min(i, 9) / 9, 0));
            }
        }
    }

    /** The view named, in the showing dialog, then the showing popup, then the screen. */
    private static View find(Activity activity, String name) {
        frame(activity.getWindow().getDecorView());
        Dialog d = ShadowDialog.getLatestDialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), name) : null;
        v = v == null && p != null && p.isShowing() ? find(p.getContentView(), name) : v;
        v = v == null ? find(activity.getWindow().getDecorView(), name) : v;
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return v;
    }

    /** The view under root whose id name or text is name, the one most on screen, or null. */
    private static View find(View root, String name) {
        View best = null;
        int most = -1;
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v == null || v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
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

    /** Draws a frame of the screen, as the display would (views that scroll move as they draw). */
    private static Bitmap frame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void report(Activity activity, String step) throws Exception {
        String simple = activity.getClass().getSimpleName();
        System.out.println("=== " + simple + (step == null ? "" : " after " + step) + (activity.isFinishing()
                ? " (finishing)" : "") + (shadowOf(activity).isTaskMovedToBack() ? " (moved to back)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("  " + t);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, simple + (step == null ? "" : "-" + step.replaceAll("\\W", "_")) + ".png");
        Bitmap bitmap = frame(root);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
        for (Intent service : Host.started) {
            System.out.println("  service: " + service.getComponent().getClassName() + " " + service.getExtras());
        }
        Host.started.clear();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            System.out.println("  started: " + (next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getAction()) + (next.getExtras() != null ? " " + next.getExtras() : ""));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
