/*
 * Bundles the default shared preferences with one editor created up front; callers write through
 * that editor and must commit for changes to persist.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PreferenceHolder {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public PreferenceHolder(Context context) {
        super();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = this.sharedPreferences.edit();
    }

}
