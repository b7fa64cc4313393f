/*
 * Shows a change-password form and posts it to a server. onCreateView finds the fields, makes this
 * fragment the click listener of both buttons and creates the progress dialog, so it must run
 * before any click. Save validates the three fields, compares the two new entries, then posts the
 * user id with the current and new password. The reply's status chooses between a success dialog
 * that returns to the previous screen and an error dialog with the server's message. Cancel pops
 * the back stack.
 */
package app.example;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public final class EditPasswordFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private EditText currentPasswordField, newPasswordField, retypePasswordField;
    private Button cancelButton, saveButton;

    ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_save_profile) {
            // Only the first empty field, in the order current, new, retype, gets an error per
            // click. Trimming makes whitespace-only input count as empty.
            boolean formValid = false;
            if (currentPasswordField.getText().toString().trim().length() == 0) {
                currentPasswordField.setError("Please Enter Your Current Password");
            } else if (newPasswordField.getText().toString().trim().length() == 0) {
                newPasswordField.setError("Please Enter Your New Password");
            } else if (retypePasswordField.getText().toString().trim().length() == 0) {
                retypePasswordField.setError("Please Re-Type Your New Password");
            } else {
                formValid = true;
            }
            if (formValid) {
                // Both sides are compared after trimming, and the trimmed values are the ones
                // sent, so "abc " and "abc" count as equal.
                if (newPasswordField.getText().toString().trim().equals(retypePasswordField.getText().toString().trim())) {
                    String currentPassword = currentPasswordField.getText().toString().trim();
                    String newPassword = newPasswordField.getText().toString().trim();
                    // The dialog is shown before the request and dismissed both in onSuccess and
                    // in onFinish.
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();

                    String url = "";
                    try {
                        // The endpoint comes from AppUtils.decryptDes, given the package name and
                        // the bytes of EncodedConstants.encodedPart9 read as UTF-8. Every Java
                        // platform must support UTF-8, so this catch is not expected to run.
                        String encodedString = new String(EncodedConstants.encodedPart9, "UTF-8");
                        url = AppUtils.decryptDes(getActivity().getPackageName(), encodedString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    AsyncHttpPost httpPoster = new AsyncHttpPost();
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("user_id", AppUtils.getUserId(getActivity()));
                    requestParams.put("current_password", currentPassword);
                    requestParams.put("new_password", newPassword);

                    httpPoster.post(url, requestParams, new ResponseCallback() {
                        @Override
                        public void onSuccess(byte[] response) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            try {
                                // The body is decoded with the platform default charset and parsed
                                // as a JSON object whose "status" and "msg" keys drive the dialogs
                                // below.
                                String apiResponse = new String(response);
                                JSONObject jsonObject = new JSONObject(apiResponse);
                                // Only the status "1" counts as success. Any other value shows the
                                // error dialog carrying the server's msg.
                                if (jsonObject.getString("status").equals("1")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog.setTitleText("Congratulation!!")
                                            .setContentText(jsonObject.getString("msg"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                    // Confirming leaves the form by popping this
                                                    // fragment off the back stack.
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                } else {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    SweetAlertDialog sweetAlertDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                    sweetAlertDialog1.setTitleText("Something wrong!!")
                                            .setContentText(jsonObject.getString("msg"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFinish() {
                            // This is a second dismissal point that does not depend on onSuccess
                            // having run. Calling dismiss on a dialog that is no longer showing
                            // has no effect.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });
                } else {
                    // Reached only when all three fields are non-empty but the new and retyped
                    // passwords differ.
                    Toast.makeText(context, "new password and re-type password doesn't match", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Checked separately from save. A view has one id, so at most one of the two branches runs
        // per click.
        if (v.getId() == R.id.txt_cancle) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout_* attributes are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_edit_password, null);
        // Stored for the mismatch Toast in onClick.
        context = getActivity();

        currentPasswordField = (EditText) rootView.findViewById(R.id.edt_current_password);
        newPasswordField = (EditText) rootView.findViewById(R.id.edt_new_password);
        retypePasswordField = (EditText) rootView.findViewById(R.id.edt_retype_password);

        cancelButton = (Button) rootView.findViewById(R.id.txt_cancle);
        saveButton = (Button) rootView.findViewById(R.id.txt_save_profile);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Created once here, so every save attempt reuses the same dialog.
        progressDialog = new ProgressDialog(getActivity());
        return rootView;
    }
}
