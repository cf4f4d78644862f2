/*
 * Runs settings requests on new background threads and leaves the results in static fields that
 * other threads poll. SplashActivityThread parses the whole reply as a JSON object into
 * messageJson. On any failure, such as a network error, an HTTP error status or text that is not a
 * JSON object, it stores an empty object, so a poller waiting for non-null always gets an answer.
 * isVideoAd reads data.isVideoAd into videoAd and leaves the old value, false until first set,
 * when that fails. is() derives its flag from config.pkg being non-empty, so config.init() has to
 * run first.
 */
package com.dy.csjdy.utlis;

import android.content.Context;

import com.qr.config.config;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the launch settings on worker threads; CoopenActivity reads the results when its
 * animation ends.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadHttp";
    /**
     * Volatile so that the worker thread's write is seen by the thread polling for it; it stays
     * null until a fetch has finished.
     */
    public static volatile JSONObject messageJson;
    public static volatile boolean videoAd;
    public static boolean is;

    public static void is() {
        is = config.pkg != null && config.pkg.length() > 0;
    }

    public static void SplashActivityThread(Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    messageJson = new JSONObject(get(url));
                } catch (Exception e) {
                    LogUtils.i(TAG, "getMessage failed: " + e);
                    messageJson = new JSONObject(); // no settings: the launch screen goes on without them
                }
            }
        }).start();
    }

    public static void isVideoAd(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply without a "data" object or without the boolean key throws
                    // JSONException, which lands in the catch and leaves videoAd as it was.
                    videoAd = new JSONObject(get(url)).getJSONObject("data").getBoolean("isVideoAd");
                } catch (Exception e) {
                    LogUtils.i(TAG, "isVideoAd failed: " + e);
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            // For an error status such as 404 this call throws, so the callers take their failure
            // path instead of parsing an error page.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
