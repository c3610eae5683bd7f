/*
 * Base URLs; HTTP_SERVICE_URL is scheme plus host and ends in a slash, so request paths append
 * directly.
 */
package com.zendedor.tweb.http.host;

public class URLConfig {
    private static String HOST = "api.vendor.example/";
    private static String SCHEME = "https://";

    public static String HTTP_SERVICE_URL = SCHEME + HOST;
    public static String WEB_URL = "https://tweb.vendor.example/";
}
