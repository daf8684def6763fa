package com.zaldelix.thieves.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zf.NativeLog;
import com.zf.TestGame;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    private final byte[] content = new byte[10000];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        TestGame.start();
        for (int i = 0; i < content.length; i++) {
            // Each byte is the low 8 bits of its index, so values repeat every 256 bytes and a
            // shifted or truncated copy fails the array comparison.
            content[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level.pak", exchange -> {
            // Sends the exact length before the body, so the client gets a fixed-size response.
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Downloads and returns what the loader told native code. */
    private List<String> download(String url, File to) throws Exception {
        NativeLog log = NativeLog.start();
        FileLoader loader = new FileLoader();
        loader.startDownload(url, to.getPath());
        loader.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = log.lines();
        calls.removeIf(line -> !line.startsWith("native FileLoader."));
        return calls;
    }

    @Test
    public void downloadLandsInTheCacheDirWithProgress() throws Exception {
        File to = new File(FileLoader.getCacheDir(), "level.pak");
        List<String> calls = download(base + "/level.pak", to);

        assertArrayEquals(content, Files.readAllBytes(to.toPath()));
        // Progress 1 must be among the callbacks, and onFinished with the target path must be the
        // last one.
        assertTrue(calls.contains("native FileLoader.onProgressChanged(1)"));
        assertEquals("native FileLoader.onFinished(" + to.getPath() + ")", calls.get(calls.size() - 1));
    }

    @Test
    public void notFoundOrABadUrlFails() throws Exception {
        File to = new File(FileLoader.getCacheDir(), "missing.pak");
        // Only /level.pak has a handler, so the server answers /missing.pak with 404; the loader
        // must report a single onFailed and leave no file behind.
        assertEquals("[native FileLoader.onFailed()]", download(base + "/missing.pak", to).toString());
        assertFalse(to.exists());

        // A string that is not a URL at all must fail the same way.
        assertEquals("[native FileLoader.onFailed()]", download("no url", to).toString());
    }
}
