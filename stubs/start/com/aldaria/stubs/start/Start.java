/*
 * The start: the host's part, not the app's. It launches the app under Robolectric as Android
 * would (the launcher activity, or with -Dstart.screen a named screen, "all" for every one in
 * turn, with the intent its caller builds), runs it for a while, writes a PNG of each screen to
 * target/start/ and prints the texts the screen shows. -Dstart.click=a,b,... then works the screen
 * (its showing dialog first), running start.seconds after each: "name" clicks the view whose id
 * name or text is name (the one most on screen), "name=text" types text into it.
 * -Dserver.appver / -Dserver.fwver set the versions the server names.
 *
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.screen=CSKActivity]
 */
package com.aldaria.stubs.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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
        if (Boolean.parseBoolean(System.getProperty("band.saved", "true"))) {
            PrefsUtil.putString(context, "LAST_ADDRESS", band.mac);
        }
        for (String name : screens) {
            open(name, seconds);
        }
        System.out.println("=== frames the band got");
        System.out.print(band.printFrames());
        System.out.println("=== requests the server got");
        server.printRecords(System.out);
    }

    private void open(String name, long seconds) throws Exception {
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
        for (String step : System.getProperty("start.click", "").split(",")) {
            if (!step.isEmpty()) {
                String[] kv = step.split("=", 2);
                frame(activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, kv[0]);
                view = view != null ? view : find(activity.getWindow().getDecorView(), kv[0]);
                System.out.println("=== " + (view == null ? "not found: " : kv.length > 1 ? "typed: " : "clicked: ") + step);
                if (view != null && kv.length > 1) {
                    ((TextView) view).setText(kv[1]);
                } else if (view != null) {
                    view.performClick();
                }
                printStarted();
                Host.run(seconds * 1000);
            }
        }
        String simple = cls.getSimpleName();
        System.out.println("=== " + simple + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (String t : texts) {
            System.out.println("  " + t);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, simple + ".png");
        Bitmap bitmap = frame(root);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
        for (Intent service : Host.started) {
            System.out.println("  service: " + service.getComponent().getClassName() + " " + service.getExtras());
        }
        printStarted();
    }

    private static void printStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()) + " " + next.getExtras());
        }
    }

    /** Draws a frame of the screen, as the display would (views that scroll move as they draw). */
    private static Bitmap frame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view named (id or text) most on screen under root, or null. */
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
            boolean shown = v.getGlobalVisibleRect(r);
            if ((name.equals(id) || v instanceof TextView && name.equals(((TextView) v).getText().toString().trim()))
                    && (shown ? r.width() * r.height() : 0) > most) {
                best = v;
                most = shown ? r.width() * r.height() : 0;
            }
        }
        return best;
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
