/*
 * Process-wide static settings, read and written by activities and tests alike with no
 * synchronisation; tests overwrite configUrl and baseUrl before starting an activity.
 */
package com.renvato.forall;

/**
 * App settings. The first four are fixed here; the rest are filled by MainActivity.loadSettings
 * from the backend's settings answer.
 */
public class AppInfo {
    /**
     * Answers "serverUrl@@serverKey"; by default the backend stand-in of stubs/ on this machine.
     */
    public static String configUrl = "http://localhost:8080/config";
    /**
     * Name of the array in the settings answer whose first object holds the settings.
     */
    public static String jsonArrayName = "App15";
    /**
     * Empty: streams play in this app. Otherwise they are handed to packageName's PlayerActivity2.
     */
    public static String baseUrl = "";
    public static String packageName = "com.renvato.forall.player";

    /**
     * These start null and stay so until the settings answer arrives; MainActivityTest waits for
     * allData to turn non-null as its sign that the settings were loaded.
     */
    public static String pl, inOut, upd, updInStOrSer, link, one, allData;
}
