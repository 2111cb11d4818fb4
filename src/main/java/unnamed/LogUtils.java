/*
 * Logs under one fixed tag. d and debug both log at debug level, while info and verbose join their
 * arguments with no separator.
 */
package unnamed;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Rocket";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String... msgs) {
        Log.i(TAG, join(msgs));
    }

    public static void verbose(String... msgs) {
        Log.v(TAG, join(msgs));
    }

    private static String join(String[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (String m : msgs) {
            sb.append(m);
        }
        return sb.toString();
    }
}
