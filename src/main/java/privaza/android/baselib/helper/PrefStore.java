/*
 * Reads and writes strings and booleans in named private SharedPreferences files through one
 * shared instance. getInstance stores the given Context in a static field that every later call
 * uses, so it must run before any other method, and the latest Context passed is the one used.
 */
package privaza.android.baselib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefStore {

    private static PrefStore instance = new PrefStore();
    private static Context context = null;

    private PrefStore() {
    }

    public static PrefStore getInstance(Context c) {
        // Each call overwrites the shared Context, so every holder of the instance works with the
        // most recent caller's Context.
        context = c;
        return instance;
    }

    public void putString(String file, String key, String value) {
        // A null or empty file or key makes the write do nothing; apply() saves asynchronously.
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = context
                .getSharedPreferences(file, Context.MODE_PRIVATE).edit();

        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String file, String key, boolean value) {
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = context
                .getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getString(String file, String key, String defaultValue) {
        // Unlike getBoolean, a null or empty file or key returns "" here, not defaultValue.
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) return "";
        String val = "";
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(key)) {
            val = preferences.getString(key, defaultValue);
        }
        return val;
    }

    public boolean getBoolean(String file, String key, boolean defaultValue) {
        // A null or empty file or key returns the caller's default without opening any file.
        if (TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) return defaultValue;

        boolean val = defaultValue;
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(key)) {
            val = preferences.getBoolean(key, defaultValue);
        }
        return val;
    }
}
