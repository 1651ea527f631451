package com.brilara.utils;

import java.util.Date;

/**
 * Utility helper class for the Date object creation and manipulation.
 */

public class DateUtils {

    /**
     * Integer division truncates: 129600000 ms (1.5 days) gives 1.
     */
    public static long daysFromMillis(long millis) {
        return (millis / 1000) /* Devuelve segundos */ / 60 /* Devuelve minutos */ / 60 /* Devuelva horas */ / 24 /* Devuelve días */;
    }

    public static boolean isOutDated(long timestamp, long timeAgo) {
        // Strictly greater: a timestamp exactly timeAgo old is not outdated.
        final long diff = new Date().getTime() - timestamp;

        return (diff > timeAgo);
    }

    public static long getSysDate() {
        return new Date().getTime();
    }

    public static long millisFromSecs(int secs) {
        // The long literal forces long arithmetic, avoiding int overflow for large inputs.
        return secs * 1000L;
    }

    public static long millisFromMinutes(int mins) {
        return mins * 60 * 1000L;
    }

    public static long millisFromHours(int hours) {
        return hours * 60 * 60L * 1000L;
    }
}
