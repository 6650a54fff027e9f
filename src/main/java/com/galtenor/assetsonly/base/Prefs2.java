package com.galtenor.assetsonly.base;

import android.content.Context;

/**
 * Settings of the background receiver, kept in the shared preferences file "galtenor_prefs".
 */
public class Prefs2 {

    public static final String PREFS_NAME = "galtenor_prefs";

    public static boolean getBoolean(Context context, String key, boolean def) {
        // The file is looked up on each call. A missing key, or a file with no entries, gives def.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
