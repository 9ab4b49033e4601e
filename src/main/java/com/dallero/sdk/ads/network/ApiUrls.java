package com.dallero.sdk.ads.network;

/**
 * Server addresses. The base address comes from the system property "com.dallero.sdk.baseUrl",
 * whose default is the sdk's server.
 */
public class ApiUrls {

    private static String baseUrl() {
        // Read on every call, so changing the property affects later requests. It must end with a
        // slash, since the paths have none.
        return System.getProperty("com.dallero.sdk.baseUrl", "https://api.adsdk.example/");
    }

    /**
     * The ad request endpoint; a verified request checks a cached ad before it is shown.
     */
    public static String getApiUrl(boolean isVerified) {
        return endpoint(isVerified ? "api/v1/verifyad" : "api/v1/getad");
    }

    public static String endpoint(String path) {
        return baseUrl() + path;
    }

    public static String buildUrl(String path) {
        return endpoint(path);
    }
}
