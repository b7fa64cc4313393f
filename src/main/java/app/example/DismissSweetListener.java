package app.example;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Confirm of the magic box error alert: closes it.
 */
final class DismissSweetListener implements SweetAlertDialog.OnSweetClickListener {
    final OfferWallFragment fragment;

    DismissSweetListener(OfferWallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
    }
}
