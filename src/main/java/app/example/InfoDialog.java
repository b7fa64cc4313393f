/*
 * The private constructor keeps creation behind create. show builds a new AlertDialog on every
 * call. The listener hears only about dismissal, never about the dialog opening.
 */
package app.example;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.money.bhai.earn.cash.R;

/** Says what the banner's ad is; closing it shows the info icon again. */
public final class InfoDialog {

    private final Context context;
    private final InfoIconView.Listener listener;
    /** Whether the banner starts with its info icon showing. */
    boolean isIconVisible = true;

    private InfoDialog(Context context, InfoIconView.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    static InfoDialog create(Context context, InfoIconView.Listener listener) {
        return new InfoDialog(context, listener);
    }

    void show() {
        // A new dialog per call; the null click listener on OK still closes the dialog when
        // tapped.
        new AlertDialog.Builder(context)
                .setTitle(R.string.ad_info_title)
                .setMessage(R.string.ad_info_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, by the OK button or otherwise, ends here and tells the
                        // listener visible = true; the icon view itself is not touched here.
                        listener.onVisibilityChanged(true);
                    }
                })
                .show();
    }
}
