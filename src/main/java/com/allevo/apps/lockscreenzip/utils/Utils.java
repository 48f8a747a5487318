/*
 * Utils decodes an image from a content Uri at reduced size and sizes a grid of buttons and the
 * gaps between them from the display metrics. getDownsampledBitmap reads only the image bounds,
 * turns them into a sample size, then decodes the image again with that sample size. The sizing
 * getters share static caches: getButtonDkinh fills buttonDk once and returns it afterwards, and
 * the gap getters and getEditButtonDk build on that value. The last two methods store and read one
 * boolean in the MainPreferenceActivity.PREFS preferences file.
 */
package com.allevo.apps.lockscreenzip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final String LOCKED_LAST_STATE_KEY = "LOCKED_LAST_STATE_KEY";
    /**
     * Button size in pixels; zero means not yet computed, so getButtonDkinh measures the screen on
     * its first call.
     */
    private static int buttonDk = 0;
    private static int kc_btn_hor = 0;
    private static int kc_btn_ver = 0;
    /**
     * Cached once non-zero, so later calls keep the first result even if buttonDk changes.
     */
    private static int editButtonDk = 0;

    /**
     * Any exception from opening or decoding the Uri is swallowed, so callers get null on failure
     * as well as when decoding yields no bitmap.
     */
    public static Bitmap getDownsampledBitmap(Context ctx, Uri uri,
                                              int targetWidth, int targetHeight) {
        Bitmap outputBitmap = null;
        try {
            BitmapFactory.Options outDimens = getBitmapDimensions(ctx, uri);

            int sampleSize = calculateSampleSize(ctx, outDimens.outWidth,
                    outDimens.outHeight, targetWidth, targetHeight);

            outputBitmap = downsampleBitmap(ctx, uri, sampleSize);
        } catch (Exception e) {
        }

        return outputBitmap;
    }

    public static BitmapFactory.Options getBitmapDimensions(Context ctx,
                                                            Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options outDimens = new BitmapFactory.Options();

        // The inJustDecodeBounds property tells the decoder to not allocate memory
        // for the pixel data, but just fetch the size of the image
        outDimens.inJustDecodeBounds = true;

        // The stream is read to its end to find the bounds, so downsampleBitmap opens a new stream
        // for the real decode.
        InputStream is = ctx.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, outDimens);
        is.close();

        return outDimens;
    }

    /**
     * Rounds each ratio and keeps the smaller one; for example, a 4000x3000 image with a 1080x1920
     * target gives ratios 3.70 and 1.56, which round to 4 and 2, so the result is 2. It returns 1
     * when the image already fits the target in both dimensions.
     */
    public static int calculateSampleSize(Context context, int width, int height, int targetWidth, int targetHeight){
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            float ratioHeight = (float) height / targetHeight;
            float ratioWidth = (float) width / targetWidth;

            // Choose the smallest ratio as inSampleSize value, this will guarantee a
            // final image with both dimensions larger than or equal to the requested width
            // and height.
            inSampleSize = Math.round(ratioHeight) < Math.round(ratioWidth) ? Math
                    .round(ratioHeight) : Math.round(ratioWidth);
        }

        return inSampleSize;
    }

    private static Bitmap downsampleBitmap(Context ctx, Uri uri, int sampleSize) throws FileNotFoundException, IOException {
        Bitmap resizedBitmap;
        BitmapFactory.Options outBitmap = new BitmapFactory.Options();
        outBitmap.inJustDecodeBounds = false; // the decoder will return a bitmap
        // The decoder rounds this down to a power of two, so a value of 3 decodes at half size.
        outBitmap.inSampleSize = sampleSize;

        InputStream is = ctx.getContentResolver().openInputStream(uri);
        try {
            resizedBitmap = BitmapFactory.decodeStream(is, null, outBitmap);
        } finally {
            is.close();
        }

        return resizedBitmap;
    }

    /**
     * The result is the button size minus the edit_number_width dimension.
     */
    public static int getEditButtonDk(Activity activity) {
        if (editButtonDk == 0) {
            buttonDk = getButtonDkinh(activity);
            editButtonDk = buttonDk
                    - (int) activity.getResources().getDimension(
                    R.dimen.edit_number_width);

        }

        return editButtonDk;
    }

    /**
     * Uses the longer screen side, removes the top margin, text block, banner and five button
     * heights, then splits what remains into six gaps. For example, 1920 - 100 - 200 - 150 - 5*216
     * = 390, and 390 / 6 = 65. If the display reports a zero size, it falls back to the
     * button_kc_ver dimension.
     */
    public static int getKcBtnVer(Activity activity) {
        int bannerHeigh = (int) activity.getResources().getDimension(
                R.dimen.standard_banner_ad_heigh);
        int topKc = (int) activity.getResources()
                .getDimension(R.dimen.top_kc);
        int totalTexHigh = (int) activity.getResources().getDimension(
                R.dimen.total_text_size);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (width > 0 && height > 0) {
            if (width > height) {
                height = width;
            }
            buttonDk = getButtonDkinh(activity);
            kc_btn_ver = (height - topKc - totalTexHigh - bannerHeigh
                    - buttonDk * 5) / 6;
        } else {
            kc_btn_ver = (int) activity.getResources().getDimension(
                    R.dimen.button_kc_ver);
        }

        return kc_btn_ver;
    }

    /**
     * Uses the shorter screen side minus three button widths, split into five gaps; for example,
     * (1080 - 3*216) / 5 = 86.
     */
    public static int getKcBtnHor(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (width > 0 && height > 0) {
            if (width > height) {
                width = height;
            }
            buttonDk = getButtonDkinh(activity);
            kc_btn_hor = (width - buttonDk * 3) / 5;
        } else {
            kc_btn_hor = (int) activity.getResources().getDimension(
                    R.dimen.button_kc_hor);
        }

        return kc_btn_hor;
    }

    /**
     * The button size is one fifth of the shorter screen side, so a width of 1080 gives 216. The
     * button_dk dimension is used when the display reports a zero size, or when the result is 0
     * because the shorter side is under 5 pixels.
     */
    public static int getButtonDkinh(Activity activity) {
        if (buttonDk != 0) {
            return buttonDk;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (width > 0 && height > 0) {
            if (width > height) {
                width = height;
            }
            buttonDk = width / 5;
        } else {
            buttonDk = getButtonDk(activity);
        }
        if (buttonDk == 0) {
            buttonDk = getButtonDk(activity);
        }
        return buttonDk;
    }

    public static int getButtonDk(Context c) {
        return (int) c.getResources().getDimension(R.dimen.button_dk);

    }

    public static int getButtonDkInEdit(Context c) {
        return (int) c.getResources().getDimension(R.dimen.edit_button_dk);
    }

    /**
     * commit writes to storage synchronously before returning.
     */
    public static void setLastLockedState(Context ctx,boolean lastState) {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
                MainPreferenceActivity.PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(LOCKED_LAST_STATE_KEY, lastState);
        editor.commit();
    }

    public static boolean isLastLockedState(Context ctx) {
        SharedPreferences pre = ctx.getSharedPreferences(
                MainPreferenceActivity.PREFS, Activity.MODE_PRIVATE);
        // This reads false until setLastLockedState has stored a value.
        return pre.getBoolean(LOCKED_LAST_STATE_KEY, false);

    }
}
