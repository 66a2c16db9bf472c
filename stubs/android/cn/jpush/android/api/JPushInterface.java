/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), a push service that cannot be had here. It
 * gives this installation a registration id, announces it with the REGISTRATION broadcast as the
 * SDK does, and keeps the alias it is given. No pushes arrive.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush";

    public static void init(Context context) {
        getRegistrationID(context);
        Intent registration = new Intent("cn.jpush.android.intent.REGISTRATION");
        registration.setPackage(context.getPackageName());
        context.sendBroadcast(registration);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
