/*
 * The start: the host's part, not the app's. It launches the app under Robolectric as Android
 * would (the launcher activity, or with -Dstart.screen a named screen, "all" for every one in
 * turn, with the intent its caller builds), runs it for a while, writes a PNG of each screen to
 * target/start/ and prints the texts the screen shows. -Dstart.steps then works the last screen
 * opened (Steps).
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
        Band band = Band.install(System.getProperty("band.mac", "C0:11:22:33:44:A1"),
                System.getProperty("band.name", "C6-Band"));
        band.firmware = System.getProperty("band.firmware", band.firmware);
        if (Boolean.parseBoolean(System.getProperty("band.saved", "true"))) {
            PrefsUtil.putString(context, "LAST_ADDRESS", band.mac);
        }
        Activity last = null;
        for (String name : screens) {
            last = open(name, seconds);
        }
        Steps.run(last, System.getProperty("start.steps", ""), seconds);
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            System.out.println("  started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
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
