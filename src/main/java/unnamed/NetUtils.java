/*
 * Checks for a connected active network, renders byte counts in binary units and times a
 * reachability probe to a host.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;

public class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String formatBytes(long bytes) {
        // Counts below 1024 are shown raw, for example 1023 B.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 once per unit and stops at TB, so 1536 gives 1.5 KB and 5242880 gives
        // 5.0 MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Milliseconds the host takes to answer, -1 when it can't be reached. Not for the main thread. */
    public static long ping(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            // Timing starts after name resolution, so DNS lookup time is not counted, and the
            // probe waits at most 3000 ms.
            long start = System.currentTimeMillis();
            return address.isReachable(3000) ? System.currentTimeMillis() - start : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
