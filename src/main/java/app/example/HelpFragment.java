/*
 * Shows a help screen: it inflates a layout, sets the title to "Help & FAQ" and loads an HTML page
 * bundled in the app's assets into a WebView. The back image pops the activity's fragment back
 * stack, so it only leaves this screen when the fragment was added with addToBackStack.
 */
package app.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

public final class HelpFragment extends Fragment {
    ImageView backButton;
    TextView titleText;
    WebView webView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.how_it_work_layout, null);
        this.titleText = (TextView) view.findViewById(R.id.hw_it_wrk_titel);
        this.backButton = (ImageView) view.findViewById(R.id.img_back_btn);
        this.titleText.setText("Help & FAQ");
        this.webView = (WebView) view.findViewById(R.id.webView_how_it_work);
        this.webView.loadUrl("file:///android_asset/other_problems.html");
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
