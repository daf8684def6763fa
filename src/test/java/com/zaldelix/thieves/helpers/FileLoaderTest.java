package com.zaldelix.thieves.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zf.NativeLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    private final byte[] content = new byte[10000];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        AppContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level.pak", exchange -> {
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
        AppContextHolder.getInstance().setContext(null);
    }

    private NativeLog download(String url, File to) throws Exception {
        NativeLog log = NativeLog.start();
        FileLoader loader = new FileLoader();
        loader.startDownload(url, to.getPath());
        loader.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return log;
    }

    @Test
    public void downloadLandsInTheCacheDirWithProgress() throws Exception {
        File to = new File(FileLoader.getCacheDir(), "level.pak");
        NativeLog log = download(base + "/level.pak", to);

        assertArrayEquals(content, Files.readAllBytes(to.toPath()));
        assertTrue(log.lines().contains("native FileLoader.onProgressChanged(1)"));
        assertEquals("native FileLoader.onFinished(" + to.getPath() + ")",
                log.lines().get(log.lines().size() - 1));
    }

    @Test
    public void notFoundOrABadUrlFails() throws Exception {
        File to = new File(FileLoader.getCacheDir(), "missing.pak");
        assertEquals("[native FileLoader.onFailed()]", download(base + "/missing.pak", to).lines().toString());
        assertFalse(to.exists());

        assertEquals("[native FileLoader.onFailed()]", download("no url", to).lines().toString());
    }
}
