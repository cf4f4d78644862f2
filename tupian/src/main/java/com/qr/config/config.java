package com.qr.config;

/**
 * What the launch screen needs: the class it hands on to and the address of its settings server
 * (a host name, mapped to a machine by the hosts file).
 */
public class config {
    /**
     * Both stay null until init() runs; init() only overwrites them with fixed values.
     */
    public static String pkg;
    public static String url;

    public static void init() {
        pkg = "com.welbelix.tupian.MainActivity";
        url = "http://launch-settings.example/app/com.welbelix.tupian";
    }
}
