// Stands in for the wrist band (a BLE device; its firmware is not rebuilt), under Robolectric's
// Bluetooth shadows with BandAdapterShadow, BandDeviceShadow and BandGattShadow in @Config(shadows).
// GATT: service 0xFF10 with FF13 (command write), FF14 (command notify), FF11 (APDU write), FF12
// (APDU notify); 0x180A / 0x2A28 with its firmware version. Command frames: first packet
// [N,0,type,lenH,lenL,data..], next [N,i,data..]; short [N,0,type,data..] (0x22); sub-frames
// [0,0,type,sub,data..] then [iH,iL,data..]. Replies: type + 0x20, "OK" or the data it holds.
// It keeps a record of every frame it got (frames, printFrames). It runs on its own thread.
// Use: Band b = Band.install(mac, name); set its fields (firmware, battery, ...); Band.runUntil(..).
package com.aldaria.stubs.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Band {
    public static final UUID SERVICE = uuid(0xFF10), CMD_WRITE = uuid(0xFF13), CMD_NOTIFY = uuid(0xFF14),
            APDU_WRITE = uuid(0xFF11), APDU_NOTIFY = uuid(0xFF12), DEVICE_INFO = uuid(0x180A),
            SOFTWARE_REVISION = uuid(0x2A28), CCCD = uuid(0x2902), DFU_SERVICE = uuid(0xFE59),
            DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50"),
            DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    static final Map<String, Band> BANDS = new ConcurrentHashMap<>();
    private static final byte[] OK = {'O', 'K'};
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Settings (the start and the tests set them; plain fields, read when asked).
    public final String mac, name;
    public volatile String firmware = "1.0.0", guid = "A171118A00000001";
    public volatile int battery = 80, days = 12, balance = 1234;
    /** activated false: the 0x5C reply asks the app to register; transitCard false hides its tile. */
    public volatile boolean activated = true, transitCard = true;
    public volatile String cardNumber = "3104000012345678";
    /** Transit records, 19 bytes each (see record()). */
    public final List<byte[]> records = new CopyOnWriteArrayList<>();

    // What it holds (factory reset forgets it).
    public volatile byte[] time, profile, remindSettings, ndef, weather;
    public volatile int stepTarget;
    public volatile String city, phoneName;
    public final Map<Integer, String> memos = new TreeMap<>();
    public final List<String> qrCodes = new CopyOnWriteArrayList<>(), reminders = new CopyOnWriteArrayList<>();
    /** Packet count of each picture / face received (0x46). */
    public final List<Integer> pictures = new CopyOnWriteArrayList<>();
    public volatile boolean powered;

    /** Every frame it got, in order. */
    public final List<Frame> frames = new CopyOnWriteArrayList<>();

    private final Band main;
    private final Object app = RuntimeEnvironment.getApplication();
    private volatile Band boot;
    private volatile boolean present = true, bonded;
    private final List<BandGattShadow> links = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService thread;
    private Rx rx;
    private int rxGen;
    private ByteArrayOutputStream apdu;
    private int apduNeed, apduNext;

    public static class Frame {
        public final String channel, text;
        public final int type, sub, packets;
        public final byte[] payload;

        Frame(String channel, int type, int sub, byte[] payload, int packets, String text) {
            this.channel = channel; this.type = type; this.sub = sub; this.payload = payload;
            this.packets = packets; this.text = text;
        }

        public String toString() {
            return String.format("%-4s %s%s %3d B %3d pk  %s", channel, type < 0 ? "    " : String.format("0x%02X", type),
                    sub < 0 ? "" : "/" + sub, payload.length, packets, text.isEmpty() ? hex(payload) : text);
        }
    }

    private static class Rx {
        int type, sub = -1, need, count, next = 1, packets = 1;
        boolean shortForm;
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        boolean done() {
            return sub < 0 && (shortForm ? packets >= count : data.size() >= need);
        }
    }

    private Band(String mac, String name, Band main) {
        this.mac = mac.toUpperCase();
        this.name = name;
        this.main = main;
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "band " + this.mac);
            t.setDaemon(true);
            return t;
        });
        forget();
        activated = true;
        record(1, 500, 1, "000012345678", "20240501", "083000");
        record(2, 200, 2, "000012345679", "20240502", "181500");
    }

    /** Puts a band at this MAC with this name: Bluetooth on, bonded, present and advertising. */
    public static Band install(String mac, String name) {
        for (Band old : BANDS.values()) {
            if (old.app != RuntimeEnvironment.getApplication() || old.mac.equalsIgnoreCase(mac)) {
                old.shutdown();
                BANDS.remove(old.mac);
            }
        }
        Band b = new Band(mac, name, null);
        BANDS.put(b.mac, b);
        adapter().setEnabled(true);
        b.bonded(true);
        return b;
    }

    /** The band at this address in this test's application (bands of earlier tests are gone). */
    public static Band at(String address) {
        Band b = address == null ? null : BANDS.get(address.toUpperCase());
        return b != null && b.app == RuntimeEnvironment.getApplication() ? b : null;
    }

    static List<Band> live() {
        List<Band> list = new ArrayList<>();
        for (Band b : BANDS.values()) if (at(b.mac) == b) list.add(b);
        return list;
    }

    /** Stops every band and waits briefly for its thread to end, so none runs into the next test. */
    public static void removeAll() {
        for (Band b : BANDS.values()) b.shutdown();
        for (Band b : BANDS.values()) {
            try {
                b.thread.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        BANDS.clear();
    }

    /** Bonded bands are in the adapter's bonded list; others are found by LE scan only. */
    public Band bonded(boolean on) {
        bonded = on;
        Set<BluetoothDevice> set = new HashSet<>();
        for (Band b : live()) {
            ((ShadowBluetoothDevice) Shadow.extract(b.device())).setBondState(b.bonded
                    ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
            if (b.bonded) set.add(b.device());
        }
        adapter().setBondedDevices(set);
        return this;
    }

    /** Adds a transit record: amount in fen, type, 6-byte terminal in hex, date yyyyMMdd, time HHmmss. */
    public Band record(int code, int amount, int type, String terminal, String date, String hhmmss) {
        byte[] r = new byte[19];
        r[0] = (byte) code;
        System.arraycopy(be4(amount), 0, r, 1, 4);
        r[5] = (byte) type;
        System.arraycopy(unhex(terminal), 0, r, 6, 6);
        System.arraycopy(unhex(date), 0, r, 12, 4);
        System.arraycopy(unhex(hhmmss), 0, r, 16, 3);
        records.add(r);
        return this;
    }

    /** The band's own ping, frame 0x70; the app answers with 0x50 "OK". */
    public void ping() {
        post(() -> notifyAll(CMD_NOTIFY, split(0x70, new byte[0])));
    }

    /** Out of range or switched off: the link drops (supervision timeout) and it stops advertising. */
    public void goAway() {
        post(() -> { present = false; drop(8); });
    }

    /** Back in range: pending connections come up and scans hear it again. */
    public void comeBack() {
        post(() -> { present = true; connectLater(); advertise(); });
    }

    public boolean isConnected() {
        for (BandGattShadow g : links) if (g.live()) return true;
        return false;
    }

    /** After 0x31: the bootloader advertising at the next MAC (null when not in DFU mode). */
    public Band bootloader() {
        return boot;
    }

    /** Ends DFU mode: the bootloader goes and the band comes back. */
    public void leaveBootloader() {
        final Band b = boot;
        if (b == null) return;
        boot = null;
        b.post(() -> { b.present = false; b.drop(19); BANDS.remove(b.mac); b.thread.shutdown(); });
        comeBack();
    }

    /** The phone's Bluetooth off / on: links drop and ACTION_STATE_CHANGED is broadcast. */
    public static void bluetooth(boolean on) {
        ShadowBluetoothAdapter a = adapter();
        boolean was = BluetoothAdapter.getDefaultAdapter().isEnabled();
        a.setEnabled(on);
        if (!on) {
            for (final Band b : live()) {
                b.post(() -> {
                    for (BandGattShadow g : b.links) g.wanted = false;
                    b.drop(22);
                });
            }
        } else {
            for (Band b : live()) b.advertise();
        }
        Intent i = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        i.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        i.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, was ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    public String printFrames() {
        StringBuilder s = new StringBuilder("Frames band " + mac + " got:\n");
        for (Frame f : frames) s.append("  ").append(f).append('\n');
        return s.toString();
    }

    /** The last frame of this type it got, or null. */
    public Frame last(int type) {
        Frame found = null;
        for (Frame f : frames) if (f.type == type) found = f;
        return found;
    }

    /**
     * Runs the (paused) main looper, moving its clock along with real time, until cond holds or
     * ms pass; the band and the app's job queue work on real threads meanwhile. Main thread only.
     */
    public static boolean runUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(Math.max(0, now - last), TimeUnit.MILLISECONDS);
            last = now;
            if (cond.getAsBoolean()) return true;
            if (now > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    // ---- the radio side (called by the shadows) ----

    static ShadowBluetoothAdapter adapter() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }

    BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    static BluetoothGatt link(BluetoothGatt gatt) {
        BandGattShadow g = Shadow.extract(gatt);
        Band b = at(gatt.getDevice().getAddress());
        if (b != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            g.band = b;
            g.wanted = true;
            b.links.add(g);
            b.connectLater();
        }
        return gatt;
    }

    void unlink(BandGattShadow g) {
        links.remove(g);
        post(this::advertise);
    }

    void post(Runnable r) {
        if (!thread.isShutdown()) thread.execute(r);
    }

    private void later(long ms, Runnable r) {
        if (!thread.isShutdown()) thread.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    void connectLater() {
        later(20, () -> {
            if (!present || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
            for (BandGattShadow g : links) {
                if (g.wanted && !g.connected && !g.closed) {
                    g.wanted = false;
                    g.connected = true;
                    g.cb().onConnectionStateChange(g.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            }
        });
    }

    private void drop(int status) {
        for (BandGattShadow g : links) {
            if (g.connected) {
                g.connected = false;
                g.busy = false;
                if (!g.closed) g.cb().onConnectionStateChange(g.gatt, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    /** Advertises to the running LE scans (on the main looper) while present and not connected. */
    void advertise() {
        if (!present || isConnected() || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
        final BluetoothDevice d = device();
        byte[] n = name.getBytes(UTF8);
        final byte[] rec = new byte[5 + n.length];
        rec[0] = 2; rec[1] = 1; rec[2] = 6; rec[3] = (byte) (n.length + 1); rec[4] = 9;
        System.arraycopy(n, 0, rec, 5, n.length);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!present || isConnected()) return;
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(adapter().getLeScanCallbacks())) {
                // Every scan result reports a fixed RSSI of -55 here, while a real LE scan reports
                // the signal strength it measured.
                cb.onLeScan(d, -55, rec);
            }
        });
    }

    List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        int w = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int n = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if (main != null) {
            list.add(service(DFU_SERVICE, DFU_CONTROL, w | n, DFU_PACKET, w));
        } else {
            list.add(service(SERVICE, CMD_WRITE, w, CMD_NOTIFY, n, APDU_WRITE, w, APDU_NOTIFY, n));
            list.add(service(DEVICE_INFO, SOFTWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ));
        }
        return list;
    }

    private static BluetoothGattService service(UUID id, Object... chars) {
        BluetoothGattService s = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < chars.length; i += 2) {
            int p = (Integer) chars[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) chars[i], p,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
        }
        return s;
    }

    byte[] read(UUID u) {
        byte[] v = SOFTWARE_REVISION.equals(u) ? firmware.getBytes(UTF8) : new byte[0];
        frames.add(new Frame("read", -1, -1, v, 0, "read 0x2A28: firmware " + firmware));
        return v;
    }

    void onWrite(UUID u, byte[] p) {
        if (main != null) frames.add(new Frame("dfu", -1, -1, p, 1, "bootloader write " + hex(p)));
        else if (CMD_WRITE.equals(u)) onCommand(p);
        else if (APDU_WRITE.equals(u)) onApdu(p);
    }

    private void notifyAll(UUID u, List<byte[]> packets) {
        for (final byte[] p : packets) {
            for (final BandGattShadow g : links) {
                if (!g.live() || !g.subscribed(u)) continue;
                final BluetoothGattCharacteristic c = g.characteristic(u);
                post(() -> {
                    if (!g.live()) return;
                    c.setValue(p);
                    g.cb().onCharacteristicChanged(g.gatt, c, p);
                });
            }
        }
    }

    // ---- command frames on FF13 ----

    private void onCommand(byte[] p) {
        if (rx != null && p.length >= 2) {
            int idx = rx.sub >= 0 ? ((p[0] & 0xff) << 8) | (p[1] & 0xff) : p[1] & 0xff;
            if (idx == (rx.sub >= 0 ? rx.next & 0xffff : rx.next & 0xff)) {
                rx.data.write(p, 2, p.length - 2);
                rx.next++;
                rx.packets++;
                if (rx.sub >= 0) subPacket(p.length); else if (rx.done()) finish();
                return;
            }
            if (rx.sub >= 0) finish(); else frames.add(new Frame("cmd", rx.type, -1, rx.data.toByteArray(),
                    rx.packets, "incomplete, dropped"));
            rx = null;
        }
        if (p.length < 3) {
            frames.add(new Frame("cmd", -1, -1, p, 1, "runt packet " + hex(p)));
            return;
        }
        rx = new Rx();
        rx.type = p[2] & 0xff;
        if (p[0] == 0 && p[1] == 0) {
            rx.sub = p.length > 3 ? p[3] & 0xff : 0;
            if (p.length > 4) rx.data.write(p, 4, p.length - 4);
            subPacket(p.length);
            return;
        }
        if (rx.type == 0x22) {
            rx.shortForm = true;
            rx.count = p[0] & 0xff;
            rx.data.write(p, 3, p.length - 3);
        } else {
            rx.need = p.length >= 5 ? ((p[3] & 0xff) << 8) | (p[4] & 0xff) : 0;
            if (p.length > 5) rx.data.write(p, 5, p.length - 5);
        }
        if (rx.done()) finish();
    }

    /** Sub-frames carry no count: a short packet, or 300 ms without one, ends them. */
    private void subPacket(int len) {
        final int gen = ++rxGen;
        if (len < 20) finish();
        else later(300, () -> { if (gen == rxGen && rx != null && rx.sub >= 0) finish(); });
    }

    private void finish() {
        Rx r = rx;
        rx = null;
        byte[] d = r.data.toByteArray();
        if (!r.shortForm && r.sub < 0 && d.length > r.need) d = Arrays.copyOf(d, r.need);
        handle(r.type, r.sub, d, r.packets);
    }

    private void handle(int type, int sub, byte[] d, int packets) {
        String text = "";
        int reply = type + 0x20;
        byte[] out = OK;
        switch (type) {
            case 0x33:
                time = d;
                text = d.length < 6 ? "time ?" : String.format("time 20%02d-%02d-%02d %02d:%02d:%02d",
                        d[0], d[1], d[2], d[3], d[4], d[5]);
                break;
            case 0x36:
                profile = d;
                text = profileText(d);
                break;
            case 0x37:
                text = "read profile";
                out = profile;
                break;
            case 0x40:
                stepTarget = d.length < 4 ? 0 : ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
                text = "step target " + stepTarget;
                break;
            case 0x41:
                text = "read step target";
                out = concat(new byte[]{d.length > 0 ? d[0] : 0}, be4(stepTarget));
                break;
            case 0x42:
                remindSettings = d;
                text = "reminder settings " + hex(d);
                break;
            case 0x43:
                text = "read reminder settings";
                out = remindSettings;
                break;
            case 0x44: // [count, index, titleLen, title in 20, content]
                if (d.length < 3 || d[0] == 0) {
                    synchronized (memos) { memos.clear(); }
                    text = "memos cleared";
                } else {
                    int tl = Math.min(d[2] & 0xff, Math.max(0, d.length - 3));
                    String memo = utf8(d, 3, tl) + " | " + (d.length > 23 ? utf8(d, 23, d.length - 23) : "");
                    synchronized (memos) { memos.put(d[1] & 0xff, memo); }
                    text = "memo " + (d[1] & 0xff) + "/" + (d[0] & 0xff) + ": " + memo;
                }
                break;
            case 0x45: // [titleLen, title in 20, content]
                String qr = d.length < 1 ? "" : utf8(d, 1, Math.min(d[0] & 0xff, d.length - 1)) + " | "
                        + (d.length > 21 ? utf8(d, 21, d.length - 21) : "");
                qrCodes.add(qr);
                text = "QR " + qr;
                break;
            case 0x46:
                pictures.add(packets);
                text = "picture " + d.length + " B in " + packets + " packets";
                break;
            case 0xE5:
                text = "face sync request";
                reply = 0xE6;
                break;
            case 0x48:
                ndef = d;
                text = "NDEF " + hex(d);
                break;
            case 0x3D:
                weather = d;
                text = "weather " + Arrays.toString(d);
                break;
            case 0x3E:
                city = utf8(d, 0, d.length);
                text = "city " + city;
                break;
            case 0x3C: // reply: MAC, 25-byte GUID, flag "register again", flag 15 = no transit card
                phoneName = utf8(d, 0, d.length);
                text = "phone name " + phoneName;
                out = concat(concat(unhex(mac.replace(":", "")), Arrays.copyOf(guid.getBytes(UTF8), 25)),
                        new byte[]{(byte) (activated ? 0 : 1), (byte) (transitCard ? 0 : 15)});
                break;
            case 0x22:
                boolean good = activationOk(d);
                if (good) activated = true;
                text = "activation " + (good ? "accepted" : "refused");
                reply = 0x22;
                out = good ? OK : new byte[]{'N', 'O'};
                break;
            case 0x47:
                out = new byte[]{(byte) battery, (byte) days};
                text = "battery " + battery + "% days " + days;
                break;
            case 0x30:
                text = "restart";
                later(300, () -> { present = false; drop(19); later(1000, this::comeBack); });
                break;
            case 0x31:
                text = "enter DFU";
                later(300, this::enterDfu);
                break;
            case 0x32:
                text = "factory reset";
                forget();
                break;
            case 0x51:
                text = reminderText(d);
                reminders.add(text);
                break;
            case 0x50:
                text = "ping answered " + utf8(d, 0, d.length);
                reply = -1;
                break;
            case 0x39:
                text = "card number";
                out = transitCard ? concat(new byte[]{0}, unhex(cardNumber)) : new byte[]{1};
                break;
            case 0x3A:
                out = new byte[]{(byte) balance, (byte) (balance >> 8), (byte) (balance >> 16), (byte) (balance >> 24)};
                text = "balance " + balance;
                break;
            case 0x3B:
                int i = d.length > 0 ? d[0] & 0xff : 0;
                out = i < records.size() ? records.get(i) : new byte[19];
                text = "record " + i;
                break;
            default:
                text = "unknown, not answered";
                reply = -1;
        }
        frames.add(new Frame("cmd", type, sub, d, packets, text));
        if (reply >= 0) notifyAll(CMD_NOTIFY, split(reply, out));
    }

    private void forget() {
        time = ndef = weather = null;
        city = phoneName = null;
        profile = new byte[]{1, 30, (byte) 175, 70, 1, 'B', 'a', 'n', 'd'};
        stepTarget = 8000;
        remindSettings = new byte[]{1, 1, 0, 1, 22, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        synchronized (memos) { memos.clear(); }
        qrCodes.clear();
        reminders.clear();
        pictures.clear();
        activated = false;
    }

    private boolean activationOk(byte[] d) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            byte[] plain = c.doFinal(Arrays.copyOf(d, 16));
            return d.length == 16 && Arrays.equals(Arrays.copyOf(plain, 6), unhex(mac.replace(":", "")));
        } catch (Exception e) {
            return false;
        }
    }

    private void enterDfu() {
        present = false;
        drop(19);
        byte[] m = unhex(mac.replace(":", ""));
        m[5]++;
        StringBuilder a = new StringBuilder();
        for (byte b : m) a.append(a.length() > 0 ? ":" : "").append(String.format("%02X", b));
        Band b = new Band(a.toString(), "DfuTarg" + String.format("%02X", m[5]), this);
        BANDS.put(b.mac, b);
        boot = b;
        b.advertise();
    }

    private void shutdown() {
        present = false;
        thread.shutdownNow();
        if (boot != null) boot.shutdown();
    }

    // ---- secure element on FF11 / FF12 ----

    private void onApdu(byte[] p) {
        if (apdu != null && p.length >= 1 && (p[0] & 0x0f) == apduNext) {
            apdu.write(p, 1, p.length - 1);
            apduNext++;
            if (apdu.size() >= apduNeed) apduDone();
            return;
        }
        apdu = null;
        if (p.length >= 5 && p[0] == 0x10 && p[1] == 0x01) {
            boolean on = p[4] == 3;
            powered = on;
            frames.add(new Frame("apdu", -1, -1, p, 1, on ? "power on" : "power off"));
            notifyAll(APDU_NOTIFY, Arrays.asList(on ? new byte[]{0x10, 0x11, 0, 3, 3, 'O', 'K'}
                    : new byte[]{0x10, 0x11, 0, 3, 4, (byte) 0x90, 0}));
        } else if (p.length >= 6 && p[1] == 0x02) {
            apduNeed = ((p[4] & 0x0f) << 8) | (p[5] & 0xff);
            apduNext = 1;
            apdu = new ByteArrayOutputStream();
            apdu.write(p, 6, p.length - 6);
            if (apdu.size() >= apduNeed) apduDone();
        } else {
            frames.add(new Frame("apdu", -1, -1, p, 1, "not understood"));
        }
    }

    private void apduDone() {
        byte[] c = Arrays.copyOf(apdu.toByteArray(), apduNeed);
        apdu = null;
        byte[] r = exchange(c);
        frames.add(new Frame("apdu", -1, -1, c, 1, "APDU " + hex(c) + " -> " + hex(r)));
        List<byte[]> out = new ArrayList<>();
        int n = r.length, count = n <= 14 ? 1 : 1 + (n - 14 + 18) / 19;
        byte[] first = new byte[6 + Math.min(14, n)];
        first[0] = (byte) (count << 4); first[1] = 0x12;
        first[2] = (byte) ((n + 2) >> 8); first[3] = (byte) (n + 2); first[4] = (byte) (n >> 8); first[5] = (byte) n;
        System.arraycopy(r, 0, first, 6, first.length - 6);
        out.add(first);
        for (int i = 1, off = 14; i < count; i++, off += 19) {
            byte[] q = new byte[1 + Math.min(19, n - off)];
            q[0] = (byte) ((count << 4) | i);
            System.arraycopy(r, off, q, 1, q.length - 1);
            out.add(q);
        }
        notifyAll(APDU_NOTIFY, out);
    }

    /** SELECT gives its FCI, 80 5C the balance, 00 B2 a record; all with 9000. */
    private byte[] exchange(byte[] c) {
        byte[] ok = {(byte) 0x90, 0};
        if (!powered) return new byte[]{0x69, (byte) 0x85};
        int ins = c.length > 1 ? c[1] & 0xff : 0;
        if (ins == 0xA4) return concat(unhex("6F0A8408A000000632010105"), ok);
        if (ins == 0x5C) return concat(be4(balance), ok);
        if (ins == 0xB2) {
            int i = c.length > 2 ? c[2] & 0xff : 0;
            return i >= 1 && i <= records.size() ? concat(records.get(i - 1), ok) : new byte[]{0x6A, (byte) 0x83};
        }
        return new byte[]{0x6D, 0};
    }

    // ---- its own byte helpers ----

    static List<byte[]> split(int type, byte[] d) {
        List<byte[]> out = new ArrayList<>();
        int n = d.length <= 15 ? 1 : 1 + (d.length - 15 + 17) / 18;
        byte[] first = new byte[5 + Math.min(15, d.length)];
        first[0] = (byte) n; first[2] = (byte) type; first[3] = (byte) (d.length >> 8); first[4] = (byte) d.length;
        System.arraycopy(d, 0, first, 5, first.length - 5);
        out.add(first);
        for (int i = 1, off = 15; i < n; i++, off += 18) {
            byte[] p = new byte[2 + Math.min(18, d.length - off)];
            p[0] = (byte) n; p[1] = (byte) i;
            System.arraycopy(d, off, p, 2, p.length - 2);
            out.add(p);
        }
        return out;
    }

    private static String profileText(byte[] d) {
        if (d.length < 5) return "profile " + hex(d);
        return String.format("profile sex %d age %d height %d weight %d lang %d name %s", d[0], d[1], d[2] & 0xff,
                d[3] & 0xff, d[4], utf8(d, 5, d.length - 5));
    }

    /** [type, MMddHHmm in BCD.., titleLen at 12, title, msgLen, msg]. */
    private static String reminderText(byte[] d) {
        if (d.length < 14) return "reminder " + hex(d);
        int tl = Math.min(d[12] & 0xff, d.length - 13), ml = 13 + tl < d.length ? d[13 + tl] & 0xff : 0;
        String t = hex(Arrays.copyOfRange(d, 1, 5));
        return String.format("reminder type %d at %s-%s %s:%s title \"%s\" text \"%s\"", d[0], t.substring(0, 2),
                t.substring(2, 4), t.substring(4, 6), t.substring(6, 8), utf8(d, 13, tl),
                utf8(d, 14 + tl, Math.min(ml, Math.max(0, d.length - 14 - tl))));
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static String utf8(byte[] d, int off, int len) {
        return len <= 0 ? "" : new String(d, off, len, UTF8).replace("\0", "");
    }

    static String hex(byte[] d) {
        StringBuilder s = new StringBuilder();
        for (byte b : d) s.append(String.format("%02x", b));
        return s.toString();
    }

    static byte[] unhex(String h) {
        byte[] d = new byte[h.length() / 2];
        for (int i = 0; i < d.length; i++) d[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return d;
    }

    private static byte[] be4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
