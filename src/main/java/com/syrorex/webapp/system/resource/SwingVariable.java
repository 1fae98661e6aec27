/*
 * Process-wide settings kept in mutable static fields that any class can read or overwrite.
 */
package com.syrorex.webapp.system.resource;

/**
 * The app's settings, shared as static fields.
 */
public class SwingVariable {
    public static String APP_ID;
    public static String ANDROID_ID;
    public static String ANDROID_PACKAGE_NAME;
    public static String WEBVIEW_FIRST_RUN_SRC;
    public static String WEBVIEW_LOAD_SRC;
    public static boolean IS_PERMERNENT;
    public static boolean IS_WEBVIEW_ONLY;
    public static String CERTIFICATE_SHA1;
    public static boolean IS_FIRST_RUN;
    /**
     * Starts true; the settings switch overwrites it on each toggle.
     */
    public static boolean IS_NOTIFICATION_SETTING = true;
    /**
     * Null, empty or malformed JSON hides no section.
     */
    public static String JSON_SETTING_SCREEN_DATA;
}
