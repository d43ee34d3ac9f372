/*
 * One shared reporter. Each report call starts its own thread, which opens a POST connection,
 * writes the JSON body as UTF-8 and logs the response code, so calls return at once and reports
 * may finish in any order.
 */
package com.sdklib.core.common.base.stats;

import android.content.Context;

import com.sdklib.core.common.AppLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts report parameters as JSON to a stats URL on a background thread. A failure is logged and
 * never reaches the caller.
 */
public class StatsReporter {
    private static StatsReporter instance = null;

    public static StatsReporter getInstance(Context context) {
        if (instance == null)
            instance = new StatsReporter();
        return instance;
    }

    private StatsReporter() {}

    public void report(final String url, final JSONObject params) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // All network work stays on the new thread, because Android refuses network
                    // calls on the main thread.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body is the JSON text of params, for example {"share_type":1}.
                        out.write(params.toString().getBytes("UTF-8"));
                    }
                    // getResponseCode waits for the server's reply, so the log line records the
                    // URL, the body and the status.
                    AppLogger.log("report " + url + " " + params + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        }.start();
    }
}
