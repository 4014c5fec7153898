/*
 * Opens each of twenty activities as its own parameterized case, named by its simple class name,
 * and checks that it did not finish and that it inflated a layout holding views. Every case gets
 * the same intent with a "url" extra, so screens that load a page have one.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.aldaria.stubs.start.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens with its own views, as the app or the start opens it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        Class<?>[] all = {MainActivity.class, AboutActivity.class, Bmp256Test.class, BwlActivity.class,
                CSKActivity.class, Dial2DesignActivity.class, DialDesignActivity.class, FileActivity.class,
                NDEFTagActivity.class, OpinionActivity.class, Picture128TransActivity.class,
                PictureTransActivity.class, RechargeActivity.class, RegisterActivity.class, RemindActivity.class,
                SecondActivity.class, SetInformationActivity.class, SettingActivity.class, SurfActivity.class,
                WebviewActivity.class};
        Object[][] params = new Object[all.length][];
        for (int i = 0; i < all.length; i++) {
            // The first element feeds the "{0}" case name, the second becomes the constructor's
            // screen.
            params[i] = new Object[]{all[i].getSimpleName(), all[i]};
        }
        return Arrays.asList(params);
    }

    private final Class<? extends Activity> screen;

    public ScreensTest(String name, Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void opens() throws Exception {
        Host.boot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", "about:blank");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's start-up work run 200 ms; a screen that finishes itself in that time
        // fails the check below.
        Host.run(200);
        assertFalse(activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame needs a child, and that child must itself hold views, so an empty
        // layout fails.
        assertTrue(content.getChildCount() > 0 && ((ViewGroup) content.getChildAt(0)).getChildCount() > 0);
    }
}
