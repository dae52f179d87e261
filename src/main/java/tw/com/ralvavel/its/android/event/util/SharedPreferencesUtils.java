/*
 * Reads and writes string and int values in one private preferences file named eventProfile,
 * through the application context from ApplicationBase. Each put commits before returning, so a
 * following get sees the value. A missing key reads as an empty string from get or 0 from getInt.
 */
package tw.com.ralvavel.its.android.event.util;

import android.content.Context;
import android.content.SharedPreferences;

import tw.com.ralvavel.its.android.event.widget.ApplicationBase;

public class SharedPreferencesUtils {
    public static String USER_NAME = "USER_NAME";
    public static String USER_EMAIL = "USER_EMAIL";

    public static void put(String paramsName, String paramsValue) {
        SharedPreferences sp = ApplicationBase.AppContext.getSharedPreferences("eventProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(paramsName, paramsValue);
        // commit writes on the calling thread and blocks until the write finishes, unlike apply.
        editor.commit();
    }

    public static void putInt(String paramsName, int paramsValue) {
        SharedPreferences sp = ApplicationBase.AppContext.getSharedPreferences("eventProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(paramsName, paramsValue);
        editor.commit();
    }

    public static String get(String paramsName) {
        SharedPreferences sp = ApplicationBase.AppContext.getSharedPreferences("eventProfile", Context.MODE_PRIVATE);
        // A key stored with putInt cannot be read here; getString throws ClassCastException for a
        // non-string value.
        return sp.getString(paramsName, "");
    }

    public static int getInt(String paramsName) {
        SharedPreferences sp = ApplicationBase.AppContext.getSharedPreferences("eventProfile", Context.MODE_PRIVATE);
        // 0 is also returned for a missing key, so a stored 0 and an absent key look the same.
        return sp.getInt(paramsName, 0);
    }
}
