/*
 * Runs under Robolectric with native graphics so real bitmaps are decoded and their pixels can be
 * compared. Each check stores a passcode and the two background preferences, builds an unlock
 * screen, finds its image view through PasscodeTest.overlay and reads its top-left pixel. That
 * pixel is compared with the same pixel of the image expected as the source. A second test pins
 * the sample sizes used to shrink phone pictures and the null result for a picture that cannot be
 * opened.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.allevo.apps.lockscreenzip.passcode.UnlockPassCodeIMGActivity;
import com.allevo.apps.lockscreenzip.passcode.UnlockSliderActivity;
import com.allevo.apps.lockscreenzip.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The unlock screens' background: a bundled wallpaper, a picture from the phone, or bg1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The top-left pixel is the fingerprint used to tell the source images apart.
     */
    private int assetPixel(String path) throws IOException {
        return BitmapFactory.decodeStream(app.getAssets().open(path)).getPixel(0, 0);
    }

    private int backgroundPixel(Class<? extends Activity> screen, String asset, String device) {
        // The screen reads a bundled wallpaper name and a phone picture URI, and an empty string
        // counts as not chosen. A passcode is stored along with them.
        app.getSharedPreferences(MainPreferenceActivity.PREFS, 0).edit().putString("password", "1")
                .putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, asset)
                .putString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR, device).commit();
        Robolectric.buildActivity(screen).setup();
        // The image view is found in the view PasscodeTest.overlay returns, not in the activity's
        // own layout.
        ImageView background = PasscodeTest.overlay(app, R.id.img_unlock).findViewById(R.id.img_unlock);
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void unlockScreensShowTheChosenBackground() throws IOException {
        Uri picture = Uri.parse("content://media/external/images/9");
        // Makes the content resolver serve the bundled 2.png for this URI, so the phone-picture
        // path decodes a known image.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> {
            try {
                return app.getAssets().open("imagebackground/2.png");
            } catch (IOException e) {
                // The supplier cannot throw a checked IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        int bg1 = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg1).getPixel(0, 0);
        Class<?>[] screens = {UnlockSliderActivity.class, UnlockPatternActivity.class, UnlockPassCodeIMGActivity.class};
        for (Class<?> screen : screens) {
            Class<? extends Activity> activity = screen.asSubclass(Activity.class);
            // Three cases per screen: only the bundled name set, only the phone picture set, and
            // neither set, which falls back to bg1.
            assertEquals(screen.getSimpleName(), assetPixel("imagebackground/1.png"), backgroundPixel(activity, "1.png", ""));
            assertEquals(screen.getSimpleName(), assetPixel("imagebackground/2.png"), backgroundPixel(activity, "", picture.toString()));
            assertEquals(screen.getSimpleName(), bg1, backgroundPixel(activity, "", ""));
        }
    }

    @Test
    public void pictureIsDownsampledTowardsTheScreenSize() {
        // For a 400x800 target: the same size gives 1, twice the size gives 2, and twice one side
        // with four times the other still gives 2.
        assertEquals(1, Utils.calculateSampleSize(app, 400, 800, 400, 800));
        assertEquals(2, Utils.calculateSampleSize(app, 800, 1600, 400, 800));
        assertEquals(2, Utils.calculateSampleSize(app, 800, 3200, 400, 800));
        // A URI the resolver knows nothing about yields null rather than an exception.
        Bitmap missing = Utils.getDownsampledBitmap(app, Uri.parse("content://media/none"), 400, 800);
        assertEquals(null, missing);
    }
}
