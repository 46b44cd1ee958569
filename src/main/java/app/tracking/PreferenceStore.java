/*
 * Declares the preference operations used here: typed reads with defaults, presence checks, string
 * writes and removal.
 */
package app.tracking;

public interface PreferenceStore {

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    boolean contains(String key);

    void putString(String key, String value);

    void remove(String key);
}
