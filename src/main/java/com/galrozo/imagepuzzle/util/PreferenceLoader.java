/*
 * Keeps the puzzle's user settings as key-value pairs in one private SharedPreferences file named
 * by NAME. Each public setter and getter maps a setting to a fixed key and goes through the
 * private put and get overloads. Every overload creates the shared mPreference on first use from
 * whatever Context it is given, so callers need no setup order. Reads fall back to a default when
 * the key was never stored.
 */
package com.galrozo.imagepuzzle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * プリファレンス管理クラス
 */
public class PreferenceLoader {
    private static final String NAME = "pz100pz";
    /**
     * Created once and then reused for every later call, whatever Context is passed afterwards.
     */
    private static SharedPreferences mPreference;

    /**
     * 効果音を設定する
     */
    public static void setSoundOn(Context context, boolean value) {
        put(context, "Sound", value);
    }

    /**
     * 「効果音」設定取得
     */
    public static boolean isSoundOn(Context context) {
        // Defaults to true, so sound effects are on until the user turns them off; BGM and
        // Numbering default the same way.
        return getBoolean(context, "Sound", true);
    }

    /**
     * BGMを設定する
     */
    public static void setBGMOn(Context context, boolean value) {
        put(context, "BGM", value);
    }

    /**
     * 「BGM」設定取得
     */
    public static boolean isBGMOn(Context context) {
        return getBoolean(context, "BGM", true);
    }

    /**
     * 通し番号表示を設定する
     */
    public static void setNumberingOn(Context context, boolean value) {
        put(context, "Numbering", value);
    }

    /**
     * 「通し番号表示」設定取得
     */
    public static boolean isNumberingOn(Context context) {
        return getBoolean(context, "Numbering", true);
    }

    /**
     * パズルピース数
     */
    public static void setPieceCount(Context context, int count) {
        put(context, "PieceCount", count);
    }

    public static int getPieceCount(Context context) {
        // A piece count that was never saved reads as 3.
        return getInt(context, "PieceCount", 3);
    }

    /**
     * 前回選択画像のインデックス
     */
    public static void setLastImageIndex(Context context, int index) {
        put(context, "LastImageIndex", index);
    }

    public static int getLastImageIndex(Context context) {
        // Goes through the two-argument getInt with its default of 0, so a fresh install yields
        // index 0.
        return getInt(context, "LastImageIndex");
    }

    private static void put(Context context, String key, int value) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(key, value);
        // commit writes to storage before returning, unlike apply, which would write in the
        // background.
        editor.commit();
    }

    private static void put(Context context, String key, boolean value) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @SuppressWarnings("unused")
    private static void put(Context context, String key, long value) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static void put(Context context, String key, String value) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    private static int getInt(Context context, String key, int defaultVal) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return mPreference.getInt(key, defaultVal);
    }

    private static long getLong(Context context, String key) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return mPreference.getLong(key, 0);
    }

    private static boolean getBoolean(Context context, String key) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        // A missing key reads as false here, whereas the public boolean getters use the
        // three-argument overload with a default of true.
        return mPreference.getBoolean(key, false);
    }

    private static boolean getBoolean(Context context, String key, boolean defVal) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return mPreference.getBoolean(key, defVal);
    }

    @SuppressWarnings("unused")
    private static String getString(Context context, String key) {
        if (mPreference == null) {
            mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return mPreference.getString(key, "");
    }
}
