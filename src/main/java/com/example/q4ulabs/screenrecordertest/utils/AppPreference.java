/*
 * Keeps int, boolean and string values in the app's default SharedPreferences behind one
 * process-wide instance. Typed lists are stored as Gson JSON, each in its own preferences file per
 * key. The instance keeps whichever Context created it, and contexts passed to later getInstance
 * calls are ignored. Setters use apply, so readers see a new value at once while the disk write
 * happens in the background.
 */
package com.example.q4ulabs.screenrecordertest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPreference {
    public static final String VIDEO_PLAYER_KEY_PREF = "video_player_key_pref";
    private static AppPreference instance;
    private final Context context;
    private final SharedPreferences preferences;

    public static AppPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreference.class) {
                // Checked again under the lock, so of two threads that both passed the first test,
                // only the one that enters first creates the instance.
                if (instance == null) {
                    instance = new AppPreference(context);
                }
            }

        }
        return instance;
    }

    private AppPreference(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public void setInt(final String key, final int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setBoolean(final String key, final Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns a boxed value, but a null defaultValue throws when it is unboxed for the underlying
     * call.
     */
    public Boolean getBoolean(final String key, final Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }


    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static <T> void saveList(Context context,String key, ArrayList<T> list)
    {
        // The file name is Const.PREF plus the key, and the JSON is stored under that same key
        // inside it.
        final SharedPreferences preferences = context.getSharedPreferences(Const.PREF + key, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public static <T> ArrayList<T> getList(Context context,String key, Class<T> clazz)
    {
        final SharedPreferences preferences = context.getSharedPreferences(Const.PREF + key, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        // A key that was never saved gives null JSON, for which Gson returns null rather than an
        // empty list.
        String json = preferences.getString(key, null);
        // Builds the runtime type ArrayList<clazz> so that Gson rebuilds each element as clazz. A
        // bare ArrayList type would yield generic maps instead.
        Type listType = new ListParameterizeType(clazz);
        return gson.fromJson(json, listType);
    }

    /**
     * A minimal ParameterizedType with exactly one type argument, ArrayList as its raw type and no
     * owner type.
     */
    private static class ListParameterizeType implements ParameterizedType {
        private Type type;

        private ListParameterizeType(Type type) {
            this.type = type;
        }

        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        public Type getRawType() {
            return ArrayList.class;
        }

        public Type getOwnerType() {
            return null;
        }
    }
}
