/*
 * Writes a string into the private sp_data preferences; apply saves to disk asynchronously.
 */
package com.dravotor.fire.utils;

import android.content.Context;

public class SPUtil {
    private static final String FILE_NAME = "sp_data";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
