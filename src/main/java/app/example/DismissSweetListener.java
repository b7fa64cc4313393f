package app.example;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Confirm of the magic box error alert: closes it.
 */
final class DismissSweetListener implements SweetAlertDialog.OnSweetClickListener {
    DismissSweetListener(OfferWallFragment fragment) {
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
    }
}
