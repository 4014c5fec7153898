/*
 * Robolectric tests that launch MainActivity with the Bluetooth adapter, device and GATT shadows
 * and a simulated band, then drive it through connecting, the sync chain, pull-to-refresh, the
 * toolbar, the tiles and the back key. Before each test, setUp boots Host, resets ApiServer,
 * installs one band and saves its MAC under LAST_ADDRESS, so the screen has a saved band to reach;
 * tearDown removes all bands. Waiting is done with Band.runUntil against a condition and a
 * timeout. Small helpers read the state label, a view's visibility and the types of the frames the
 * band received.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The main screen against the band stand-in: launch, sync chain, refresh, toolbar, tiles, back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class MainActivityTest {
    // Installed fresh in setUp for each test; its frames list and last(type) show what the app
    // sent to it.
    private Band band;

    @Before
    public void setUp() {
        Host.boot();
        ApiServer.start().reset();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        // The saved address is what the launch connects to without any scan of known devices.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", band.mac);
    }

    private static MainActivity open() {
        // setup() runs the screen through create, start and resume, so the returned activity has
        // its layout and has begun its launch work.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean shows(MainActivity a, int text) {
        // Compares the connection-state label with a string resource, so a test can wait for a
        // state by its resource id.
        return ((TextView) a.findViewById(R.id.tv_ble_state)).getText().toString().equals(a.getString(text));
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Waits until the band got 0x3C and the app showed the tiles its 0x5C reply asks for. */
    private boolean synced(MainActivity a) {
        // Either tile counts because the reply decides which of the card tile and the tag tile is
        // shown.
        return Band.runUntil(() -> band.last(0x3C) != null && (visibility(a, R.id.ll_csk) == View.VISIBLE
                || visibility(a, R.id.ll_tag) == View.VISIBLE), 30000);
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        // Keeps the order of arrival, so a test can check the whole sequence the app sent.
        for (Band.Frame f : band.frames) types.add(f.type);
        return types;
    }

    @After
    public void tearDown() {
        // Lets the next test install its own band with none left over from this one.
        Band.removeAll();
    }

    @Test
    public void launchConnectsToTheSavedBandAndFollowsItsLink() {
        // With the band out of reach at launch, the screen stays in its connecting state.
        band.goAway();
        MainActivity a = open();
        // A condition that never holds makes runUntil a plain wait for its whole timeout.
        Band.runUntil(() -> false, 1000);
        assertTrue(shows(a, R.string.tv_state_connecting));
        band.comeBack();
        assertTrue(Band.runUntil(() -> band.isConnected() && shows(a, R.string.tv_state_yes), 10000));
        // Losing the link after it came up must show the not-connected text, and the band's return
        // must reconnect without a relaunch.
        band.goAway();
        assertTrue(Band.runUntil(() -> shows(a, R.string.not_connect), 10000));
        band.comeBack();
        assertTrue(Band.runUntil(() -> band.isConnected() && shows(a, R.string.tv_state_yes), 10000));
    }

    @Test
    public void launchFindsAnUnbondedBandByScan() {
        // An unbonded band has to be found by an LE scan; the empty scan-callback list afterwards
        // shows the scan was stopped once connected.
        band.bonded(false);
        MainActivity a = open();
        assertTrue(Band.runUntil(() -> band.isConnected() && shows(a, R.string.tv_state_yes), 10000));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void launchWithBluetoothOffGoesOnOnceTheUserTurnsItOn() {
        // With Bluetooth off, the screen asks the system to enable it through a request for a
        // result.
        Band.bluetooth(false);
        MainActivity b = open();
        ShadowActivity.IntentForResult asked = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        Band.bluetooth(true);
        // Turning Bluetooth on before delivering RESULT_OK plays the user accepting; the screen
        // must then connect and stay open.
        shadowOf(b).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(Band.runUntil(() -> band.isConnected() && shows(b, R.string.tv_state_yes), 10000));
        assertFalse(b.isFinishing());
    }

    @Test
    public void syncChainShowsBatteryAndDaysAndStepsItsRows() {
        // The band reports these values back, and they are shown below as 45% and 7Day.
        band.battery = 45;
        band.days = 7;
        MainActivity a = open();
        assertTrue(synced(a));
        // The frame list starts with type -1, then the app's frames 0x33, 0x47, 0x3E, 0x3D and
        // 0x3C, which must come in exactly this order.
        assertEquals(Arrays.asList(-1, 0x33, 0x47, 0x3E, 0x3D, 0x3C), types());
        assertEquals("45%", ((TextView) a.findViewById(R.id.tv_power1)).getText().toString());
        assertEquals("7Day", ((TextView) a.findViewById(R.id.tv_power2)).getText().toString());
        // The tag tile stays hidden here, so synced() was satisfied by the card tile.
        assertEquals(View.GONE, visibility(a, R.id.ll_tag));
        assertFalse(a.syncDialog.isShowing());
        RecyclerView rows = a.syncDialog.findViewById(R.id.rvTrace);
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter itself, so their text can be read
            // even though the dialog is closed.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            texts.add(((TextView) h.itemView.findViewById(R.id.tvAcceptStation)).getText().toString());
        }
        String done = a.getString(R.string.sync_success);
        // The service-connected line comes first, then time, city and air, each followed by the
        // sync-success text.
        assertEquals(Arrays.asList(a.getString(R.string.ble_service_connect), a.getString(R.string.time) + done,
                a.getString(R.string.city) + done, a.getString(R.string.air) + done), texts);
    }

    @Test
    public void replyFlagsSwapTheTilesAndSendAnUnregisteredBandBackToRegister() {
        // With both flags false, the tag tile replaces the card tile, and the band counts as not
        // activated, which leads to RegisterActivity.
        band.transitCard = false;
        band.activated = false;
        MainActivity a = open();
        assertTrue(synced(a));
        assertEquals(View.GONE, visibility(a, R.id.ll_csk));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_tag));
        Intent next = shadowOf(a).getNextStartedActivity();
        // Other activities may be started first, so started intents are skipped until the one for
        // RegisterActivity turns up.
        while (next != null && !next.getComponent().getClassName().equals(RegisterActivity.class.getName())) {
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(band.mac, next.getStringExtra("mac"));
        // Going to register also clears the saved address and finishes the main screen.
        assertEquals("", PrefsUtil.getString2(a, "LAST_ADDRESS", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pullToRefreshSyncsTheTimeAgain() {
        MainActivity a = open();
        assertTrue(synced(a));
        View pull = a.findViewById(R.id.refresh_view);
        // Eleven events: DOWN at i = 0, then MOVE for i = 1 to 9 with y = 10 + 80 * i, rising to
        // 730, then UP at i = 10 still at 730 because of the min; this drag opens the sync dialog
        // again.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, 10 + 80 * Math.min(i, 9), 0));
        }
        assertTrue(a.syncDialog.isShowing());
        // In the first chain 0x33 sits at index 1, so a last index above 1 means a second 0x33; a
        // later 0x3C and a closed dialog mean that second chain finished.
        assertTrue(Band.runUntil(() -> types().lastIndexOf(0x3C) > types().lastIndexOf(0x33)
                && types().lastIndexOf(0x33) > 1 && !a.syncDialog.isShowing(), 30000));
        // A single child in the dialog's content shows that reopening it did not add its view a
        // second time.
        assertEquals(1, ((ViewGroup) a.syncDialog.findViewById(android.R.id.content)).getChildCount());
    }

    /** Where the week starts on Monday, today's weekday image is still today's. */
    @Test
    public void weekdayImageWhereTheWeekStartsOnMonday() {
        // The French locale starts the week on Monday.
        Locale.setDefault(Locale.FRANCE);
        MainActivity a = open();
        int[] days = {R.mipmap.x7, R.mipmap.x1, R.mipmap.x2, R.mipmap.x3, R.mipmap.x4, R.mipmap.x5, R.mipmap.x6};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in every locale, so minus one
        // indexes the array: Sunday gives x7, Monday gives x1.
        int today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // Drawables loaded from the same resource share a constant state, so comparing the states
        // matches the image without comparing pixels.
        assertEquals(a.getResources().getDrawable(today).getConstantState(),
                a.findViewById(R.id.iv_xq).getBackground().getConstantState());
    }

    /** Once the screen is destroyed the banner no longer advances. */
    @Test
    public void destroyStopsTheBanner() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        // The banner's adapter is set after setup returns, so the test waits for it before
        // destroying the screen.
        assertTrue(Band.runUntil(() -> pager.getAdapter() != null, 10000));
        c.pause().stop().destroy();
        int page = pager.getCurrentItem();
        // Seven seconds of main-looper time would give any pending page change the chance to run,
        // yet the page must stay where it was.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void toolbarAndTilesOpenTheirScreens() {
        MainActivity a = open();
        a.findViewById(R.id.iv_toolbar_back).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Each pair holds a popup entry and whether SurfActivity must get mainto true: rl_ble
        // expects false and rl_qr expects true.
        for (int[] entry : new int[][]{{R.id.rl_ble, 0}, {R.id.rl_qr, 1}}) {
            a.findViewById(R.id.iv_toolbar_right).performClick();
            // The right toolbar icon opens a popup window, and its content view holds both
            // entries.
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            popup.findViewById(entry[0]).performClick();
            Intent surf = shadowOf(a).getNextStartedActivity();
            assertEquals(SurfActivity.class.getName(), surf.getComponent().getClassName());
            // The default given to getBooleanExtra is the opposite of the expected value, so a
            // missing extra fails the check.
            assertEquals(entry[1] == 1, surf.getBooleanExtra("mainto", entry[1] == 0));
        }
        // Each tile's view id is paired with the activity its click must start.
        Object[][] tiles = {{R.id.ll_bpsj, DialDesignActivity.class}, {R.id.ll_tx, RemindActivity.class},
                {R.id.ll_bwl, BwlActivity.class}, {R.id.ll_main_ts, PictureTransActivity.class},
                {R.id.ll_file, FileActivity.class}, {R.id.ll_qrcode, SurfActivity.class},
                {R.id.ll_tag, NDEFTagActivity.class}, {R.id.ll_csk, CSKActivity.class}};
        for (Object[] tile : tiles) {
            // Runs work posted on the main looper before each click.
            ShadowLooper.idleMainLooper();
            a.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backKeyMovesTheTaskToTheBack() {
        MainActivity a = open();
        // Back must move the task behind others rather than finish the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }
}
