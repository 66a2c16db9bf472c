/*
 * Static helpers: an MD5 hex digest, string get and put in one private preferences file named by
 * PREFS, a mobile-number check, and a Gson that honours @Expose.
 */
package com.hw.juece.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UtileTools {
    private static final String PREFS = "huawu";

    /** Lower-case hex md5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the result is
            // always 32 hex digits even when the first byte is zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getSharedPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveSharedPerference(Context context, String key, String value) {
        // commit() writes synchronously and blocks until the file is saved.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Eleven digits starting with 1. */
    public static boolean isMobileNum(String mobile) {
        // matches() needs the whole string to fit: 13800000000 passes, while 12800000000 or a
        // twelfth digit fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** Reads and writes only the fields marked @Expose. */
    public static Gson gsonCreate() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
