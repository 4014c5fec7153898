/*
 * Runs a local HTTP server that serves one firmware archive and answers 404 for every other path,
 * then checks StorageUtil's download helpers against it. A served file must land in the download
 * directory under its own name with identical bytes. A missing file, an empty or null URL, or a
 * stopped server must each give an empty path. The server is started before each test and stopped
 * after it.
 */
package com.aldaria.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    /**
     * 70000 bytes of the non-constant pattern (byte) (i * 31), so a shifted or truncated copy
     * differs from the original.
     */
    private static final byte[] FIRMWARE = new byte[70000];

    static {
        for (int i = 0; i < FIRMWARE.length; i++) {
            FIRMWARE[i] = (byte) (i * 31);
        }
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/fw/c6_v156.zip");
                // A response length of -1 tells HttpServer that the 404 reply has no body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? FIRMWARE.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) body.write(FIRMWARE);
                body.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void firmwareIsDownloadedIntoTheDownloadDir() throws IOException {
        String path = StorageUtil.getFirmwarePath(base + "/fw/c6_v156.zip");
        assertEquals(new File(StorageUtil.getDownloadDir(), "c6_v156.zip").getAbsolutePath(), path);
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(path).toPath()));

        // SettingActivity's name for the same job
        assertEquals(path, StorageUtil.resolveFilePath(base + "/fw/c6_v156.zip?x=1"));
        // resolveFilePath leaves the query out of the file name, so it resolves the same path.
        // Reading the file again shows the second download left the same bytes.
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void failuresGiveAnEmptyPathAndNoFile() {
        assertEquals("", StorageUtil.getFirmwarePath(base + "/fw/missing.zip"));
        // A failed download must leave neither the target file nor its .part file behind.
        assertTrue(!new File(StorageUtil.getDownloadDir(), "missing.zip").exists());
        assertTrue(!new File(StorageUtil.getDownloadDir(), "missing.zip.part").exists());
        assertEquals("", StorageUtil.getFirmwarePath(""));
        assertEquals("", StorageUtil.getFirmwarePath(null));
        // With the server stopped, the connection itself fails instead of returning a 404.
        server.stop(0);
        assertEquals("", StorageUtil.resolveFilePath(base + "/fw/c6_v156.zip"));
    }
}
