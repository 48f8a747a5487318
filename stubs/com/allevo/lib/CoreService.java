package com.allevo.lib;

import android.content.Context;

/**
 * Stand-in for the maker's promotion library: keeps the app's package name for the store links.
 */
public class CoreService {
    static String packageName;

    public static void initPackageName(Context context) {
        packageName = context.getPackageName();
    }
}
