package com.dy.csjdy.config;

/**
 * The ad settings that the launch screen reads from its settings server.
 */
public class TTAdManagerHolder {
    /**
     * Plain static fields, null until assigned; nothing in this class fills or clears them.
     */
    public static String appName;
    public static String appId;
    public static String spreaddlCodeId;
    public static String tablescrdlCodeId;
    public static String rewardAdsId;
    public static String sha1;
    public static String packageNm;
}
