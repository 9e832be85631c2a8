package com.util.utils;

/**
 * The one manager of the app's activities that BaseApplication hands out.
 */
public class DavikActivityManager {

    private static DavikActivityManager instance;

    private DavikActivityManager() {
    }

    public static synchronized DavikActivityManager getScreenManager() {
        if (instance == null) {
            instance = new DavikActivityManager();
        }
        return instance;
    }
}
