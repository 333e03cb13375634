package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers over three preference files: "com.ixnevio" for keyed flags and strings, "NUM" for
 * one counter, and "yinsi" for one boolean. Mode 0 is MODE_PRIVATE.
 */
public class SharePreferenceUtl {

    private static String DB_name = "com.ixnevio";
    /**
     * False when nothing was stored under this code.
     */
    public static boolean showFirstDialog(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, 0);
        return sp.getBoolean(code, false);

    }
    /**
     * Writing a key as boolean and later as string replaces its type. Reading it back with the
     * other type's getter throws ClassCastException.
     */
    public static void putValue(Context context, String time,
                                boolean content) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(time, content);
        // commit() writes synchronously, blocking the calling thread until saved.
        edit.commit();
    }

    public static void putValue(Context context, String time,
                                String content) {
        SharedPreferences sp = context.getSharedPreferences(DB_name, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(time, content);
        edit.commit();
    }
    public static Map<String,String> getKeyValues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DB_name,0);
        // Flags are stored as booleans, so every value is turned into its text.
        Map<String,String> keysMap = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            keysMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return keysMap;
    }

    public static void removeKey(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences(DB_name, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }
    /**
     * Empties only "com.ixnevio". The "NUM" and "yinsi" files are left as they are.
     */
    public static void clear(Context context){
        SharedPreferences sp = context.getSharedPreferences(DB_name, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
    public static void putNUMValue(Context context, int num) {
        SharedPreferences sp = context.getSharedPreferences("NUM", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("num", num);
        edit.commit();
    }
    public static int getNUMValue(Context context){
        SharedPreferences sp = context.getSharedPreferences("NUM", 0);
        // 0 when never stored or after clearNum.
        int num=sp.getInt("num", 0);
        return num;
    }
    public static void clearNum(Context context){
        SharedPreferences sp = context.getSharedPreferences("NUM", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
    public static void putYinsiValue(Context context, boolean istong) {
        SharedPreferences sp = context.getSharedPreferences("yinsi", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("yinsi", istong);
        edit.commit();
    }
    public static boolean getYinsiValue(Context context){
        SharedPreferences sp = context.getSharedPreferences("yinsi", 0);
        // False until putYinsiValue has stored a value.
        boolean num=sp.getBoolean("yinsi", false);
        return num;
    }
}
