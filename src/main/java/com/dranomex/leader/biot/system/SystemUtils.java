package com.dranomex.leader.biot.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

    /** Pattern of the dates the server sends and StringToDateLong reads. */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Device time in milliseconds. */
    public static long getDateTime() {
        return System.currentTimeMillis();
    }

    /** Formats milliseconds in the device time zone. */
    public static String dateLongToString(long date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(date));
    }

    /** Reads a "yyyy-MM-dd HH:mm:ss" server date in the device time zone; 0 when there is none. */
    public static long StringToDateLong(String date) {
        if (date == null) return 0;
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static final String[] RUS_TO_LAT = {
            "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"
    };

    /** Russian letters to Latin ("Щука" gives "Shchuka"); other characters stay as they are. */
    public static String rusToTranslit(String text) {
        if (text == null) return null;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char lower = Character.toLowerCase(c);
            String latin;
            if (lower >= 'а' && lower <= 'я') {
                latin = RUS_TO_LAT[lower - 'а'];
            } else if (lower == 'ё') {
                latin = "e";
            } else {
                result.append(c);
                continue;
            }
            if (c != lower && latin.length() > 0) {
                latin = Character.toUpperCase(latin.charAt(0)) + latin.substring(1);
            }
            result.append(latin);
        }
        return result.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Card columns that fit the screen width: one per 300 dp, at least one. */
    public static int getDisplayColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return Math.max(1, dpWidth / 300);
    }
}
