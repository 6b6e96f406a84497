/*
 * Runs one GET through HttpURLConnection, synchronously on the calling thread. setGet and
 * setHeader collect the request and return this for chaining. run() performs it and stores the
 * status and body that getCode and getBody return afterwards.
 */
package com.zalbera.newlogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Http {
    /*
    网络请求
     */
    private String url;
    /**
     * Headers are sent in the order they were set; setting a key again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int code;
    private String body;

    public Http setGet(String url) {
        this.url = url;
        return this;
    }

    public Http setHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public void run() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            // If the host cannot be reached, getResponseCode throws IOException out of run(). code
            // and body then keep their earlier values, 0 and null on a new object.
            code = connection.getResponseCode();
            // For status 400 and above the error stream is read, which can be null when there is
            // no body. In that case body becomes the empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            body = out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
