/*
 * Runs MultipartUploader against a JDK HTTP server on a free local port. For each request the
 * server records the Content-Type header and the body, then replies with two text lines under a
 * status the test can set. Each test builds an uploader for the server's /upload path, adds
 * headers, fields or files, and calls readResponse, which sends the request. The assertions then
 * read back what the server captured. The server is created before every test and stopped after
 * it.
 */
package com.zf3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartUploaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * The handler thread writes these and the test thread reads them after readResponse returns;
     * AtomicReference makes the values visible across the two threads.
     */
    private final AtomicReference<String> contentType = new AtomicReference<>();
    private final AtomicReference<String> body = new AtomicReference<>();
    /**
     * The handler reads this on each request, so a test that wants an error reply changes it
     * before calling readResponse.
     */
    private int status = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from getAddress; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read before replying and decoded as UTF-8, so the test can
                // compare it with a string literal.
                body.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "stored\nid=42\n".getBytes(StandardCharsets.UTF_8);
            // The reply length is given up front, so the response goes out with a fixed
            // Content-Length, not chunked.
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @Test
    public void sendsFieldsAndFilesAsMultipartFormData() throws IOException {
        File save = folder.newFile("save.txt");
        Files.write(save.toPath(), "level=3".getBytes(StandardCharsets.UTF_8));

        MultipartUploader uploader = new MultipartUploader(url(), "UTF-8");
        uploader.addHeader("X-Game", "thieves");
        uploader.addFormField("user", "u1");
        uploader.addFilePart("save", save);
        // readResponse returns the reply split into lines: "stored\nid=42\n" becomes ["stored",
        // "id=42"], with no empty entry for the final newline.
        List<String> response = uploader.readResponse();

        assertEquals(Arrays.asList("stored", "id=42"), response);
        assertTrue(contentType.get().startsWith("multipart/form-data; boundary="));
        // The uploader chooses the boundary, so the test reads it back from the header and builds
        // the expected body around it.
        String boundary = contentType.get().substring("multipart/form-data; boundary=".length());
        // A text field part carries its charset. The file part carries its file name, text/plain
        // for save.txt and binary transfer encoding. Each part's content ends in CRLF, and the
        // final boundary has two trailing dashes.
        assertEquals("X-Game: thieves\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"user\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n"
                + "\r\n"
                + "u1\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"save\"; filename=\"save.txt\"\r\n"
                + "Content-Type: text/plain\r\n"
                + "Content-Transfer-Encoding: binary\r\n"
                + "\r\n"
                + "level=3\r\n"
                + "--" + boundary + "--\r\n", body.get());
    }

    @Test
    public void aFileOfUnknownTypeIsSentAsBytes() throws IOException {
        // This file has no extension and no content; its part is expected to be typed
        // application/octet-stream.
        File save = folder.newFile("save");
        MultipartUploader uploader = new MultipartUploader(url(), "UTF-8");
        uploader.addFilePart("save", save);
        uploader.readResponse();
        assertTrue(body.get().contains("Content-Type: application/octet-stream\r\n"));
    }

    @Test
    public void aStatusOtherThan200Or201IsAnError() throws IOException {
        status = 500;
        MultipartUploader uploader = new MultipartUploader(url(), "UTF-8");
        uploader.addFormField("user", "u1");
        IOException error = assertThrows(IOException.class, uploader::readResponse);
        // The message names the status the server sent, here 500.
        assertEquals("Server returned non-OK status: 500", error.getMessage());
    }
}
