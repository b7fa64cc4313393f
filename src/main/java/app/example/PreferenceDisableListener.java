/*
 * Dialog click handler that turns update prompts off: it commits prefAppUpdaterShow false to
 * default preferences, and UpdateTask.onPreExecute reads that flag to cancel unforced checks.
 */
package app.example;

import android.content.DialogInterface;

final class PreferenceDisableListener implements DialogInterface.OnClickListener {
    final PreferenceHolder holder;
    
    PreferenceDisableListener(PreferenceHolder prefs) {
        holder = prefs;
    }

    @Override
    public final void onClick(DialogInterface dif, int v) {
        var prefs = this.holder;
        prefs.editor.putBoolean("prefAppUpdaterShow", false);
        prefs.editor.commit();
    }

}
