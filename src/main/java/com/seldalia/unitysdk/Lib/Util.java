package com.seldalia.unitysdk.Lib;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

/**
 * Logging, toasts and random keys shared by the managers.
 */
public class Util {
    private static final String TAG = "UnitySdk";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Shows a short toast on the UI thread, whichever thread calls it.
     */
    public static void toast(final Activity activity, final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A random alphanumeric string of the given length.
     */
    public static String randString(int length) {
        // Each character is drawn from the 62 in CHARS. A length of 0 gives an empty string, and a
        // negative length throws in the StringBuilder constructor.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
