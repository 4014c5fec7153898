/*
 * Runs Presenter against an in-process HTTP server on a loopback port picked by the system. It
 * puts that address in the api.base.url system property and clears RetrofitHelper's static
 * instance field, so each test starts with no cached helper. The server's handler records the
 * method, decoded path and form body, and the Cookie header. It then either sends the test's reply
 * or closes the exchange with no response. Each test passes an IView that writes a single outcome
 * string, and await pumps the main looper until that string is set.
 */
package com.aldaria.library.net.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldaria.library.net.RetrofitHelper;
import com.aldaria.library.net.view.IView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Presenter's three outcomes against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    /**
     * Field names match the JSON keys of the replies; Msg has no field here, and only Data is read
     * in onSuccess.
     */
    public static class Bean {
        String Code;
        String Data;
    }

    private HttpServer server;
    /**
     * These fields are written by the server's handler thread and read by the test thread, hence
     * volatile.
     */
    private volatile String reply;
    private volatile String request;
    private volatile String setCookie;
    private volatile String cookie;
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The read loop stops when read returns -1 at end of stream, or 0.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // For the first test this builds "POST /C/GetCode phone=13800000000", which is the
            // asserted value.
            request = exchange.getRequestMethod() + " "
                    + URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8") + " "
                    + URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            // With reply null the exchange is closed before any response headers are sent, so the
            // client sees a dropped connection.
            if (reply == null) {
                exchange.close();
                return;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string's char count.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Field instance = RetrofitHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private IView<Bean> view() {
        // Clearing outcome before each call keeps await from returning on the previous call's
        // result.
        outcome = null;
        return new IView<Bean>() {
            public void onSuccess(Bean bean) {
                outcome = "success " + bean.Data;
            }

            public void onFail(String msg) {
                outcome = "fail " + msg;
            }

            public void onError(String msg) {
                outcome = "error " + msg;
            }
        };
    }

    private void await() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each running the tasks queued on the main
        // looper.
        for (int i = 0; i < 100 && outcome == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void codeZeroReachesOnSuccessWithTheBeanFilled() throws Exception {
        reply = "{\"Code\":\"0000\",\"Msg\":\"ok\",\"Data\":\"abc\"}";
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", "13800000000");
        new Presenter(RuntimeEnvironment.getApplication()).post("C/GetCode", map, Bean.class, view());
        await();
        assertEquals("success abc", outcome);
        assertEquals("POST /C/GetCode phone=13800000000", request);
    }

    @Test
    public void otherCodeReachesOnFailForPostAndOnErrorForGet() throws Exception {
        reply = "{\"Code\":\"1003\",\"Msg\":\"wrong code\"}";
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        Presenter presenter = new Presenter(RuntimeEnvironment.getApplication());
        presenter.post("C/BoundUser", map, Bean.class, view());
        await();
        assertEquals("fail wrong code", outcome);
        presenter.get("V/GetVersion", map, Bean.class, view());
        await();
        assertEquals("error wrong code", outcome);
        assertTrue(request, request.startsWith("GET /V/GetVersion"));
    }

    @Test
    public void cookiesAreSentBackByNameWithoutTheirAttributes() throws Exception {
        reply = "{\"Code\":\"0000\",\"Data\":\"abc\"}";
        Presenter presenter = new Presenter(RuntimeEnvironment.getApplication());
        // The server sets A=1, then B=2, then A=3 over A, then sends no Set-Cookie. The Cookie
        // header of the fourth request is "A=3;B=2": the newer A wins and Path and HttpOnly are
        // not sent back.
        for (String set : new String[] {"A=1; Path=/", "B=2; Path=/; HttpOnly", "A=3", null}) {
            setCookie = set;
            presenter.post("C/GetCode", new HashMap<String, String>(), Bean.class, view());
            await();
        }
        assertEquals("A=3;B=2", cookie);
    }

    @Test
    public void droppedConnectionReachesOnError() throws Exception {
        reply = null;
        new Presenter(RuntimeEnvironment.getApplication()).post("C/GetCode", new HashMap<String, String>(), Bean.class, view());
        await();
        // String.valueOf keeps the failure message readable when outcome is still null.
        assertTrue(String.valueOf(outcome), outcome != null && outcome.startsWith("error "));
    }
}
