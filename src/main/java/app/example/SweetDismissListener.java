package app.example;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Confirm of "Profile Updated": closes the alert and the profile screen.
 */
final class SweetDismissListener implements SweetAlertDialog.OnSweetClickListener {
    final ProfileFragment fragment;

    SweetDismissListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        if (fragment.getActivity() != null) fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
