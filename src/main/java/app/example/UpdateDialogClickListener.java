/*
 * Positive-button handler for the update dialog: it keeps the context, source and URL given when
 * the dialog was built, and any click passes them to UpdateUtils.openUpdateUrl.
 */
package app.example;

import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final UpdateSource source;
    final URL url;
    
    UpdateDialogClickListener(Context  context, UpdateSource source, URL url) {
        this.context = context;
        this.source = source;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface div, int v) {
        UpdateUtils.openUpdateUrl(this.context, this.source, this.url);
    }

}
