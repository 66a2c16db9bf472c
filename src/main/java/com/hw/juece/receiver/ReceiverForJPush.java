package com.hw.juece.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hw.juece.HuawuApplication;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.utils.UtileTools;
import com.lidroid.xutils.util.LogUtils;

import java.util.Set;

/**
 * @description 极光推送结果
 */
public class ReceiverForJPush extends BroadcastReceiver {
    /**
     * The action checks are separate ifs rather than else-if, but each action string is distinct,
     * so at most one branch runs per broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Handles JPush broadcasts by their action string. Opening a notification starts
        // MainActivity with the extra type set to "1". Receiving a notification adds one to an
        // unread counter in the "huawu" preferences. On registration, the JPush registration ID is
        // stored once and also set as the alias. Success of that alias call is recorded as
        // set_alias. The receiver and the alias callback share the "huawu" preferences file.
        LogUtils.d(intent.getAction());
        /*点击消息内容，处理intent */
        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            /*点击后，跳转到主页*/
            Intent mainIntent = new Intent();
            mainIntent.setClass(context, MainActivity.class);
            // A BroadcastReceiver context is not an Activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MainActivity can read this "type" extra to know it was launched from a notification.
            mainIntent.putExtra("type", "1");
            context.startActivity(mainIntent);
        }

        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
            /*有通知消息未读*/
            SharedPreferences sp = context.getSharedPreferences("huawu", Context.MODE_PRIVATE);
            // Defaults to 0 when the key is absent, so the first notification stores 1, and each
            // later one stores the previous value plus one.
            int unreadNum = sp.getInt("unread_msg", 0);
            unreadNum += 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("unread_msg", unreadNum);
            // commit writes synchronously, so the new count is saved before onReceive returns.
            editor.commit();
        }
        /*注册ID，设置别名*/
        if (intent.getAction().equals("cn.jpush.android.intent.REGISTRATION")) {
            /* jpush返回的RegistrationID ,此ID是极光推送生成的唯一标识符，与用户账号无关*/
            if (TextUtils.isEmpty(UtileTools.getSharedPreference(context, "register_id", ""))) {
                // Runs only while no register_id is stored, so later registration broadcasts
                // neither overwrite the saved ID nor call setAlias again.
                String mRegistrationID = JPushInterface.getRegistrationID(context);
                LogUtils.d("----the registerId is " + mRegistrationID);
                SharedPreferences sp = context.getSharedPreferences("huawu", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("register_id", mRegistrationID);
                // The ID is saved before the alias result arrives, so the guard above skips later
                // registration broadcasts even if this alias call fails.
                editor.commit();

                // The alias is the registration ID itself; the result comes back later through
                // gotResult.
                JPushInterface.setAlias(context.getApplicationContext(), mRegistrationID, new TagAliasCallback() {
                    @Override
                    public void gotResult(int resultCode, String alias, Set<String> tags) {
                        LogUtils.d("set Alias result is : " + resultCode);
                        LogUtils.d("set Alias result is : " + tags);
                        // Only resultCode 0 counts as success here; any other code leaves
                        // set_alias unwritten.
                        if (resultCode == 0) {
                            // Reads the preferences through HuawuApplication.applicationContext
                            // rather than the receiver's context.
                            SharedPreferences sp = HuawuApplication.applicationContext.getSharedPreferences("huawu", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("set_alias", true);
                            editor.commit();
                        }

                    }
                });
            }
        }
    }
}
