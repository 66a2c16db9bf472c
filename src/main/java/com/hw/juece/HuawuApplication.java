/*
 * Keeps the app-wide state: the Application instance and context, both set once in onCreate, the
 * logged-in Customer mirrored as JSON under the preference key "customer", and the followed-house
 * array with its count. Login stores the user through setLocalCustomer, screens read it through
 * getLocalUser, and logout clears all of it and blanks the stored JSON.
 */
package com.hw.juece;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hw.juece.gson.Customer;
import com.hw.juece.utils.UtileTools;

import org.json.JSONArray;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * Holds the logged-in user (kept in the preferences file "huawu") and the cached list of
 * followed competitor houses.
 */
public class HuawuApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static HuawuApplication instance;
    public static Context applicationContext;
    public static JSONArray collectArray;
    public static int currentCollectionNum;
    private Customer localUser;

    public static HuawuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        JPushInterface.init(this);
    }

    public Customer getLocalUser() {
        // Loaded lazily on first call. An empty stored string, as logout writes, leaves the result
        // null, which means no user is logged in.
        if (localUser == null) {
            String json = UtileTools.getSharedPreference(this, "customer", "");
            if (!TextUtils.isEmpty(json)) {
                localUser = UtileTools.gsonCreate().fromJson(json, Customer.class);
            }
        }
        return localUser;
    }

    public void setLocalCustomer(Customer customer) {
        localUser = customer;
        UtileTools.saveSharedPerference(this, "customer", UtileTools.gsonCreate().toJson(customer));
    }

    public void logout() {
        localUser = null;
        collectArray = null;
        currentCollectionNum = 0;
        UtileTools.saveSharedPerference(this, "customer", "");
    }

    /** The house_id of every followed house in collectArray. */
    public HashSet<String> getCollectSet() {
        HashSet<String> set = new HashSet<String>();
        // A null collectArray gives an empty set, and duplicate ids collapse into one entry.
        for (int i = 0; collectArray != null && i < collectArray.length(); i++) {
            set.add(collectArray.optJSONObject(i).optString("house_id"));
        }
        return set;
    }
}
