package com.hw.juece;

/**
 * Server addresses and the request signing values. The addresses come from the system
 * properties juece.base_url and juece.supervisit_url and end with "/".
 */
public class Constants {
    /**
     * Endpoint names are appended straight after this value, so an override must keep the trailing
     * slash.
     */
    public static final String BASE_URL = System.getProperty("juece.base_url", "http://localhost:8090/juece/");
    public static final String SUPERVISIT_BASE_URL = System.getProperty("juece.supervisit_url", "http://localhost:8090/supervisit/");
    // Salt of the "ak" signature: md5(KEY + the value each call names).
    public static final String KEY = "huawu_juece";
    /**
     * Responses carry "result"; any other value means failure and the reason is in "msg".
     */
    public static final String RESULT_SUCCESS = "1";
}
