/*
 * Shows the stored profile in three fields, checks the name and email, and sends the profile to
 * the server. Save trims the input and rejects an empty name, or an address that fails the
 * platform email pattern, with a toast. Otherwise it keeps the values in the public fields and
 * posts user id, name, email and phone through ApiRequest. The back button pops the activity's
 * back stack. open pushes a fragment over the main frame container, so going back returns here.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.app.money.bhai.earn.cash.R;

/**
 * Profile screen opened from the drawer header: edits name, email and phone through ApiRequest
 * code 6, and opens the coin and withdraw histories.
 */
public final class ProfileFragment extends Fragment {
    /**
     * Bound in onCreateView and null before the view exists, so loadProfileFromPrefs must not run
     * earlier.
     */
    EditText nameEdit, emailEdit, phoneEdit;
    /** What was submitted; ApiRequest stores these once the server accepts them. */
    public String userName, userEmail, userPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        nameEdit = (EditText) view.findViewById(R.id.edt_profile_name);
        emailEdit = (EditText) view.findViewById(R.id.edt_profile_email);
        phoneEdit = (EditText) view.findViewById(R.id.edt_profile_phone);
        // Must come after the findViewById calls, because it writes into the three fields.
        loadProfileFromPrefs();
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.btn_save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                // Because of trim, a name of only spaces counts as empty.
                if (name.equals("")) {
                    Toast.makeText(getActivity(), "Enter Full Name ", Toast.LENGTH_SHORT).show();
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getActivity(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
                } else {
                    // Set only after both checks pass, so these hold the last input that was
                    // actually sent.
                    userName = name;
                    userEmail = email;
                    userPhone = phoneEdit.getText().toString().trim();
                    RequestParams params = new RequestParams();
                    params.put("user_id", AppUtils.getUserId(getActivity()));
                    params.put("name", userName);
                    params.put("email", userEmail);
                    params.put("phone_number", userPhone);
                    // The fragment itself is passed to ApiRequest so the reply can reach its
                    // fields.
                    new ApiRequest(6, ProfileFragment.this, true).postRequest(getActivity(), EncodedConstants.encodedPart6, params);
                }
            }
        });
        view.findViewById(R.id.btn_coin_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new CoinListFragment());
            }
        });
        view.findViewById(R.id.btn_withdraw_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new WithdrawHistoryFragment());
            }
        });
        return view;
    }

    void open(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment underneath. The class name is the tag, so
        // each history fragment of one class gets the same tag.
        ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
        // With this back stack entry, the system back button or iv_back's popBackStack removes the
        // added fragment and shows this one again.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void loadProfileFromPrefs() {
        // Missing keys give empty strings, so a user with nothing stored sees blank fields.
        SharedPreferences prefs = getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        nameEdit.setText(prefs.getString("Name", ""));
        emailEdit.setText(prefs.getString("Email", ""));
        phoneEdit.setText(prefs.getString("PhoneNumber", ""));
    }
}
