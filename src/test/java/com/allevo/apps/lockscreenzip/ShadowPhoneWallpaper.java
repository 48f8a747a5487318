package com.allevo.apps.lockscreenzip;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side shadow: Robolectric's own WallpaperManager shadow cannot load on SDK 35, so this one
 * serves a plain colour as the phone's wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowPhoneWallpaper {
    @Implementation
    protected Drawable getFastDrawable() {
        // Gives a new opaque drawable on every call; the alpha byte 0xFF lets nothing show
        // through.
        return new ColorDrawable(0xFF335577);
    }
}
