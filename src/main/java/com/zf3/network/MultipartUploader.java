/*
 * Builds an HTTP multipart/form-data request over one HttpURLConnection and streams each part as
 * it is added. The constructor opens the connection and its output stream. addFormField and
 * addFilePart append parts separated by the shared boundary. readResponse writes the closing
 * delimiter, sends the request and returns the body lines. Calls must follow that order: parts
 * come after construction, and readResponse comes last, because it closes the writer and
 * disconnects.
 */
package com.zf3.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploader {
    /**
     * Separates the parts in the body and is announced in the Content-Type header, so both places
     * must use the same value.
     */
    private final String boundary;
    private HttpURLConnection connection;
    private OutputStream outputStream;
    /**
     * Wraps outputStream in the chosen charset with auto-flush. Text goes through this writer
     * while file bytes go straight to outputStream, so the writer is flushed before any raw bytes
     * are written to keep their order.
     */
    private PrintWriter writer;
    private String charset;

    public MultipartUploader(String url, String charset)
            throws IOException {
        this.charset = charset;

        // creates a unique boundary based on time stamp
        boundary = "===" + System.currentTimeMillis() + "===";

        URL uploadUrl = new URL(url);
        connection = (HttpURLConnection) uploadUrl.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                String.format("multipart/form-data; boundary=%s", boundary));
        connection.setRequestProperty("User-Agent", "ZF");

        // Getting the output stream connects the request, so every request property must be set
        // above this line.
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, this.charset),
                true);
    }

    public void addHeader(String name, String value) {
        writer.append(String.format("%s: %s\r\n", name, value));
        writer.flush();
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n", name));
        writer.append(String.format("Content-Type: text/plain; charset=%s\r\n", charset));
        writer.append("\r\n");
        writer.append(value);
        writer.append("\r\n");
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", fieldName, fileName));
        // A name of unknown type is sent as plain bytes.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append(String.format("Content-Type: %s\r\n", contentType != null ? contentType : "application/octet-stream"));
        writer.append("Content-Transfer-Encoding: binary\r\n");
        writer.append("\r\n");
        // Flushing here puts the part headers on the stream ahead of the raw file bytes written
        // below.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            // Copies the file in 4096-byte chunks; read returns -1 at end of file, and only
            // bytesRead bytes of the last, partly filled chunk are written.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // Ends the file data with the CRLF that comes before the next delimiter.
        writer.append("\r\n");
        writer.flush();
    }

    public List<String> readResponse() throws IOException {
        List<String> response = new ArrayList<String>();

        // Each part already ends with the CRLF that belongs to this delimiter, so the closing
        // "--boundary--" follows directly. Closing the writer also closes the connection's output
        // stream, so no part can be added after this.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // Reading the status sends the request and waits for the reply. Only 200 and 201 are read
        // as success; any other code disconnects and raises an IOException that carries the code.
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
        } else {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }
}
