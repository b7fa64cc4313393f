/*
 * View counterpart of UpdateDialogClickListener: it holds a context, source and URL fixed at
 * construction and passes them to UpdateUtils.openUpdateUrl whenever the view is clicked.
 */
package app.example;

import android.content.Context;
import android.view.View;

import java.net.URL;

final class UpdateViewClickListener implements View.OnClickListener {
    final Context context;
    final UpdateSource source;
    final URL url;

    UpdateViewClickListener(Context context, UpdateSource source, URL url) {
        super();

        this.context = context;
        this.source = source;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        UpdateUtils.openUpdateUrl(this.context, this.source, this.url);
    }
}
