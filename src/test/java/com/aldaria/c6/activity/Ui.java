package com.aldaria.c6.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.UartService;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of issue 8's screens do as the user and the phone: open, connect, read. */
final class Ui {
    private Ui() {
    }

    /** Opens a screen as the start does: the bound service arrives once onCreate returns. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls,
                intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls)).create();
        shadowOf(Looper.getMainLooper()).idle();
        return c.start().postCreate(null).resume().visible().get();
    }

    /** The server stand-in, emptied. */
    static ApiServer server() {
        ApiServer server = ApiServer.start();
        server.reset();
        return server;
    }

    /** The phone linked to the band with its services discovered, as MainActivity leaves it. */
    static void connect(UartService uart, Band band) {
        uart.initialize();
        uart.connect(band.mac);
        Band.runUntil(() -> MyApplication.getInstance().isLinkReady(), 10000);
    }

    /**
     * Runs the app until cond holds or ms pass, its clock never ahead of real time (Host.run), so
     * the band's thread keeps pace with the app's own delays (a read 1 s after discovery).
     */
    static boolean waitFor(java.util.function.BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.run(100);
        }
        return true;
    }

    /** Every text the screen and its showing dialog show, tips included, one a line. */
    static String texts(Activity a) {
        StringBuilder s = new StringBuilder();
        texts(a.getWindow().getDecorView(), s);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), s);
        }
    }

    /** A tap; the main thread then runs what it posted (ButterKnife takes the next tap only then). */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A view of the dialog on top. */
    @SuppressWarnings("unchecked")
    static <V extends View> V dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : (V) d.findViewById(id);
    }

    /** The next screen the app started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
