/*
 * Turns the reply to a withdraw request into a dialog on the fragment's activity. A status of "1"
 * shows a success message, and any other status shows the reply's msg value as an error. A body
 * that is not JSON, or that lacks status or msg, shows a generic error instead. onFailure has an
 * empty body.
 */
package app.example;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class WithdrawResponseHandler extends ResponseCallback {
    final WithdrawFragment withdrawFragment;

    WithdrawResponseHandler(WithdrawFragment fragment) {

        super();
        withdrawFragment = fragment;
    }

    @Override
    public final void onSuccess(byte[] response) {

        // The bytes are decoded with the platform default charset.
        String json = new String(response);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);

            // org.json getString turns a numeric status into text, so a number 1 matches as well
            // as the string "1".
            if (jsonObject.getString("status").equals("1")) {

                new SweetAlertDialog(withdrawFragment.getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Congratulation")
                        .setContentText("Transaction successfully completed! ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // msg is read with get, so a missing msg throws before this dialog is shown, and
                // the catch shows the generic error instead.
                new SweetAlertDialog(withdrawFragment.getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Payment")
                        .setContentText(String.valueOf(jsonObject.get("msg")))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Only parsing errors reach here; the dialog has no confirm listener, so it relies on
            // the library's default dismissal.
            new SweetAlertDialog(withdrawFragment.getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("Payment").setContentText("Something went wrong, please try again").show();
        }

    }

    @Override
    public final void onFailure() {

    }
}
