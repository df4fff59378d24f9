// Stand-in for JPush's Android SDK, which is not served here and whose servers can't be reached: init registers
// this install with a registration id made once and kept in the app's own storage.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences registration = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        if (!registration.contains("registrationId"))
            registration.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).commit();
        if (debugMode)
            Log.d("JPush", "registered " + getRegistrationID(context));
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registrationId", "");
    }
}
