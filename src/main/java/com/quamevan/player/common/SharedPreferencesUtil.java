/*
 * instance builds a new holder of just the file name on each call. Every read and write opens the
 * file through the Context that is passed in, so holders are cheap and need no cleanup.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one named preferences file: instance(name) works on the file of that name.
 */
public class SharedPreferencesUtil {
    private final String name;

    private SharedPreferencesUtil(String name) {
        this.name = name;
    }

    public static SharedPreferencesUtil instance(String name) {
        return new SharedPreferencesUtil(name);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of the default's type, or the default when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Context context, String key, T def) {
        SharedPreferences sp = prefs(context);
        // An absent key returns def untouched, even a null def, before def's type is used to pick
        // a getter.
        if (!sp.contains(key)) {
            return def;
        }
        Object value;
        // def's runtime type picks the getter. For example, after saveData(ctx, "n", 5),
        // getData(ctx, "n", 0) gives 5, but getData(ctx, "n", "") throws ClassCastException,
        // because SharedPreferences refuses to read an int as a String.
        if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else {
            value = sp.getString(key, (String) def);
        }
        return (T) value;
    }

    public void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their string form, so a Double 1.5 becomes "1.5". A null
            // value counts as a removal of the key under SharedPreferences rules.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // commit blocks until the change is written, so a read right after saveData returns sees
        // the new value.
        editor.commit();
    }

    public void removeKey(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
