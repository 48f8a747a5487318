/*
 * Starts the activity the package manager reports as the launcher, using its launch intent, lists
 * the non-empty texts of every visible view, renders the window into a PNG and then checks that
 * the launcher is MainPreferenceActivity showing the lock-type and app-name strings. Native
 * graphics mode makes drawing into the bitmap produce real pixels. The screenshot is written
 * before the assertions, so it is saved even when a check fails.
 */
package com.allevo.apps.lockscreenzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the manifest's launcher activity as the phone would, prints its texts and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsTheSettingsScreen() throws Exception {
        // Granting overlay permission keeps the settings screen from sending the permission
        // request it raises otherwise.
        ShadowSettings.setCanDrawOverlays(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + texts);
        // createBitmap throws for a zero width or height, so this needs the decor view to have
        // been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // opening the stream throws FileNotFoundException.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());

        assertEquals(MainPreferenceActivity.class, launcher);
        assertTrue(texts.toString().contains(activity.getString(R.string.type_lock_scree)));
        assertTrue(texts.toString().contains(activity.getString(R.string.app_name)));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden rows
        // contribute no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and checkboxes are TextView subclasses, so their labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
