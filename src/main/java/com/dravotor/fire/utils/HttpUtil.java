/*
 * Runs one HTTP GET per call on a new thread, with 10-second connect and read timeouts, then posts
 * the status and body to the callback through Utils.runOnUiThread. After an IOException the code
 * stays -1 unless a status had already been read, and the body stays empty.
 */
package com.dravotor.fire.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Sends a GET on a worker thread and hands the answer to the callback on the main thread.
     */
    public static void Get(final String url, final IHttpCallBack callBack) {
        new Thread(() -> {
            // -1 marks that no status was received, e.g. after a connect timeout.
            int responseCode = -1;
            String data = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                responseCode = connection.getResponseCode();
                // Only a 200 body is read; other statuses, such as 404, reach the callback with
                // empty data.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        // Decoded as UTF-8 whatever charset the response declares.
                        data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                connection.disconnect();
            } catch (IOException e) {
                Utils.e("HttpUtil.Get " + url + ": " + e);
            }
            // Final copies for the lambda, since responseCode and data are reassigned above.
            final int code = responseCode;
            final String body = data;
            Utils.runOnUiThread(() -> callBack.OnHttpRespose(url, code, body));
        }).start();
    }
}
