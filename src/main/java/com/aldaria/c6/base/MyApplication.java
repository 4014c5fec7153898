/*
 * Sets up process-wide services and shared state when the app starts. onCreate initializes
 * LitePal, takes the Bluetooth adapter, configures the universal image loader and SdkManager,
 * publishes itself as the static instance, loads the guid from preferences and builds the job
 * queue. Other code reaches this state through getInstance() and getAppContext(), and both return
 * null until onCreate has run. The flags and the tx and rx queues are plain fields with getters
 * and setters. The queue getters hand out the lists themselves, so all callers read and change one
 * shared pair.
 */
package com.aldaria.c6.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.aldaria.app.util.PrefsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sdk.lib.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MyApplication extends Application
{

    /**
     * Static copy of the application context, assigned near the end of onCreate and null before
     * that.
     */
    private static Context appContext;
    public String guid;
    private boolean linkReady = false;

    /**
     * Each entry is one list of byte arrays, so a single queued item can span several chunks.
     */
    private List<List<byte[]>> txQueue = new ArrayList<>();
    private List<List<byte[]>> rxQueue = new ArrayList<>();

    private boolean autoReconnect = true;
    private String token = "";
    private String dialData = "";
    public boolean ringing = false;
    /**
     * onCreate sets this to true, so it reads true from startup until someone calls
     * setConnected(false).
     */
    private boolean connected;

    private static MyApplication instance = null;
    private BluetoothAdapter bluetoothAdapter;

    public static MyApplication getInstance()
    {
        return instance;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    private JobManager jobManager;
    private String firmwareVersion;

    private void initJobQueue()
    {
        // The minimum and maximum consumer counts are both 1, so queued jobs run one at a time,
        // and an idle consumer is kept for 10 seconds.
        Configuration config = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d("JOBS", String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        // Only this method attaches the Throwable. e(String) and v log at error level
                        // without one.
                        Log.e("JOBS", String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e("JOBS", String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {
                        Log.e("JOBS", String.format(text, args));
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(1)
                .loadFactor(1)
                .consumerKeepAlive(10)
                .build();

        jobManager = new JobManager(config);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public String getDialData()
    {
        return dialData;
    }

    public void setDialData(String dialData)
    {
        this.dialData = dialData;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setAutoReconnect(boolean autoReconnect)
    {
        this.autoReconnect = autoReconnect;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setLinkReady(boolean linkReady) {
        this.linkReady = linkReady;
    }

    public boolean isAutoReconnect()
    {
        return autoReconnect;
    }

    public boolean isLinkReady() {
        return linkReady;
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        return bluetoothAdapter;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public List<List<byte[]>> getTxQueue() {
        return txQueue;
    }

    public List<List<byte[]>> getRxQueue() {
        return rxQueue;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        LitePal.initialize(this);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The memory cache is 50 * 1024 * 1024 = 52,428,800 bytes and the disk cache 200 * 1024 *
        // 1024 = 209,715,200 bytes, capped at 150 files. The options built above apply to every
        // display call that gives none of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(200 * 1024 * 1024)
                .diskCacheFileCount(150)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);

        SdkManager.getInstance().init(this);
        // This is set before the lines below because setAutoReconnect goes through getInstance(),
        // which would return null if this assignment came later.
        instance = this;

        // Reads the stored guid and falls back to the fixed default when the preference is absent.
        setGuid(PrefsUtil.getString(this, "DEVICE_GUID", "A171118A00000001"));
        MyApplication.getInstance().setAutoReconnect(true);
        this.appContext = getApplicationContext();
        setConnected(true);
        // Built last, so getJobManager() returns null for any code that runs earlier in onCreate.
        initJobQueue();
    }
}
