package com.syrorex.webapp.system.resource;

/**
 * Holds the app's state that has one instance for the whole process.
 */
public class SwingSingleton {
    private static SwingSingleton instance;
    private String deviceToken;

    public static synchronized SwingSingleton getInstance() {
        if (instance == null) {
            instance = new SwingSingleton();
        }
        return instance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
