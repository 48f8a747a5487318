/*
 * Opens a screen whose whole content is an ImagePagerFragment, after making sure the process-wide
 * Universal Image Loader singleton is set up with its default configuration.
 */
package com.allevo.apps.lockscreenzip.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Hosts ImagePagerFragment, which loads its pages through Universal Image Loader.
 */
public class GalleryBackground extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is a process-wide singleton, so only the first launch in a process
        // initialises it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ImagePagerFragment()).commit();
        }
    }
}
