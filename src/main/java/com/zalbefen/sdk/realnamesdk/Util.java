/*
 * Helpers for the real-name flow: an ID-number check, a main-thread dialog, local clock tests,
 * date strings, and a cache kept as a JSON array of objects with userId, channelId and date.
 * GetDataFromCacheJson and UpdateCacheData both find an entry through findCacheEntry by userId and
 * channelId together, so one user on two channels has two entries.
 */
package com.zalbefen.sdk.realnamesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** An 18-character mainland ID number: a real date of birth and the right check character. */
    public static boolean isIDNumber(String id) {
        // Requires a non-zero first digit, 16 more digits and then a digit or X in either case;
        // anything else, including a 17-character number, fails before any parsing.
        if (id == null || !id.matches("[1-9]\\d{16}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat birthFormat = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient, so an impossible month or day throws instead of rolling over into the next
        // month.
        birthFormat.setLenient(false);
        try {
            if (birthFormat.parse(id.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        // Example: for 110105199003071238 the weighted sum is 190, and 190 mod 11 is 3, so the
        // check character must be '9' and this number fails.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Lowercase x is upper-cased before the compare, so both forms pass.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
    }

    /** Shows a plain dialog on the main thread and returns at once; callable from any thread. */
    public static void NotifacationDialog(final Context context, final String title, final String message, final String ok) {
        // Posts to the main looper even when already on the main thread, so the dialog appears
        // after the caller returns. The context must be able to host a dialog, such as an
        // activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(ok, null).show();
            }
        });
    }

    /** Whether now lies from h1:m1 up to h2:m2; a scope whose end comes first crosses midnight. */
    public static boolean isCurrentInTimeScope(int h1, int m1, int h2, int m2) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = h1 * 60 + m1;
        int end = h2 * 60 + m2;
        if (begin <= end) {
            return minute >= begin && minute < end;
        }
        // Crossing midnight: for 22:00 to 06:00, begin is 1320 and end is 360, so 23:30 (1410) and
        // 05:00 (300) both count.
        return minute >= begin || minute < end;
    }

    public static String GetCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String GetYearMonthDay() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Whether the two times, in milliseconds, fall on different local days. */
    public static boolean isDifferenceDay(long t1, long t2) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return !day.format(new Date(t1)).equals(day.format(new Date(t2)));
    }

    /** The value of key in the cache entry of userId and channelId, or "" when there is none. */
    public static String GetDataFromCacheJson(String cacheData, String key, String userId, String channelId) {
        try {
            JSONObject entry = findCacheEntry(new JSONArray(cacheData), userId, channelId);
            // optString gives "" for a missing key as well as for a missing entry.
            return entry == null ? "" : entry.optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** The cache with the date of userId and channelId set to date, adding their entry if needed. */
    public static String UpdateCacheData(String cacheData, String date, String userId, String channelId) {
        JSONArray cache;
        try {
            cache = new JSONArray(cacheData);
        } catch (Exception e) {
            cache = new JSONArray();
        }
        try {
            JSONObject entry = findCacheEntry(cache, userId, channelId);
            if (entry == null) {
                // A new entry is appended with the id pair as its identity; an existing entry
                // keeps its other keys.
                entry = new JSONObject().put("userId", userId).put("channelId", channelId);
                cache.put(entry);
            }
            entry.put("date", date);
        } catch (Exception e) {
            return cacheData;
        }
        return cache.toString();
    }

    private static JSONObject findCacheEntry(JSONArray cache, String userId, String channelId) {
        for (int i = 0; i < cache.length(); i++) {
            JSONObject entry = cache.optJSONObject(i);
            // Skips elements that aren't objects. If the same pair appears twice, the first
            // matching entry wins.
            if (entry != null && userId.equals(entry.optString("userId")) && channelId.equals(entry.optString("channelId"))) {
                return entry;
            }
        }
        return null;
    }
}
