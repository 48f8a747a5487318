/*
 * Holds the preference file names and keys under which the saved pattern and the pattern awaiting
 * confirmation are stored, plus a lock screen activity name.
 */
package com.allevo.apps.lockscreenzip;

public class ActCode {

    public static String PATTERN_PREFS_FILE = "PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY";
    public static String PATTERN_KEY = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE";
    public static String LOCK_SCREEN_NAME = ".LockScreenActivity";
    public static String PATTERN_CONFIRM_PREFS_FILE = "PREFERENCE_LIST_SHARE_CLOUD_FILE__CONFIRM_KEY";
    public static String PATTERN_CONFIRM_KEY = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE_CONFIRM";
}
