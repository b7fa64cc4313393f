/*
 * Shows a web page whose URL comes from the info_url string resource, with a banner ad and a back
 * image that pops the activity's fragment back stack. onViewCreated adds nothing beyond the
 * superclass call.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class InfoFragment extends Fragment {
    Context context;
    ImageView backButton;
    WebView webView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.info_fragment_layout, null);
        this.context = getActivity();
        this.webView = (WebView) inflate.findViewById(R.id.webview);
        // getString resolves the resource against the attached activity, so this must run while
        // the fragment is attached, as it is during onCreateView.
        this.webView.loadUrl(getString(R.string.info_url));
        this.backButton = (ImageView) inflate.findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // popBackStack removes the top back-stack transaction; if this fragment was not
                // added with addToBackStack, the tap does nothing.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((AdView) inflate.findViewById(R.id.adview_banner)).loadAd(new AdRequest.Builder().build());
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
