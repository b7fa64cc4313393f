/*
 * No-op dialog click handler; AlertDialog dismisses itself after the click.
 */
package app.example;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface di, int i) {
    }

}
