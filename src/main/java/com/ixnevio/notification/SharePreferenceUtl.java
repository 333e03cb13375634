/*
 * Each method opens its preference file again and, for writes, commits synchronously, so a value
 * is stored when the call returns. Flags and strings share the "com.ixnevio" file and one key
 * space, so writing a string under a flag's key replaces the flag, and reading it as a flag would
 * then fail. Each key should therefore keep one type. Readers return false, 0 or an empty map when
 * nothing has been stored.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers over three preference files: "com.ixnevio" for keyed flags and strings, "NUM" for
 * one counter, and "yinsi" for one boolean.
 */
public class SharePreferenceUtl {

    private static String PREFS_NAME = "com.ixnevio";
    /**
     * Reads a flag by key; a key never written gives false.
     */
    public static boolean showFirstDialog(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(code, false);

    }
    public static void putValue(Context context, String key,
                                boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putValue(Context context, String key,
                                String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }
    /**
     * Builds a new map, so changes to it are not written back; e.g. a stored true becomes "true",
     * and a string stays as it was.
     */
    public static Map<String,String> getKeyValues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        // Flags are stored as booleans, so every value is turned into its text.
        Map<String,String> keysMap = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            keysMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return keysMap;
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    public static void removeKey(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }
    /**
     * Empties only "com.ixnevio". The "NUM" and "yinsi" files are left as they are.
     */
    public static void clear(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
    /**
     * Overwrites the single counter without adding to it, so callers read it, change it, then put
     * it back.
     */
    public static void putNUMValue(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("NUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("num", num);
        edit.commit();
    }
    /**
     * Gives 0 until a value is stored, and again after clearNum.
     */
    public static int getNUMValue(Context context){
        SharedPreferences sp = context.getSharedPreferences("NUM", Context.MODE_PRIVATE);
        return sp.getInt("num", 0);
    }
    /**
     * Empties the whole "NUM" file, so the counter reads as 0 again.
     */
    public static void clearNum(Context context){
        SharedPreferences sp = context.getSharedPreferences("NUM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
    /**
     * Records the choice; getYinsiValue reads false until this has been called with true.
     */
    public static void putYinsiValue(Context context, boolean agreed) {
        SharedPreferences sp = context.getSharedPreferences("yinsi", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("yinsi", agreed);
        edit.commit();
    }
    public static boolean getYinsiValue(Context context){
        SharedPreferences sp = context.getSharedPreferences("yinsi", Context.MODE_PRIVATE);
        return sp.getBoolean("yinsi", false);
    }
}
