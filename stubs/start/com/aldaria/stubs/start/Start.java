/*
 * The start: the host's part, not the app's. It launches the app under Robolectric as Android
 * would (the launcher activity, or with -Dstart.screen a named screen, a list of them in turn,
 * or "all", with the intent its caller builds), against the band and the server stand-ins, runs
 * it for a while, writes a PNG of each screen to target/start/ and prints the texts the screen
 * (and a dialog on top) shows and the screens and services it started; -Dstart.do then works the
 * last screen opened (see Steps). At the end it prints the frames the band got, the requests the
 * server got, and with -Dstart.prefs=KEY,... the values the app stored. The other settings are
 * in the README.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class,
        CameraShadow.class})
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
        if (System.getProperty("band.bonded", "").equals("false")) {
            band.bonded(false);
        }
        if (System.getProperty("band.bluetooth", "").equals("off")) {
            Band.bluetooth(false);
        }
        for (String pair : System.getProperty("start.stored", "").split(",")) {
            if (pair.contains("=")) {
                PrefsUtil.putString(context, pair.split("=", 2)[0], pair.split("=", 2)[1]);
            }
        }
        if (!System.getProperty("host.locale", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("host.locale"));
        }
        Activity last = null;
        for (String name : screens) {
            last = open(name, seconds);
        }
        Steps.run(last, band, System.getProperty("start.do", ""), seconds);
        System.out.println("=== frames the band got");
        System.out.print(band.printFrames());
        System.out.println("=== requests the server got");
        server.printRecords(System.out);
        for (String key : System.getProperty("start.prefs", "").split(",")) {
            if (!key.isEmpty()) {
                System.out.println("[prefs] " + key + " = " + PrefsUtil.getString2(context, key, ""));
            }
        }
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
        // The bound service is handed over once onCreate returns, as a phone does within milliseconds.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        Host.run(seconds * 1000);
        report(activity, null, 0);
        return activity;
    }

    /**
     * Prints what the screen shows and what it started, and writes its PNG. With seconds > 0 (a
     * step), a screen of the app it started is opened and returned as the one worked on.
     */
    static Activity report(Activity activity, String step, long seconds) throws Exception {
        String simple = activity.getClass().getSimpleName();
        System.out.println("=== " + simple + (step == null ? "" : " after " + step) + (activity.isFinishing()
                ? " (finishing)" : "") + (shadowOf(activity).isTaskMovedToBack() ? " (moved to back)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        Dialog dialog = Steps.dialog();
        if (dialog != null) {
            texts.add("[dialog]");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("  " + t);
        }
        String tag = step == null ? "" : "-" + step.replaceAll("\\W+", "_");
        File png = new File("target/start", simple + tag.substring(0, Math.min(40, tag.length())) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
        for (Intent service : Host.started) {
            System.out.println("  service: " + service.getComponent().getClassName() + " " + service.getExtras());
        }
        Host.started.clear();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String cls = next.getComponent() != null ? next.getComponent().getClassName() : null;
            System.out.println("  started: " + (cls != null ? cls : next.getAction())
                    + (next.getExtras() != null ? " " + next.getExtras() : ""));
            if (seconds > 0 && cls != null && cls.startsWith("com.aldaria.")) {
                activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next)
                        .setup().get();
                Host.run(seconds * 1000);
                activity = report(activity, "opened", 0);
            }
        }
        return activity;
    }

    /** Draws a frame of the screen, as the display would (views that scroll move as they draw). */
    static Bitmap frame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void texts(View view, List<String> out) {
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
