package com.welbelix.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small file helpers: download to a file, read and write UTF-8 text, read an asset.
 */
public class FileHelper {

    /**
     * HTTP GET of url into the file at path; a failure, including a status other than 200,
     * throws IOException.
     */
    public static void download(String url, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // The status is checked before the file is opened, so a failed request leaves an
            // existing file untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            // Truncates any existing file; a failure mid-copy leaves it partly written.
            OutputStream out = new FileOutputStream(path);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The file's text, or null when it is missing or can't be read.
     */
    public static String readFileAsString(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFileAsString(String path, String text) throws IOException {
        // Creates or truncates the file; its directory must already exist.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The asset's text, or null when it is missing.
     */
    public static String getFromAssets(String name, Context context) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean fileExistAt(String path) {
        return new File(path).exists();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Malformed UTF-8 comes out as replacement characters instead of failing.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 at the end and, with a non-empty buffer, never 0, so > 0 copies to the
        // end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
