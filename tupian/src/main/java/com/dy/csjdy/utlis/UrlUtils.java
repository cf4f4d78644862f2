package com.dy.csjdy.utlis;

import com.qr.config.config;

/**
 * The settings addresses, built from config when this class loads, so config.init() must run first.
 */
public class UrlUtils {
    /**
     * Fixed at class load; with config.url unset these start with the text null.
     */
    public static String getMessage = config.url + "/getMessage";
    public static String isVideoAd = config.url + "/isVideoAd";
}
