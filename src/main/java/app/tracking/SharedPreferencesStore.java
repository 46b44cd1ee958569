/*
 * Implements PreferenceStore on an app-private SharedPreferences file with the same name
 * EventCacheManager opens, so both see the same keys. Reads return the caller's default instead of
 * throwing when a key holds a value of another type. Writes are applied asynchronously with apply.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesStore implements PreferenceStore {

    private final SharedPreferences preferences;

    public SharedPreferencesStore(Context context) {
        this.preferences = context.getSharedPreferences("tenjinInstallPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            Log.e("Tenjin", "Tried to retrieve value from shared prefs but got " + e.getLocalizedMessage());
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            Log.e("Tenjin", "Tried to retrieve value from shared prefs but got " + e.getLocalizedMessage());
            return defaultValue;
        }
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no result.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
