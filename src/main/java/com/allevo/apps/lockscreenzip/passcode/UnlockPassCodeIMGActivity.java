/*
 * Shows a full-screen passcode keypad in a system-alert overlay above the keyguard, and closes
 * once the typed digits match the password stored in shared preferences. onCreate disables the
 * keyguard, inflates the layout into a RelativeLayout added through WindowManager, picks a
 * background bitmap, registers a call-state listener, wires the ten digit keys and the delete key,
 * and builds one open dot per password character. Each key press goes through add, which appends
 * to the shared StringBuilder up to maxLength, and then checkdone, which repaints the dots and
 * compares once the entry is as long as the password. A match clears the locked state through
 * Utils and finishes; a mismatch rebuilds the dots, empties the entry and vibrates. Back and home
 * key events are swallowed while the screen is up, and onDestroy releases the ad, the listener and
 * the overlay.
 */
package com.allevo.apps.lockscreenzip.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;
import com.allevo.apps.lockscreenzip.StateListener;
import com.allevo.apps.lockscreenzip.utils.Utils;
import com.allevo.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obralix.screenlock.lib.CircularButton;
import com.obralix.screenlock.lib.CustomTypefaceSpan;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class UnlockPassCodeIMGActivity extends Activity {

    /**
     * Row holding one dot ImageView per password character; checkdone reaches the dots by child
     * index, so the row must hold exactly pw.length() children.
     */
    private ViewGroup lnadd;
    private ImageView imView;
    /**
     * Root of the overlay window; the layout is inflated into it and onDestroy removes it from
     * winMan.
     */
    private RelativeLayout wrapperView;
    /**
     * Digits entered so far. Resets replace the object rather than clearing it, and every handler
     * reads the field afresh, so none keeps a stale reference.
     */
    private StringBuilder sb;
    /**
     * Kept equal to sb.length() by add, the delete handler and both resets; add uses it to enforce
     * maxLength.
     */
    private int currentLength;
    private SharedPreferences mySharedPreferences;
    /**
     * Upper bound on entered digits; with the default 10, an eleventh press is dropped by add.
     */
    private int maxLength = 10;
    Typeface fontBold, fontLight;
    /**
     * Stored passcode read in onCreate; an empty value ends the activity at once, so checkdone can
     * assume a non-empty string.
     */
    private String pw = null;
    int prefMode = Context.MODE_PRIVATE;
    private Button one_btn, two_btn, three_btn,
            four_btn, five_btn, six_btn, seven_btn, eight_btn, nine_btn, zero_btn;
    private CircularButton back_btn;
    private TextView datetime;
    private Bitmap avatar = null;
    private WindowManager winMan;
    private ImageView layoutScreen;
    private View view;
    View decorView;
    StateListener phoneStateListener;
    public static final int STATUS_BAR_DISABLE_HOME = 2097152;
    AdView adView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the window show over the keyguard and dismiss it, while hiding the status bar.
        final int flags = (
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // TYPE_SYSTEM_ALERT layout with a translucent pixel format; the same params are applied to
        // the activity window and used for the overlay added below.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, flags,
                PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        winMan = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());

        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        // Turns off the system keyguard while this screen is shown; onAttachedToWindow repeats the
        // call.
        keyguardLock.disableKeyguard();

        winMan = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // View.inflate with a non-null root attaches the layout to wrapperView and returns that
        // root, so view is wrapperView and every findViewById below searches the overlay.
        view = View.inflate(this, R.layout.activity_unlock_passcode_img, wrapperView);
        // The UI lives in this separate overlay window, not in the activity's content view; it
        // stays on screen until onDestroy removes it.
        winMan.addView(wrapperView, params);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        lnadd = (LinearLayout) view.findViewById(R.id.imageview);

        layoutScreen = (ImageView) view.findViewById(R.id.img_unlock);

        mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);
        pw = mySharedPreferences.getString("password", "");
        // With no password there is nothing to check. Because finish here also runs onDestroy, the
        // overlay added above is removed before the early return.
        if (pw == null || pw.equalsIgnoreCase("")) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        String settings_img = mySharedPreferences.getString("imagebackground", "");
        String deviceBackground = mySharedPreferences.getString("deviceimagebackground", "");

        if (avatar != null) {
            avatar.recycle();
            avatar = null;
        }

        // Background choice: only an asset name set loads imagebackground/<name> from assets; only
        // a device URI set loads that image; neither or both fall back to bg1. For example,
        // imagebackground "a.jpg" with an empty deviceimagebackground opens imagebackground/a.jpg.
        if (!settings_img.equals("") && deviceBackground.equalsIgnoreCase("")) {
            Drawable drawable = null;
            try {
                String selectedImage = "imagebackground/" + settings_img;
                InputStream ims = getAssets().open(selectedImage);
                drawable = Drawable.createFromStream(ims, null);
                ims.close();
                // The cast assumes the asset decodes to a bitmap drawable. If opening fails, the
                // IOException is printed and avatar stays null.
                avatar = ((BitmapDrawable) drawable).getBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (!deviceBackground.equalsIgnoreCase("") && settings_img.equals("")) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int screenHeight = displaymetrics.heightPixels;
            final int screenWidth = displaymetrics.widthPixels;
            // The stored string is parsed as a URI, and Utils.getDownsampledBitmap gets the screen
            // width and height measured just above.
            Uri fileUri = Uri.parse(deviceBackground);
            avatar = Utils.getDownsampledBitmap(this, fileUri, screenWidth,
                    screenHeight);

        } else {
            avatar = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg1);
        }

        // avatar can still be null after a failed asset or URI load; the image view then keeps
        // whatever the layout gives it.
        if (avatar != null) {
            layoutScreen.setImageBitmap(avatar);
        }

        // Both branches apply the same low-profile flags, so every level from Honeycomb up gets
        // them and older levels get none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                View v = view.findViewById(R.id.activity_passcode_img);
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View v = view.findViewById(R.id.activity_passcode_img);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        }

        datetime = (TextView) view.findViewById(R.id.datetime);

        Calendar c = Calendar.getInstance();
        // Pattern gives an abbreviated weekday, four-digit year, abbreviated month name and
        // two-digit day. It is formatted once here and never refreshed while the screen stays up.
        SimpleDateFormat df = new SimpleDateFormat("EEE, yyyy MMM dd");
        String formattedDate = df.format(c.getTime());
        datetime.setText(formattedDate);

        // Registered for call-state changes; onDestroy unregisters it with LISTEN_NONE.
        phoneStateListener = new StateListener(this);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        sb = new StringBuilder();
        // Handle btn Event
        one_btn = (Button) view.findViewById(R.id.one_btn);
        // Every digit key follows the same two steps: add appends its digit within maxLength, then
        // checkdone repaints the dots and tests for a full entry.
        one_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("1");
                checkdone();
            }
        });

        two_btn = (Button) view.findViewById(R.id.two_btn);
        two_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("2");
                checkdone();
            }
        });

        three_btn = (Button) view.findViewById(R.id.three_btn);
        three_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("3");
                checkdone();
            }
        });

        four_btn = (Button) view.findViewById(R.id.four_btn);
        four_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("4");
                checkdone();
            }
        });

        five_btn = (Button) view.findViewById(R.id.five_btn);
        five_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("5");
                checkdone();
            }
        });

        six_btn = (Button) view.findViewById(R.id.six_btn);
        six_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("6");
                checkdone();
            }
        });

        seven_btn = (Button) view.findViewById(R.id.seven_btn);
        seven_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("7");
                checkdone();
            }
        });

        eight_btn = (Button) view.findViewById(R.id.eight_btn);
        eight_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("8");
                checkdone();
            }
        });

        nine_btn = (Button) view.findViewById(R.id.nine_btn);
        nine_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("9");
                checkdone();
            }
        });

        zero_btn = (Button) view.findViewById(R.id.zero_btn);
        zero_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                add("0");
                checkdone();
            }
        });

        back_btn = (CircularButton) view.findViewById(R.id.back_btn);
        back_btn.setButtonColor(Color.TRANSPARENT);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes the delete key harmless on an empty entry, while checkdone still
                // runs so the dots match the buffer.
                if (sb.length() > 0) {
                    currentLength--;
                    sb.deleteCharAt(sb.length() - 1);
                }
                checkdone();
            }
        });

        // Returning false leaves the long press unconsumed, so the click listener above also fires
        // on release. With sb just emptied it deletes nothing, and its checkdone call repaints
        // every dot as open.
        back_btn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                currentLength = 0;
                sb = new StringBuilder();
                return false;
            }
        });

        float density = this.getResources().getDisplayMetrics().density;

        // One open dot per password character, each 13dp square. 13 * density + 0.5 rounds to
        // whole pixels: density 2.0 gives 26.5, truncated to 26 px; density 1.5 gives 20 px.
        for (int i = 1; i <= pw.length(); i++) {

            imView = new ImageView(this);
            imView.setBackgroundResource(R.drawable.open_dot);

            int widthInDP = (int) (13 * density + 0.5f);
            int heightInDP = (int) (13 * density + 0.5f);
            final LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                    widthInDP, heightInDP);

            imView.setLayoutParams(mlp);
            lnadd.addView(imView);
        }

        // Styled key labels are applied on every screen size except small
        boolean isTablet = false;
        try {
            Configuration config = this.getResources().getConfiguration();
            // Masking screenLayout keeps only the size class bits.
            int sizeLayout = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            if (sizeLayout!= (Configuration.SCREENLAYOUT_SIZE_SMALL)) {
                isTablet = true;
            }
            if(isTablet){
                initButton();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Ad setup and marking the state locked share one try, so an exception in checkShowAds
            // skips setLastLockedState.
            checkShowAds();
            Utils.setLastLockedState(this,true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Small screens never get a banner. On any other size, AppSelfLib.isEnableBannerAds receives
     * this class name, a build timestamp string and a count of 20, and its answer decides whether
     * callAds runs.
     */
    private void checkShowAds() {
        boolean showAds = true;
        Configuration config = getResources().getConfiguration();
        int sizeLayout = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (sizeLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                showAds = false;
                break;
            default:
                break;
        }

        if (showAds) {
            String keyName = UnlockPassCodeIMGActivity.class.getName();
            String buildDate = "2016-12-12T09:27:37Z";
            int showAfterCount = 20;
            if (AppSelfLib.isEnableBannerAds(this, keyName, buildDate, showAfterCount)) {
                callAds();
            }
        }
    }

    private void callAds() {
        adView = (AdView) view.findViewById(R.id.adView);
        // The banner is made visible before any ad has loaded.
        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Load the adView with the ad request.
        adView.loadAd(adRequest);
        // An AdView keeps a single AdListener, so this call replaces the onAdLoaded listener set
        // above. From here on only leaving the app through an ad has an effect: the banner is
        // destroyed and hidden.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                if (adView != null) {
                    adView.destroy();
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces each key label with a two-line spannable, the digit on the first line and the
     * keypad letters on a smaller second line. It runs only after the keys are bound in onCreate,
     * since it dereferences every button field.
     */
    private void initButton() {
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/bold-font.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/normal-font.ttf");

        Configuration config = this.getResources().getConfiguration();
        final int sizeLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Adds 1 px and scales line height by 0.8, so the two label lines sit closer together.
        zero_btn.setLineSpacing(1, 0.8f);
        // Index 0, the digit, gets the light font. Indices 1 to 5, the newline and three
        // characters, get the bold font at 35% size. The 0 and 1 keys use three spaces, so they
        // still have a second line like the lettered keys.
        SpannableStringBuilder BUNDLE0 = new SpannableStringBuilder(
                "0\n   ");
        BUNDLE0.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE0.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE0.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zero_btn.setText(BUNDLE0);

        one_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE1 = new SpannableStringBuilder(
                "1\n   ");
        BUNDLE1.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE1.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE1.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        one_btn.setText(BUNDLE1);

        two_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE2 = new SpannableStringBuilder(
                "2\nABC");
        BUNDLE2.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE2.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE2.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        two_btn.setText(BUNDLE2);

        three_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE3 = new SpannableStringBuilder(
                "3\nDEF");
        BUNDLE3.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE3.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE3.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        three_btn.setText(BUNDLE3);

        four_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE4 = new SpannableStringBuilder(
                "4\nGHI");
        BUNDLE4.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE4.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE4.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        four_btn.setText(BUNDLE4);

        five_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE5 = new SpannableStringBuilder(
                "5\nJKL");
        BUNDLE5.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE5.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE5.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        five_btn.setText(BUNDLE5);

        six_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE6 = new SpannableStringBuilder(
                "6\nMNO");
        BUNDLE6.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE6.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE6.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        six_btn.setText(BUNDLE6);

        seven_btn.setLineSpacing(1, 0.8f);
        // Four letters make "7\nPQRS" six characters long, so its spans end at 6 instead of 5;
        // nine with WXYZ does the same.
        SpannableStringBuilder BUNDLE7 = new SpannableStringBuilder(
                "7\nPQRS");
        BUNDLE7.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE7.setSpan(new CustomTypefaceSpan("", fontBold), 1, 6,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE7.setSpan(new RelativeSizeSpan(0.35f), 1, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        seven_btn.setText(BUNDLE7);

        eight_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE8 = new SpannableStringBuilder(
                "8\nTUV");
        BUNDLE8.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE8.setSpan(new CustomTypefaceSpan("", fontBold), 1, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE8.setSpan(new RelativeSizeSpan(0.35f), 1, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        eight_btn.setText(BUNDLE8);

        nine_btn.setLineSpacing(1, 0.8f);
        SpannableStringBuilder BUNDLE9 = new SpannableStringBuilder(
                "9\nWXYZ");
        BUNDLE9.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE9.setSpan(new CustomTypefaceSpan("", fontBold), 1, 6,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        BUNDLE9.setSpan(new RelativeSizeSpan(0.35f), 1, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nine_btn.setText(BUNDLE9);
    }

    /**
     * Repaints the dots from the buffer and, once the entry is as long as the password, decides
     * success or failure. The first pass fills dots for entered digits, the second empties the
     * rest. With pw "1234" and sb "12", dots 0 and 1 show feelpass and dots 2 and 3 show open_dot.
     */
    private void checkdone() {
        // Skipped when the buffer is longer than the dot row, which avoids getChildAt returning
        // null for a missing child.
        if (sb.length() <= pw.length()) {
            // //Calculate in dp size and set the size of View

            float density = this.getResources().getDisplayMetrics().density;
            int widthInDP = (int) (13 * density + 0.5f);
            int heightInDP = (int) (13 * density + 0.5f);

            for (int i = 0; i < sb.length(); i++) {
                final LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                        widthInDP, heightInDP);

                lnadd.getChildAt(i).setLayoutParams(mlp);
                lnadd.getChildAt(i).setBackgroundResource(R.drawable.feelpass);
            }
        }
        // Only when digits are still missing; at equal length every dot was filled above.
        if (sb.length() < pw.length()) {
            // //Calculate in dp size and set the size of View

            float density = this.getResources().getDisplayMetrics().density;
            int widthInDP = (int) (13 * density + 0.5f);
            int heightInDP = (int) (13 * density + 0.5f);

            for (int i = sb.length(); i < pw.length(); i++) {
                final LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                        widthInDP, heightInDP);
                lnadd.getChildAt(i).setLayoutParams(mlp);
                lnadd.getChildAt(i).setBackgroundResource(R.drawable.open_dot);
            }
        }

        // A mismatch is judged only at full length, so a wrong prefix such as "15" for "1234" is
        // not flagged until four digits are in.
        if (sb.length() == pw.length()) {
            // Check success
            String currentString = sb.toString();

            if (currentString.equals(pw)) {
                // Records the unlocked state before finish tears the overlay down.
                Utils.setLastLockedState(this,false);
                finish();
            } else {
                // ////Calculate in dp size and set the size of View(reset)
                float density = this.getResources().getDisplayMetrics().density;
                int widthInDP = (int) (13 * density + 0.5f);
                int heightInDP = (int) (13 * density + 0.5f);

                // The row is rebuilt from scratch rather than repainted, which keeps exactly one
                // child per password character. currentLength and sb are reset together so add's
                // count stays in step.
                lnadd.removeAllViews();
                currentLength = 0;
                sb = new StringBuilder();

                for (int i = 1; i <= pw.length(); i++) {

                    imView = new ImageView(this);
                    imView.setBackgroundResource(R.drawable.open_dot);

                    final LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                            widthInDP, heightInDP);

                    imView.setLayoutParams(mlp);
                    lnadd.addView(imView);
                }
                Vibrator myVib = (Vibrator) this
                        .getSystemService(VIBRATOR_SERVICE);
                // A 500 ms buzz is the only failure feedback besides the cleared dots.
                myVib.vibrate(500);

            }
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Raises the count first and undoes it when over the limit. With maxLength 10 and ten digits
     * entered, the next call takes the count to 11, skips the append and drops back to 10.
     */
    public void add(String num) {
        currentLength++;
        if (currentLength <= maxLength) {
            sb.append(num);
        } else {
            currentLength--;
        }
    }

    /**
     * Left empty so the back button cannot close the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Consumes menu presses. Home and back are also checked here, though dispatchKeyEvent below
     * already consumes those two before they get this far.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d("HOME", "ok");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("BACK", "ok");
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d("MENU", "ok");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the shared isRunning flag whenever this screen leaves the foreground, and pauses the
     * banner if one was created.
     */
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }
        MainPreferenceActivity.isRunning = false;
        super.onPause();
    }

    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        MainPreferenceActivity.isRunning = true;
        // Starts LockScreenService on every resume; a service that is already running just
        // receives another start command.
        Intent myService = new Intent(UnlockPassCodeIMGActivity.this, LockScreenService.class);
        startService(myService);
        super.onResume();
    }

    /**
     * Runs onDestroy right after super.finish(), so the overlay, listener and ad are released
     * immediately, including on the early exit in onCreate.
     */
    public void finish() {
        super.finish();
        onDestroy();
    }

    @Override
    protected void onDestroy() {
        // onDestroy can run twice, once from finish and once from the system, so each step checks
        // or catches. The ad is destroyed and the call-state listener unregistered before the
        // overlay goes.
        if (adView != null) {
            adView.destroy();
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }

        try {
            if (wrapperView != null && winMan != null) {
                // removeView throws if wrapperView is no longer attached, as on a second
                // onDestroy; the inner catch lets removeAllViews still run.
                try{
                    winMan.removeView(wrapperView);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (wrapperView != null) {
                wrapperView.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Consumes home and back on both key down and key up, so neither reaches onKeyDown,
     * onBackPressed or the default handling; every other key passes through to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Disables the keyguard again once the activity window is attached, using a new KeyguardLock
     * tagged with the service name.
     */
    @SuppressWarnings("static-access")
    public void onAttachedToWindow() {
        final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        final KeyguardLock kl = km
                .newKeyguardLock(Context.KEYGUARD_SERVICE);
        kl.disableKeyguard();
    }

    /**
     * Sizes all ten digit keys and the delete key to Utils.getButtonDkinh, then sets key spacing
     * from Utils.getKcBtnHor and Utils.getKcBtnVer.
     */
    private void adjustDKKC() {
        Button btns[] = {one_btn, two_btn, three_btn, four_btn, five_btn, six_btn, seven_btn, eight_btn, nine_btn, zero_btn};
        for (Button bt : btns) {
            bt.getLayoutParams().height = Utils.getButtonDkinh(this);
            bt.getLayoutParams().width = Utils.getButtonDkinh(this);
        }
        back_btn.getLayoutParams().height = Utils.getButtonDkinh(this);
        back_btn.getLayoutParams().width = Utils.getButtonDkinh(this);

        // Only the first two keys of each row get a right margin; three, six, nine and zero get
        // none.
        Button btndc[] = {one_btn, two_btn,  four_btn, five_btn, seven_btn, eight_btn};
        for (Button bt1 : btndc) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bt1.getLayoutParams();
            p.setMargins(0, 0, Utils.getKcBtnHor(this), 0); // left, top, right, bottom
            bt1.setLayoutParams(p);
        }

        RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.one_to_three);
        RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.four_to_six);
        RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.seven_to_nine);

        RelativeLayout rllayout[] = {rl1, rl2, rl3};
        // Puts a bottom margin under each of the three key rows by changing their existing
        // RelativeLayout params.
        for (RelativeLayout lr : rllayout) {
            RelativeLayout.LayoutParams dc = (RelativeLayout.LayoutParams) lr.getLayoutParams();
            dc.setMargins(0, 0, 0, Utils.getKcBtnVer(this)); // left, top, right, bottom
        }
    }
}
