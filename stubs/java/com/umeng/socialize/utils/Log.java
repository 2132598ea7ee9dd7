// Stand-in for the Umeng social SDK's logger (com.umeng.socialize.utils.Log), which no registry serves:
// logs to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
