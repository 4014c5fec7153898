/*
 * The host's part of running the app, done here because Robolectric leaves it out: Android
 * creates a service when it is bound or started and hands the binder to the binder, the user
 * grants the permissions the app asks for, location is on with a fix the geocoder names. Used by the start and the tests.
 */
package com.aldaria.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.aldaria.c6.service.UartService;
import com.aldaria.library.net.RetrofitHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The service intents the app started, as delivered. */
    public static final List<Intent> started = new ArrayList<>();

    /** Permissions granted, location on, UartService ready to be bound. */
    public static UartService boot() {
        services.clear();
        started.clear();
        // A fresh process: singletons Robolectric keeps from earlier tests go (LocalBroadcastManager
        // with the receivers of their screens, RetrofitHelper with their server's address).
        try {
            for (Field f : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"),
                    RetrofitHelper.class.getDeclaredField("instance")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER,
                Boolean.parseBoolean(System.getProperty("host.location", "true")));
        // The phone's last fix and what its geocoder says of it (settings of the start).
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("host.lat", "22.543")));
        fix.setLongitude(Double.parseDouble(System.getProperty("host.lon", "114.058")));
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(System.getProperty("host.city", "深圳市"));
        address.setLatitude(fix.getLatitude());
        address.setLongitude(fix.getLongitude());
        GeocoderShadow.place = Collections.singletonList(address);
        UartService uart = (UartService) service(new Intent(app, UartService.class)).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                uart.onBind(new Intent(app, UartService.class)));
        return uart;
    }

    private static ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(name, e);
            }
            services.put(name, c);
        }
        return c;
    }

    /** Delivers the services the app started, as Android would. */
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null) {
                Host.started.add(started);
                service(started).withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** Lets the app's threads work for a while and runs what they post to the main thread. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
