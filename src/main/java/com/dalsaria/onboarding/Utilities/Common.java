package com.dalsaria.onboarding.Utilities;

/**
 * Small helpers shared by the screens.
 */
public class Common {

    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * Short text telling how long ago a moment was.
     *
     * @param seconds the moment, in seconds since the epoch
     * @return for example "just now", "1 minute ago", "3 days ago"
     */
    public static String timeAgo(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        }
        if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        }
        if (diff < MONTH) {
            return plural(diff / DAY, "day");
        }
        if (diff < YEAR) {
            return plural(diff / MONTH, "month");
        }
        return plural(diff / YEAR, "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
