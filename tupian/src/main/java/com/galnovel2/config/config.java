package com.galnovel2.config;

/**
 * appname is not final, so any class may reassign it.
 */
public class config {
    /** The app's name, as its manifest shows it. */
    public static String appname = "图片搜索";
}
