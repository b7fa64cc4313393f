/*
 * Inflates the home tab and wires one click handler per card. Most cards call a third-party SDK
 * with the signed-in user's id from AppUtils. The watch-video card stacks WatchVideoFragment over
 * the tab. The magic box card shows a progress dialog and posts a request through ApiRequest, with
 * this fragment passed in. The card's text is derived from magicBoxState on every resume.
 */
package app.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adscendmedia.sdk.AdscendOfferWall;
import com.app.money.bhai.earn.cash.R;
import com.cpalead.sdk.CpaleadLocker;
import com.nativex.monetization.NativeXSession;
import com.persona.sdk.PersonaOffers;
import com.superrewards.sdk.SuperRewardsWall;

/**
 * Home tab: the magic box (ApiRequest code 15), the watch-video screen and one entry per offer
 * wall. The same wall methods open the walls that a notification's "type" extra names.
 */
public final class OfferWallFragment extends Fragment {
    /** The balance reply's "kiip": 1 while the magic box can be opened. */
    public int magicBoxState;
    /**
     * Public so code outside the fragment can close it; it holds only the latest dialog opened by
     * openMagicBox.
     */
    public ProgressDialog progressDialog;
    /**
     * Null until onCreateView runs, so showMagicBoxState must not be called before the view
     * exists.
     */
    TextView magicBoxText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the view to the container itself.
        View view = inflater.inflate(R.layout.offerwall_fragment, container, false);
        magicBoxText = (TextView) view.findViewById(R.id.txt_magic_box);
        view.findViewById(R.id.card_magic_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMagicBox();
            }
        });
        view.findViewById(R.id.card_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new WatchVideoFragment();
                // add, not replace, keeps this tab's view under the new fragment, and the
                // back-stack entry lets Back remove it again.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        view.findViewById(R.id.card_offers_wall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wall SDK is configured again on every tap, so it uses the current user id
                // before the wall opens.
                initOfferSdks(getActivity());
                openOffersWall(getActivity());
            }
        });
        view.findViewById(R.id.card_adscend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdscendWall(getActivity());
            }
        });
        view.findViewById(R.id.card_persona).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPersona(getActivity());
                showPersonaOffers();
            }
        });
        view.findViewById(R.id.card_nativex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new NativeX session is created on every tap before the ad is requested for the
                // fixed placement name.
                createNativeXSession(getActivity());
                showNativeXAd(getActivity());
            }
        });
        view.findViewById(R.id.card_superrewards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuperRewards(getActivity());
            }
        });
        view.findViewById(R.id.card_cpalead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCpaleadLocker(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the card whenever the tab resumes, since magicBoxState may have changed while
        // it was hidden.
        showMagicBoxState();
    }

    /** The card reads magicBoxState; each balance reply that stores it calls this too. */
    public void showMagicBoxState() {
        // Only the value 1 shows the open text; 0 and any other value show the come-back text.
        magicBoxText.setText(magicBoxState == 1 ? "Open your magic box now!" : "Come back later for your next magic box");
    }

    /** Asks the server to credit the magic box; the reply closes progressDialog. */
    void openMagicBox() {
        // The four-argument show makes an indeterminate dialog that the user cannot cancel, so
        // only code holding progressDialog can close it.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
        RequestParams params = new RequestParams();
        params.put("user_id", AppUtils.getUserId(getActivity()));
        // The request takes this fragment and request code 15; the encoded endpoint part is passed
        // as it stands.
        new ApiRequest(15, this, false).postRequest(getActivity(), EncodedConstants.encodedPart15, params);
    }

    public void openAdscendWall(Activity activity) {
        AdscendOfferWall.openOfferWall(activity, "YOUR_PUB_ID", "YOUR_ADWALL_ID", AppUtils.getUserId(activity));
    }

    public void initPersona(Activity activity) {
        PersonaOffers.init(activity, "YOUR_APP_HASH", AppUtils.getUserId(activity));
    }

    public static void showPersonaOffers() {
        PersonaOffers.showOffers();
    }

    public void createNativeXSession(Activity activity) {
        NativeXSession.createSession(activity, "YOUR_APP_ID", AppUtils.getUserId(activity));
    }

    public void showNativeXAd(Activity activity) {
        NativeXSession.showAd(activity, "Main Menu Screen");
    }

    public void showSuperRewards(Activity activity) {
        SuperRewardsWall.show(activity, "YOUR_APP_HASH", AppUtils.getUserId(activity));
    }

    public void openCpaleadLocker(Activity activity) {
        CpaleadLocker.open(activity, "YOUR_LOCKER_ID", AppUtils.getUserId(activity));
    }

    /** The bundled offer-wall SDK, set up for the signed-in user. */
    public static void initOfferSdks(Activity activity) {
        // The credentials and user id are stored in the OfferWallConfig singleton before initSdks
        // is called.
        OfferWallConfig.getInstance().configInit("YOUR_APP_ID", "YOUR_SECRET_KEY", AppUtils.getUserId(activity));
        OfferSdk.getInstance().initSdks(activity);
    }

    public static void openOffersWall(Activity activity) {
        // Opens the wall with whatever initOfferSdks last set; the card's click handler runs that
        // first.
        OfferSdk.getInstance().openOfferWall(activity);
    }
}
