package com.allevo.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the maker's promotion library: banner gating by call count and start date, the
 * store link to the maker's apps and a one-time rate prompt.
 */
public class AppSelfLib {
    private static final String PREFS = "com.allevo.lib.AppSelfLib";
    private static final String RATE_COUNT_KEY = "rate_prompt_count";

    /**
     * Counts the calls made for key and answers true once the count has passed showAfterCount and
     * the time is past dtStart (UTC, yyyy-MM-dd'T'HH:mm:ss'Z').
     */
    public static boolean isEnableBannerAds(Context context, String key, String dtStart, int showAfterCount) {
        int count = increment(context, key);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return count > showAfterCount && new Date().after(format.parse(dtStart));
        } catch (ParseException e) {
            return false;
        }
    }

    public static void openGooglePlayNewApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.allevo"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the rate prompt once, on the first call after times calls.
     */
    public static void showRateActivityNewStyleHighScore(final Context context, int times, final String email, String appName) {
        if (increment(context, RATE_COUNT_KEY) != times + 1) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(appName)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + CoreService.packageName)));
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private static int increment(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).commit();
        return count;
    }
}
