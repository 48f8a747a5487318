/*
 * An empty abstract PreferenceActivity base that adds no members.
 */
package com.allevo.apps.lockscreenzip;

import android.preference.PreferenceActivity;

public abstract class ActionBarPreferenceActivity extends PreferenceActivity {

}
