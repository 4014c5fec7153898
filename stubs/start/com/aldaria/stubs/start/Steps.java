/*
 * Steps of the start: the user's hands on the last screen opened, as -Dstart.steps="a;b;..."
 * (run start.seconds after each, then the screen's texts, its showing dialog's, and a PNG):
 *   click:NAME  clicks the shown view with that id name (in the showing dialog first); NAME#i is the
 *               i-th child of that view and NAME#i/SUB the view SUB inside it. A screen of the app
 *               it starts is opened and becomes the one worked on; others are printed.
 *   type:NAME=text  types text into it (\n gives a new line); seek:NAME=n moves a seek bar to n.
 *   pick:FILE   the user's choice in the gallery or file picker the screen started for a result:
 *               the file is put in the phone's media store (Media) and its content URI returned.
 *   drag:NAME#i>j   long-presses row i of a list and drags it onto row j; swipe:NAME#i flings
 *               row i away to the left; tap:NAME#i taps row i.
 *   back        the back key (to the showing dialog first).
 */
package com.aldaria.stubs.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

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

    public static void run(Activity activity, String steps, long seconds) throws Exception {
        int n = 0;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] kv = step.trim().split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            if (kv[0].equals("click")) {
                find(activity, arg).performClick();
            } else if (kv[0].equals("type")) {
                String[] t = arg.split("=", 2);
                ((TextView) find(activity, t[0])).setText(t[1].replace("\\n", "\n"));
            } else if (kv[0].equals("seek")) {
                String[] t = arg.split("=", 2);
                ((android.widget.SeekBar) find(activity, t[0])).setProgress(Integer.parseInt(t[1]));
            } else if (kv[0].equals("pick")) {
                ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
                Uri uri = Media.put(new File(arg), Intent.ACTION_PICK.equals(asked.intent.getAction()));
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
            } else if (kv[0].equals("drag")) {
                String[] ij = arg.substring(arg.indexOf('#') + 1).split(">");
                ViewGroup list = (ViewGroup) find(activity, arg.substring(0, arg.indexOf('#')));
                drag(list, Integer.parseInt(ij[0]), Integer.parseInt(ij[1]));
            } else if (kv[0].equals("tap")) {
                ViewGroup list = (ViewGroup) find(activity, arg.substring(0, arg.indexOf('#')));
                tap(list, Integer.parseInt(arg.substring(arg.indexOf('#') + 1)));
            } else if (kv[0].equals("swipe")) {
                ViewGroup list = (ViewGroup) find(activity, arg.substring(0, arg.indexOf('#')));
                swipe(list, Integer.parseInt(arg.substring(arg.indexOf('#') + 1)));
            } else if (kv[0].equals("back")) {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            }
            Host.run(seconds * 1000);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String cls = next.getComponent() != null ? next.getComponent().getClassName() : null;
                System.out.println("  started: " + (cls != null ? cls : next.getAction()));
                if (cls != null && cls.startsWith("com.aldaria.")) {
                    activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next)
                            .setup().get();
                    Host.run(seconds * 1000);
                }
            }
            report(activity, ++n + "-" + step);
        }
    }

    /** The view by its id name, in the showing dialog first; NAME#i its i-th child, /SUB inside that. */
    static View find(Activity activity, String name) {
        String[] path = name.split("/", 2);
        String[] at = path[0].split("#");
        int id = activity.getResources().getIdentifier(at[0], "id", activity.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? shown(d.getWindow().getDecorView(), id) : null;
        v = v != null ? v : shown(activity.getWindow().getDecorView(), id);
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

    /** The first view with this id under root that is shown (hidden fragments hold the same ids). */
    private static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = shown(((ViewGroup) root).getChildAt(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A tap (down and up) on row i of a list. */
    public static void tap(ViewGroup list, int row) {
        View a = list.getChildAt(row);
        float x = a.getX() + a.getWidth() / 3f, y = a.getY() + a.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void drag(ViewGroup list, int from, int to) {
        View a = list.getChildAt(from), b = list.getChildAt(to);
        float x = a.getX() + a.getWidth() / 2f, y0 = a.getY() + a.getHeight() / 2f, y1 = b.getY() + b.getHeight() * (to > from ? 1.1f : -0.1f);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 200));
        for (int i = 1; i <= 20; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    private static void report(Activity activity, String step) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " after " + step
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        Start.texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            Start.texts(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("  " + t);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String tag = step.replaceAll("\\W+", "_");
        File png = new File("target/start", activity.getClass().getSimpleName() + "-" + tag.substring(0, Math.min(40, tag.length())) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }
}
