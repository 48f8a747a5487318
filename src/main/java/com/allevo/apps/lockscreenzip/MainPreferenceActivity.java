/*
 * Settings screen that turns the lock-screen service on or off, chooses the lock type and opens
 * the password, background, gallery and about screens. The enabled flag lives in default shared
 * preferences under CHECKBOX_SERVICE_ENABLE, while the lock type, "password" and background keys
 * live in the private PREFS file. startCheck brings the checkbox, the stored type and the running
 * LockScreenService into line on create and on every resume. Most row taps first store a pending
 * action in closeAds and show a loaded interstitial, whose onAdClosed then runs that action; with
 * no ad loaded the action runs at once. On Android M and later, enabling also needs the overlay
 * permission, which is requested through system settings and answered in onActivityResult.
 */
package com.allevo.apps.lockscreenzip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.allevo.apps.lockscreenzip.gallery.GalleryBackground;
import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeChange;
import com.allevo.apps.lockscreenzip.passcode.ActivityPassCodeNew;
import com.allevo.lib.AppSelfLib;
import com.allevo.lib.CoreService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

@SuppressLint("NewApi")
public class MainPreferenceActivity extends Activity {
    private int prefMode = Activity.MODE_PRIVATE;
    /**
     * Private preference file named by PREFS; it holds the lock type, the "password" key and the
     * background image keys, written through the edit field.
     */
    private SharedPreferences mySharedPreferences;
    public static String PREFS = "com.amapps.mobile.lockscreen_preferences";
    public static String PREFS_LOCK_TYPE = "com.amapps.mobile.lockscreen_type";
    public static String DEFAULT_STYLE = "6";
    public static String IS_RUN_FIRST_TIME = "IS_RUN_FIRST_TIME";
    public static String PUT_EXTRACT_IMG_BGR = "imagebackground";
    public static String PUT_EXTRACT_IMG_BGR_ZIPPER = "imagebackground_zipper";
    public static String PUT_EXTRACT_DEVICE_IMG_BGR = "deviceimagebackground";
    public static  String PUT_EXTRACT_ZIP_IMG_BGR = "backgroundlockzip";
    private SharedPreferences.Editor edit;
    /**
     * Default preference store; here it only holds the CHECKBOX_SERVICE_ENABLE flag, written
     * through defaultEdit.
     */
    private SharedPreferences defaultSharedPreferences;
    private SharedPreferences.Editor defaultEdit;
    public static String CHECKBOX_SERVICE_ENABLE = "service_enabled";
    public static boolean isRunning = false;
    private static final int PICK_IMAGE = 1;
    Context context;
    AdView adView;
    private InterstitialAd mInterstitialAd;
    private LinearLayout lnChangeLockStyle, lnChangePass, lnChangeBackground, lnChangeGallery,lnMoreApps,lnAbout;
    private CheckBox cbEnableLockScreen;
    private ImageView imgEnableLockScreen;
    /**
     * Codes for the deferred action in closeAds, and 0 means none is pending. For example, tapping
     * About sets closeAds to 3; when the interstitial closes, onAdClosed matches about, opens
     * AboutActivity and resets closeAds to 0.
     */
    private int changeWallpaper = 1;
    private int changeGallery = 2;
    private int about = 3;
    private int changeLockStyle = 4;
    private int adsMoreApps = 5;
    private int closeAds = 0 ;
    boolean showed_rate = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, or
        // the custom title bar is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_activity);
        ImageView imgSettings = (ImageView)findViewById(R.id.img_bar_settings);
        context = this;
        // The bar's settings icon starts hidden and is shown only when
        // AppSelfLib.isEnableBannerAds returns true below.
        imgSettings.setVisibility(View.GONE);
        mySharedPreferences = getSharedPreferences(PREFS, prefMode);
        edit = mySharedPreferences.edit();
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultEdit = defaultSharedPreferences.edit();
        boolean isEnableLockScreen = defaultSharedPreferences.getBoolean(CHECKBOX_SERVICE_ENABLE, false);
        lnChangeLockStyle = (LinearLayout) findViewById(R.id.ln_change_lock_style);
        lnChangePass = (LinearLayout) findViewById(R.id.ln_change_pass);
        lnChangeBackground = (LinearLayout) findViewById(R.id.ln_change_wallpaper);
        lnChangeGallery = (LinearLayout) findViewById(R.id.ln_more_gellery);
        lnMoreApps = (LinearLayout)findViewById(R.id.ln_more_apps);
        lnAbout = (LinearLayout)findViewById(R.id.ln_about);
        imgEnableLockScreen = (ImageView)findViewById(R.id.img_enable_lock_screen);
        cbEnableLockScreen = (CheckBox)findViewById(R.id.cb_enable_lock_screen);
        // The listener is not attached yet, so this setChecked only restores the saved state and
        // does not start or stop anything itself.
        if(isEnableLockScreen){
            cbEnableLockScreen.setChecked(true);
        }
        // startCheck runs before initBtns, so a stopService call inside it unchecks the box
        // without firing the checked-change listener.
        startCheck();
        initBtns();
        String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, DEFAULT_STYLE);
        // With the default type the password and gallery rows are hidden; chooseTypeLockScreen
        // later changes this visibility.
        if(prefList.equalsIgnoreCase(DEFAULT_STYLE)){
            lnChangePass.setVisibility(View.GONE);
            lnChangeGallery.setVisibility(View.GONE);
        }

       // Each ad setup is wrapped on its own, so a failure in the interstitial does not stop the
       // banner from loading.
       try{
        callFullAds();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try{
            callAds();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        String KEY_SELF_ADS_APPEAR = "KEY_SELF_ADS_APPEAR";
        String dtStart = "2017-04-02T00:0:37Z";
        int showAfterCount = 0;
        if(AppSelfLib.isEnableBannerAds(this,KEY_SELF_ADS_APPEAR,dtStart,showAfterCount)){
            imgSettings.setVisibility(View.VISIBLE);
        }
        imgSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSelfLib.openGooglePlayNewApp(context);
            }
        });
        try{
            CoreService.initPackageName(context);
            AppSelfLib.showRateActivityNewStyleHighScore(context,1,"contact@mail.example",getString(R.string.app_name));
        }catch (Exception ex){
        }
        // The result is ignored here; if the settings screen is opened, its result comes back
        // through onActivityResult.
        requestManageOverlayPermission();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Request code for the overlay settings screen, matched in onActivityResult to go on with
     * enabling.
     */
    private int REQUEST_OVERLAY_PERMISSION = 21434;
    @SuppressLint("NewApi")
    private boolean requestManageOverlayPermission(){
        boolean isCanDrawOverlays = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                isCanDrawOverlays = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
        return isCanDrawOverlays;
    }
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded reports a filled ad, so no empty space is shown
        // when loading fails.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * The interstitial is loaded once here and loaded again after every close, so later taps can
     * show a fresh ad. The listener reads closeAds when the ad closes, which is why every click
     * handler sets closeAds before calling show().
     */
    private void callFullAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_return_full_screen));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed() {
                // Run the action that was deferred while the interstitial was shown
                if (closeAds == changeWallpaper) {
                    Intent intent = new Intent(context, GalleryBackground.class);
                    startActivity(intent);
                } else if (closeAds == changeGallery) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
                } else if (closeAds == about) {
                    Intent intent = new Intent(context, AboutActivity.class);
                    startActivity(intent);
                } else  if (closeAds == changeLockStyle) {
                    chooseTypeLockScreen();
                }else  if (closeAds == adsMoreApps) {
                    AppSelfLib.openGooglePlayNewApp(context);
                }
                // Reset so that a later close with no tap behind it does not run the previous
                // action again.
                closeAds = 0;
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }
    private void initBtns() {
        // Checking the box starts the service at once only when requestManageOverlayPermission
        // returns false. When it returns true, btnEnableListener is called later from
        // onActivityResult. Unchecking stops the service.
        cbEnableLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(!requestManageOverlayPermission()){
                        btnEnableListener();
                    }
                } else {
                    stopService();
                }
            }
        });
        lnChangeLockStyle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAds = changeLockStyle;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    chooseTypeLockScreen();
                }
            }
        });

        lnChangePass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only types "2" and "3" do anything here: an existing password opens the change
                // screen, and none opens the new-passcode screen. All other types ignore the tap.
                String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, DEFAULT_STYLE);
                if (prefList.equals("4")) {
                    // do nothing
                } else if (prefList.equals("5")) {
                    // do nothing
                } else if (prefList.equals("6")) {
                    // do nothing
                } else if (prefList.equals("7")) {
                    // do nothing
                } else if (prefList.equals("2") || prefList.equals("3")) {
                    String pw = mySharedPreferences.getString("password",null);
                    if (pw != null) {
                        Intent intent = new Intent(context, ActivityPassCodeChange.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ActivityPassCodeNew.class);
                        startActivity(intent);
                        Log.d("button", "0");
                    }
                }
            }
        });


        lnChangeBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                closeAds = changeWallpaper;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(context, GalleryBackground.class);
                    startActivity(intent);
                }
            }
        });
        lnChangeGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAds = changeGallery;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
                }
            }
        });
        lnMoreApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAds = adsMoreApps;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    AppSelfLib.openGooglePlayNewApp(context);
                }
            }
        });
        lnAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAds = about;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(context, AboutActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Runs from onCreate and from each onResume, so a password set in another screen is picked up
     * on return. The checkbox decides start or stop, and after that types "2" or "3" with an empty
     * stored password stop the service again.
     */
    private void startCheck() {
        if (cbEnableLockScreen.isChecked()) {
            startService();
        } else {
            // When the listener is attached and the box was checked, the setChecked(false) inside
            // stopService fires it once and calls stopService again; that second setChecked
            // changes nothing, so it does not repeat.
            stopService();
        }
        final String currentType = mySharedPreferences.getString(PREFS_LOCK_TYPE, DEFAULT_STYLE);
        if (currentType.equals("4")) {
            lnChangePass.setVisibility(View.GONE);
        } else if (currentType.equals("5")) {
            lnChangePass.setVisibility(View.GONE);
        } else if (currentType.equals("6")) {
            lnChangePass.setVisibility(View.GONE);
        } else if (currentType.equals("7")) {
            lnChangePass.setVisibility(View.GONE);
        } else if (currentType.equals("2") || currentType.equals("3")) {
            // Writing null through edit.putString removes the key, so after a type change this
            // default of "" is returned and the service is stopped.
            final String pw = mySharedPreferences.getString("password", "");
            if (pw.equals(""))
            stopService();
        }
    }

    /**
     * The dialog maps item 0 to type "2" and item 1 to DEFAULT_STYLE. A new type is saved together
     * with a cleared password. For example, with "6" stored, picking item 0 saves "2", removes the
     * password, opens ActivityPassCodeNew and shows the password and gallery rows.
     */
    private void chooseTypeLockScreen() {
        String[] items = {getString(R.string.app_name_passwords), getString(R.string.app_name_zipper)};
        Integer[] icons = {R.drawable.icon_password, R.drawable.icon_slider};
        ListAdapter adapter = new ArrayAdapterWithIcon(context, items, icons);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.type_lock_choose))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, DEFAULT_STYLE);
                        String currValue = DEFAULT_STYLE;
                        if (item == 0) {
                            currValue = "2";
                        } else if (item == 1) {
                            currValue = DEFAULT_STYLE;
                        }
                        // Picking the type already stored writes nothing and keeps the current
                        // password, and only the row visibility below is applied again.
                        if (prefList != null && !prefList.equals(currValue)) {
                            edit.putString(PREFS_LOCK_TYPE, currValue);
                            edit.putString("password", null);
                            edit.commit();
                            if (currValue.equals("2") || currValue.equals("3")) {
                                Intent intent = new Intent(context, ActivityPassCodeNew.class);
                                startActivity(intent);
                                lnChangePass.setVisibility(View.VISIBLE);
                            } else {
                                if (currValue.equals("1") || currValue.equals("8")) {
                                    Intent intent = new Intent(context, LockScreenEditActivity.class);
                                    startActivity(intent);
                                    lnChangePass.setVisibility(View.VISIBLE);
                                } else {
                                    lnChangePass.setVisibility(View.GONE);
                                }
                            }
                        }
                        // This runs whether or not the type changed, so the rows always match the
                        // choice just made.
                        if(currValue.equalsIgnoreCase(DEFAULT_STYLE)){
                            lnChangePass.setVisibility(View.GONE);
                            lnChangeGallery.setVisibility(View.GONE);
                        }else {
                            lnChangePass.setVisibility(View.VISIBLE);
                            lnChangeGallery.setVisibility(View.VISIBLE);
                            lnChangeBackground.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();
    }
    int requestCodeShowRate = 543562;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result carrying this request code closes the settings screen.
        if (requestCode == requestCodeShowRate) {
            finish();
        }
        // A picked image's URI string is saved as the device background and the built-in
        // background key is emptied. A cancelled pick or a result with no data leaves both keys as
        // they were.
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            if (resultCode == Activity.RESULT_OK) {
                edit.putString(PUT_EXTRACT_DEVICE_IMG_BGR, "" + data.getDataString());
                edit.putString(PUT_EXTRACT_IMG_BGR,"");
                edit.commit();
                Toast.makeText(context, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
            }
            closeAds = 0;
        }else if(requestCode ==REQUEST_OVERLAY_PERMISSION){
            if(resultCode == Activity.RESULT_OK)
            btnEnableListener();
        }
        closeAds = 0;
    }

    /**
     * Types "4" to "7" start the service directly. Types "2" and "3" start it only when a password
     * is stored; otherwise they open ActivityPassCodeNew and the next startCheck on resume decides
     * again. Any other stored value does nothing.
     */
    private void btnEnableListener() {
        String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, DEFAULT_STYLE);
        if (prefList.equals("4")) {
            startService();
        } else if (prefList.equals("5")) {
            startService();
        } else if (prefList.equals("6")) {
            startService();
        } else if (prefList.equals("7")) {
            startService();
        } else if (prefList.equals("2") || prefList.equals("3")) {
            final String pw = mySharedPreferences.getString("password", "");
            if (!pw.equalsIgnoreCase("")) {
                startService();
            } else {
                Intent intent = new Intent(context, ActivityPassCodeNew.class);
                startActivity(intent);
                Log.d("serviceEnabledListener", "0");
            }
        }
    }

    private void stopService() {
        // The flag is committed before the checkbox changes, so the saved state already matches
        // when the listener runs.
        defaultEdit.putBoolean(CHECKBOX_SERVICE_ENABLE, false);
        defaultEdit.commit();
        cbEnableLockScreen.setChecked(false);
        imgEnableLockScreen.setImageResource(R.drawable.unlock);
        stopService(new Intent(context, LockScreenService.class));
    }
    /**
     * On M and later, a missing overlay permission turns this into stopService, which unchecks the
     * box and saves the disabled flag instead of starting.
     */
    @SuppressLint("NewApi")
    private void startService() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                stopService();
            } else {
                defaultEdit.putBoolean(CHECKBOX_SERVICE_ENABLE, true);
                defaultEdit.commit();
                imgEnableLockScreen.setImageResource(R.drawable.lock_enable);
                startService(new Intent(context, LockScreenService.class));
            }
        } else {
                defaultEdit.putBoolean(CHECKBOX_SERVICE_ENABLE, true);
                defaultEdit.commit();
                imgEnableLockScreen.setImageResource(R.drawable.lock_enable);
                startService(new Intent(context, LockScreenService.class));
        }
    }
    @Override
    public void onDestroy() {
        // The banner gets the activity's destroy, pause and resume events here because the AdView
        // API expects to be told about them.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        if(showed_rate) {
            finish();
        }
        // startCheck is wrapped so that a failure while syncing the service state does not
        // interrupt the resume.
        try {
            startCheck();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }
    boolean isFirstReturn = true;
}
