/*
 * Shows the terms screen by reusing the how-it-works layout: it retitles the header, loads a
 * bundled HTML file into the WebView, and the back image pops the activity's fragment back stack.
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

public final class TermsFragment extends Fragment {
    WebView webView;
    ImageView backButton;
    TextView titleText;

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.how_it_work_layout, null);
        this.titleText = (TextView) inflate.findViewById(R.id.hw_it_wrk_titel);
        this.backButton = (ImageView) inflate.findViewById(R.id.img_back_btn);
        this.titleText.setText("Term & Condition");
        this.webView = (WebView) inflate.findViewById(R.id.webView_how_it_work);
        this.webView.loadUrl("file:///android_asset/terms.html");
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Popping the back stack removes this fragment only when it was added together
                // with a back stack entry.
                TermsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return inflate;
    }
}
