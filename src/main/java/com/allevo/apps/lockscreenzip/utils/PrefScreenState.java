package com.allevo.apps.lockscreenzip.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefScreenState {


    public final static String SAVE_STATE_SCREEN = "PREF_SAVE_STATE_SCREEN";
    public final static String KEY_PREF_SAVE_STATE_SCREEN = "KEY_PREF_SAVE_STATE_SCREEN";
    // Shared Preferences
    SharedPreferences sharedpreferences;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    public PrefScreenState(Context context){
        this.context=context;
        sharedpreferences =context.getSharedPreferences(SAVE_STATE_SCREEN,Context.MODE_PRIVATE);
        this.editor = sharedpreferences.edit();
        // The flag starts as true; a value saved earlier is kept.
        if (!sharedpreferences.contains(KEY_PREF_SAVE_STATE_SCREEN)) {
            editor.putBoolean(KEY_PREF_SAVE_STATE_SCREEN, true);
            editor.commit();
        }
    }

    public void setScreenStateUnlocked(boolean state){
        editor.putBoolean(KEY_PREF_SAVE_STATE_SCREEN, state);
        editor.commit();
    }

    /**
     * Returns the saved flag, which the first instance sets to true.
     */
    public boolean getScreenStateUnlocked(){
        return sharedpreferences.getBoolean(KEY_PREF_SAVE_STATE_SCREEN,false);

    }


}
