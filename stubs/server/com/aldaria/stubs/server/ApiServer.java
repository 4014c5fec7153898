// Stand-in for the app's HTTP back end (the API behind RetrofitHelper and the files it names),
// which cannot be had: a small working server on 127.0.0.1 on the JDK's HttpServer. start() runs
// it and points the system property api.base.url at it. It answers every route the app calls
// from the request and what it holds, serves the pictures, firmware zip and APK it names (made by
// Files), keeps a session cookie (SID) and records every request.
package com.aldaria.stubs.server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ApiServer implements HttpHandler {

    /** One request: method, decoded route, query and form parameters. */
    public static class Record {
        public final String method, route;
        public final Map<String, String> params;

        Record(String method, String route, Map<String, String> params) {
            this.method = method;
            this.route = route;
            this.params = Collections.unmodifiableMap(params);
        }

        public String toString() {
            return method + " " + route + " " + params;
        }
    }

    /** A refusal with one of the app's net_code_* codes. */
    static class Refused extends Exception {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final String[] TYPES = {"All", "Scenery", "People", "Cartoons", "Animals", "Text"};
    private static final String EMAIL = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";
    private static final int PAGE_SIZE = 6;
    private static ApiServer instance;

    private final HttpServer server;
    private final String url;
    private final Random random = new Random();
    private List<Record> records;
    private Map<String, String> sessions, phones, emails;   // SID -> band, band -> phone / e-mail
    private Map<String, long[]> codes;                      // phone -> {code, issued at}
    private Map<String, Map<String, String>> profiles;      // SID -> sex, age, band
    private List<Map<String, String>> notes, days;
    private Map<String, int[][]> weather;                   // city -> 7 x {type, high, low}
    private List<Object[]> banners;                         // {title, url, type, hits}
    private String appver, fwver;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
    }

    /** Starts the server on a free port once (later calls give the same) and sets api.base.url. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.base.url", instance.url);
        return instance;
    }

    /** Stops it (its threads would keep a JVM alive). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public String url() {
        return url;
    }

    /**
     * Forgets all records, sessions, codes, bindings and uploads; back to app version 1.0 (the
     * manifest's), no firmware, weather for 深圳 and 北京, three banners (the second of type 2).
     */
    public synchronized void reset() {
        records = new ArrayList<>();
        sessions = new HashMap<>();
        phones = new HashMap<>();
        emails = new HashMap<>();
        codes = new HashMap<>();
        profiles = new HashMap<>();
        notes = new ArrayList<>();
        days = new ArrayList<>();
        weather = new HashMap<>();
        banners = new ArrayList<>();
        setVersions("1.0", "");
        setWeather("深圳", new int[][]{{0, 30, 24}, {1, 31, 25}, {3, 28, 23}, {3, 27, 22}, {2, 29, 23}, {0, 32, 25}, {1, 31, 24}});
        setWeather("北京", new int[][]{{1, 12, -2}, {0, 14, 0}, {4, -1, -8}, {2, 3, -6}, {0, 8, -4}, {1, 10, -3}, {0, 11, -1}});
        banners.add(new Object[]{"Band guide", url + "files/ad-1.html", 1, 0});
        banners.add(new Object[]{"New faces", "", 2, 0});
        banners.add(new Object[]{"Sport tips", url + "files/ad-3.html", 1, 0});
    }

    /** The versions V/GetVersion names (digits and dots, as the app compares them; "" for none). */
    public synchronized void setVersions(String appVersion, String fwVersion) {
        appver = appVersion == null ? "" : appVersion;
        fwver = fwVersion == null ? "" : fwVersion;
    }

    /** Seven days of {weather type, high, low}, each a byte, for a city (a trailing 市 is dropped). */
    public synchronized void setWeather(String city, int[][] week) {
        for (int i = 0; i < 21; i++) {
            if (week.length != 7 || week[i / 3].length != 3 || (byte) week[i / 3][i % 3] != week[i / 3][i % 3]) {
                throw new IllegalArgumentException("seven days of {type, high, low}, bytes");
            }
        }
        weather.put(stripCity(city), week);
    }

    /** The requests, oldest first; with a route, only those to it. */
    public synchronized List<Record> getRecords(String route) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (route == null || r.route.equals(route)) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized void printRecords(PrintStream out) {
        out.println("[server] " + records.size() + " requests:");
        for (Record r : records) {
            out.println("[server] " + r);
        }
    }

    /** The code last issued to a phone (what the SMS would carry), or null. */
    public synchronized String getCode(String phone) {
        return codes.containsKey(phone) ? String.format(Locale.US, "%06d", codes.get(phone)[0]) : null;
    }

    public synchronized String getPhone(String band) {
        return phones.get(band);
    }

    public synchronized String getEmail(String band) {
        return emails.get(band);
    }

    /** The profile (sex, age, band) uploaded in a session, by the SID cookie's value. */
    public synchronized Map<String, String> getProfile(String sid) {
        return profiles.get(sid);
    }

    public synchronized List<Map<String, String>> getNotes() {
        return new ArrayList<>(notes);
    }

    public synchronized List<Map<String, String>> getDayReports() {
        return new ArrayList<>(days);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            respond(ex);
        } finally {
            ex.close();
        }
    }

    private void respond(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
        records.add(new Record(ex.getRequestMethod(), route, p));
        Object answer;
        try {
            if (route.startsWith("files/")) {
                answer = file(route.substring(6));
            } else {
                String sid = session(ex);
                boolean fresh = sid == null;
                if (fresh) {
                    sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
                }
                String band = p.containsKey("btadd") ? p.get("btadd") : p.get("bt");
                sessions.put(sid, band == null || band.isEmpty() ? sessions.get(sid) : band);
                answer = answer(route, p, sid, fresh);
            }
        } catch (Refused r) {
            answer = refusal(r.code, r.getMessage());
        } catch (RuntimeException e) {
            answer = refusal("9999", "Server error: " + e);
        }
        int status = answer == null ? 404 : 200;
        if (answer == null) {
            answer = refusal(route.startsWith("files/") ? "1017" : "1000", "Not found: " + route);
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes("UTF-8");
        String name = answer instanceof byte[] ? route : ".json";
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".json")
                ? "application/json; charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** The known session the request's SID cookie names, or null. */
    private String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            String s = part.trim();
            if (s.startsWith("SID=") && sessions.containsKey(s.substring(4))) {
                return s.substring(4);
            }
        }
        return null;
    }

    private Object answer(String route, Map<String, String> p, String sid, boolean fresh) throws Refused {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("Code", "0000");
        a.put("Msg", "OK");
        a.put("Result", true);
        if (route.equals("C/GetCode")) {
            String phone = need(p, "phone");
            if (!phone.matches("[1]\\d{10}")) {
                throw new Refused("1008", "Invalid phone number");
            }
            long now = System.currentTimeMillis();
            if (codes.containsKey(phone) && now - codes.get(phone)[1] < 60000) {
                throw new Refused("1010", "A code was sent less than a minute ago");
            }
            codes.put(phone, new long[]{random.nextInt(1000000), now});
            System.out.println("[server] SMS to " + phone + ": code " + getCode(phone));
            a.put("Result", "sent");
        } else if (route.equals("C/BoundUser")) {
            String phone = need(p, "phone"), bt = need(p, "btadd");
            if (!need(p, "code").equals(getCode(phone))) {
                throw new Refused("1011", "Wrong verification code");
            }
            if (System.currentTimeMillis() - codes.remove(phone)[1] > 10 * 60000) {
                throw new Refused("1012", "Verification code expired");
            }
            if (phones.containsKey(bt) && !phones.get(bt).equals(phone)) {
                throw new Refused("1006", "Band " + bt + " is bound to another phone");
            }
            phones.put(bt, phone);
            a.put("Result", bt);
        } else if (route.equals("U/Semail")) {
            String email = need(p, "email"), bt = need(p, "btadd");
            need(p, "guid");
            if (!email.matches(EMAIL)) {
                throw new Refused("1009", "Invalid e-mail address");
            }
            emails.put(bt, email);
        } else if (route.equals("U/SBody")) {
            String sex = need(p, "sex"), age = need(p, "age");
            if (fresh) {
                throw new Refused("1004", "No session, sign in first");
            }
            if (!sex.matches("[12]") || !age.matches("\\d{1,3}") || Integer.parseInt(age) < 1) {
                throw new Refused("1002", "Invalid sex or age");
            }
            Map<String, String> profile = new LinkedHashMap<>();
            profile.put("sex", sex);
            profile.put("age", age);
            profile.put("band", sessions.get(sid));
            profiles.put(sid, profile);
        } else if (route.equals("U/Snotes")) {
            need(p, "contacts");
            need(p, "contactm");
            if (need(p, "notes").length() > 240) {
                throw new Refused("1002", "Notes longer than 240 characters");
            }
            notes.add(p);
        } else if (route.equals("U/SDA")) {
            need(p, "bt");
            try {
                Integer.parseInt(need(p, "days"));
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(need(p, "time"));
            } catch (ParseException | NumberFormatException e) {
                throw new Refused("1002", "Invalid days or time");
            }
            days.add(p);
        } else if (route.equals("A/GetAD")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                Object[] b = banners.get(i);
                b[3] = (Integer) b[3] + 1;
                list.add(map("id", i + 1, "title", b[0], "pic", url + "files/ad-" + (i + 1) + ".png", "url", b[1],
                        "type", b[2], "sort", i + 1, "hits", b[3], "intervls", 3));
            }
            a.put("Data", list);
        } else if (route.equals("W/GetWeather")) {
            a.put("Data", weather(need(p, "city")));
        } else if (route.equals("V/GetVersion")) {
            if (!"1".equals(p.get("type"))) {
                throw new Refused("1019", "No version of type " + p.get("type"));
            }
            need(p, "cver");
            boolean app = !appver.isEmpty(), fw = !fwver.isEmpty();
            a.put("Data", map("appver", appver, "appnote", app ? "App " + appver : "",
                    "path", app ? url + "files/app-" + appver + ".apk" : "", "fwver", fwver,
                    "fwnote", fw ? "Firmware " + fwver : "", "fwpath", fw ? url + "files/fw-" + fwver + ".zip" : ""));
        } else if (route.equals("A/GetAlbum")) {
            album(a, need(p, "tid"), need(p, "page"));
        } else {
            return null;
        }
        return a;
    }

    private Map<String, Object> weather(String city) throws Refused {
        int[][] w = weather.get(stripCity(city));
        if (w == null) {
            throw new Refused("1020", "City not found: " + city);
        }
        String[] words = {"Sunny", "Cloudy", "Overcast", "Rain", "Snow", "Fog", "Thunderstorm"};
        Calendar day = Calendar.getInstance();
        Map<String, Object> d = map("city", stripCity(city), "ht", "" + w[0][1], "lt", "" + w[0][2],
                "updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(day.getTime()));
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            d.putAll(map("day" + (i + 1), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                    "day" + (i + 1) + "w", words[Math.abs(w[i][0]) % words.length], "day" + (i + 1) + "wt", "" + w[i][0],
                    "day" + (i + 1) + "h", "" + w[i][1], "day" + (i + 1) + "l", "" + w[i][2]));
        }
        for (int h = 2; h <= 23; h += 3) {
            // Today's course: the low before dawn, the high at 14:00.
            d.put("h" + h, "" + (w[0][2] + (w[0][1] - w[0][2]) * Math.max(0, 12 - Math.abs(h - 14)) / 12));
        }
        return d;
    }

    /** A page of faces of a type (tid 0: all); type t holds 4 + t faces, 6 a page. */
    private void album(Map<String, Object> a, String tid, String page) throws Refused {
        if (!tid.matches("[0-5]") || !page.matches("0*[1-9]\\d{0,3}")) {
            throw new Refused("1002", "Invalid tid or page");
        }
        List<int[]> faces = new ArrayList<>();
        for (int t = 1; t <= 5; t++) {
            for (int n = 1; n <= 4 + t && (tid.equals("0") || tid.equals("" + t)); n++) {
                faces.add(new int[]{t, n});
            }
        }
        int pages = (faces.size() + PAGE_SIZE - 1) / PAGE_SIZE, at = Integer.parseInt(page);
        if (at > pages) {
            throw new Refused("1016", "No data after page " + pages);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int[] f : faces.subList((at - 1) * PAGE_SIZE, Math.min(faces.size(), at * PAGE_SIZE))) {
            list.add(map("title", TYPES[f[0]] + " " + f[1], "typename", TYPES[f[0]], "uname", "server",
                    "addtime", "2018-01-0" + f[1] + " 10:00:00", "pic", url + "files/face-" + f[0] + "-" + f[1] + ".png",
                    "data", Files.hex(Files.face(f[0], f[1]))));
        }
        a.putAll(map("PageCount", pages, "CurentPage", at, "PageSize", PAGE_SIZE, "Data", list));
    }

    /** The bytes of a file it names, or null. */
    private byte[] file(String name) {
        try {
            if (name.matches("ad-[1-9]\\d?\\.(png|html)") && Integer.parseInt(name.replaceAll("\\D", "")) <= banners.size()) {
                int id = Integer.parseInt(name.replaceAll("\\D", ""));
                return name.endsWith(".png") ? Files.solidPng(320, 120, id)
                        : ("<html><body><h1>" + banners.get(id - 1)[0] + "</h1></body></html>").getBytes("UTF-8");
            }
            if (name.matches("face-[1-5]-[1-9]\\.png") && name.charAt(7) - '0' <= 4 + name.charAt(5) - '0') {
                return Files.facePng(Files.face(name.charAt(5) - '0', name.charAt(7) - '0'));
            }
            if (!appver.isEmpty() && name.equals("app-" + appver + ".apk")) {
                return Files.apk(appver);
            }
            return !fwver.isEmpty() && name.equals("fw-" + fwver + ".zip") ? Files.firmwareZip(fwver) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> p, String key) throws Refused {
        if (p.get(key) == null || p.get(key).trim().isEmpty()) {
            throw new Refused("1001", "Missing parameter: " + key);
        }
        return p.get(key).trim();
    }

    private static String stripCity(String city) {
        return city.trim().endsWith("市") ? city.trim().substring(0, city.trim().length() - 1) : city.trim();
    }

    private static Map<String, Object> refusal(String code, String msg) {
        return map("Code", code, "Msg", msg, "Result", false);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
