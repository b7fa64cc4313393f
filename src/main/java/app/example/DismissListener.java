/*
 * Another no-op click handler; the dialog closes on its own.
 */
package app.example;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface di, int i) {

    }

}
