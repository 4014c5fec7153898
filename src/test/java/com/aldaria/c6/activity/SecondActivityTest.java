/*
 * Opens two small screens: SecondActivity, whose button must post an Event on the default
 * EventBus, and WebviewActivity, which must load the "url" extra it was started with. A Listener
 * registered on the bus catches the event.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.aldaria.c6.bean.Event;
import com.aldaria.stubs.start.Host;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two small screens: SecondActivity's event post and WebviewActivity's banner page. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    /**
     * Records the Event received and releases the latch; the test reads event only after await,
     * which the latch orders after the write.
     */
    public static class Listener {
        final CountDownLatch got = new CountDownLatch(1);
        Event event;

        @Subscribe
        public void on(Event e) {
            event = e;
            got.countDown();
        }
    }

    @Test
    public void theButtonPostsItsEvent() throws Exception {
        Host.boot();
        SecondActivity screen = Robolectric.buildActivity(SecondActivity.class).setup().get();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            screen.findViewById(com.vlawatch.citya.R.id.bt_fs).performClick();
            // Gives the post up to 10 s; unregistering in finally keeps the listener off the
            // shared default bus for later tests.
            assertTrue(listener.got.await(10, TimeUnit.SECONDS));
            assertEquals("0000", listener.event.getMessgae());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void theWebviewLoadsTheBannersUrl() {
        Host.boot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", "http://127.0.0.1/files/ad-1.html");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = screen.findViewById(com.vlawatch.citya.R.id.web_view);
        // The shadow reports the URL the WebView was last asked to load.
        assertEquals("http://127.0.0.1/files/ad-1.html", shadowOf(web).getLastLoadedUrl());
    }
}
