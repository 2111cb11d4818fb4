/*
 * Parses and formats local times in one yyyy-MM-dd HH:mm:ss pattern, counts whole days between
 * dates and reads the stored link start time.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static Date parseDate(String text) {
        try {
            // Null text and text that doesn't parse both yield null.
            return format().parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static int daysBetween(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        // The division truncates toward zero, so dates 36 hours apart give 1.
        return (int) ((to.getTime() - from.getTime()) / (24L * 3600 * 1000));
    }

    public static String getCurrentTime() {
        return format().format(new Date());
    }

    public static String getLinkStartTime() {
        return PrefsStore.getString("connect_begin");
    }

    public static String formatSeconds(int seconds) {
        // 3725 gives 01:02:05, and hours don't wrap, so 90000 gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
