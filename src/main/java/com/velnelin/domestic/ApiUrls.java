package com.velnelin.domestic;

/** Server addresses under one base URL, which the system property reward.server sets. */
public class ApiUrls {
    private static final String baseUrl = System.getProperty("reward.server", "http://localhost:8080");
    // GET packageUrl + "/" + package name answers the config
    public static String packageUrl = baseUrl + "/package";
    // POST of the device report
    public static String userUrl = baseUrl + "/user";
}
