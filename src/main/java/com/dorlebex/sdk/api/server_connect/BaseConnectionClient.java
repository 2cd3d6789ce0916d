/*
 * Blocking HTTP helpers built on HttpURLConnection. doGet and doPost both go through request,
 * which picks POST only when a body is given and returns the status code with the answer read as
 * UTF-8 text. downloadAndSaveFile streams a 200 answer into a file. Every connection is opened by
 * openConnection with the same 15 s connect and 20 s read timeouts and is disconnected before the
 * method returns. HTTP error codes are returned to the caller, not thrown; network and stream
 * failures raise IOException from request.
 */
package com.dorlebex.sdk.api.server_connect;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helpers. They must run on a worker thread.
 */
public class BaseConnectionClient {

    private static final String TAG = "BaseConnectionClient";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * Status code and body text of an HTTP answer.
     */
    public static class Response {

        private final int mCode;
        private final String mBody;

        Response(int code, String body) {
            mCode = code;
            mBody = body;
        }

        public int getCode() {
            return mCode;
        }

        public String getBody() {
            return mBody;
        }
    }

    public static Response doGet(String url) throws IOException {
        return request(url, null);
    }

    public static Response doPost(String url, String jsonBody) throws IOException {
        return request(url, jsonBody);
    }

    private static Response request(String url, String jsonBody) throws IOException {
        HttpURLConnection connection = openConnection(url);
        try {
            // A null body leaves the connection's default GET method, which is how doGet differs
            // from doPost.
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(jsonBody.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request and blocks until the status line arrives; a 404
            // comes back here as code 404, not as an exception.
            int code = connection.getResponseCode();
            // error answers keep their body in the error stream; getInputStream throws for them
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // readStream closes the stream
            String body = in != null ? StreamToStringConverter.readStream(in, "UTF-8", true) : null;
            // The body is null when an error answer has no error stream.
            return new Response(code, body);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        return connection;
    }

    /**
     * Downloads the url into the file.
     *
     * @return true when the whole body was written; on any failure no file is left behind
     */
    public static boolean downloadAndSaveFile(String url, File file) {
        boolean result = false;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            // Any other status writes nothing and leaves result false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Set only after read returned -1, that is, once the body was read to its end.
                    result = true;
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to download " + url + ": " + e.getMessage());
            // This also resets a true result when closing a stream threw after the loop, so that
            // file is deleted too.
            result = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // a partial file would later pass as a stored asset
            if (!result && file.exists()) {
                file.delete();
            }
        }
        return result;
    }
}
