package app.example;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Confirm of the profile error alert: closes it and leaves the form for another try.
 */
final class ProfileErrorListener implements SweetAlertDialog.OnSweetClickListener {
    ProfileErrorListener(ProfileFragment fragment) {
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
    }
}
