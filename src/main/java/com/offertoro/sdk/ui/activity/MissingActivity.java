/*
 * Lets the user report a missing offer for one click. start packs the offer's details into extras,
 * and onCreate shows the title and wires the attach and send buttons. Picked images are kept
 * twice: as thumbnails in the images layout and as URI strings in imagePaths, and every add or
 * remove touches both. send takes a copy of the form into OfferDetails and runs MissingOfferTask.
 * The listener shows error text and turns the send button back on.
 */
package com.offertoro.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.example.ApiException;
import app.example.AttachedImageView;
import app.example.MissingOfferReport;
import app.example.OfferDetails;
import app.example.OfferWallConfig;

/**
 * The missing-offer form for one click: e-mail, description and photos (tap a photo to remove
 * it), sent with MissingOfferReport; the server's answer is shown under the form.
 */
public class MissingActivity extends Activity implements AttachedImageView.OnImageClickListener {
    /**
     * Request code that matches the picker result in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * URI strings of the attached images, in the same order as the thumbnails in images.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private LinearLayout images;
    private TextView message;

    public static void start(Context context, String currencyName, long offerId, String offerName, String secToken) {
        Intent intent = new Intent(context, MissingActivity.class).putExtra("currency_name", currencyName)
                .putExtra("offer_id", offerId).putExtra("offer_name", offerName).putExtra("sec_token", secToken);
        // A context that is not an Activity has no task to start into, so NEW_TASK is needed or
        // startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_missing);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.ot_missing_title)).setText(getString(R.string.ot_missing_title,
                intent.getStringExtra("offer_name"), intent.getStringExtra("currency_name")));
        images = (LinearLayout) findViewById(R.id.ot_missing_images);
        message = (TextView) findViewById(R.id.ot_message);
        findViewById(R.id.ot_missing_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        findViewById(R.id.ot_missing_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the offer id extra is missing, 0 is sent.
                send(intent.getLongExtra("offer_id", 0), intent.getStringExtra("sec_token"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI adds nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The content URI string serves as the list entry, the view's key and the image loader
            // source all at once.
            String path = data.getData().toString();
            AttachedImageView view = new AttachedImageView(this, path, this);
            images.addView(view);
            imagePaths.add(path);
            ImageLoader.getInstance().displayImage(path, view.getImageView());
        }
    }

    @Override
    public void onImageClick(AttachedImageView view) {
        images.removeView(view);
        // remove(Object) drops only the first equal string, so if the same image was picked twice
        // and one copy is tapped, the list and the views still have one entry each.
        imagePaths.remove(view.getPicturePath());
    }

    private void send(long offerId, String secToken) {
        OfferWallConfig config = OfferWallConfig.getInstance();
        String email = ((EditText) findViewById(R.id.ot_missing_email)).getText().toString().trim();
        String description = ((EditText) findViewById(R.id.ot_missing_description)).getText().toString().trim();
        // The list is copied, so images removed while the task runs do not change what is sent.
        OfferDetails details = new OfferDetails(email, description, secToken, null, offerId, config.userId,
                new ArrayList<>(imagePaths));
        details.appId = config.appId;
        // The button is disabled to stop a second send; only the two error callbacks turn it back
        // on.
        findViewById(R.id.ot_missing_send).setEnabled(false);
        message.setText(R.string.ot_loading);
        new MissingOfferReport().new MissingOfferTask(new MissingOfferReport.MissingOfferListener() {
            @Override
            public void onErrorMessage(String text) {
                findViewById(R.id.ot_missing_send).setEnabled(true);
                message.setText(text);
            }

            @Override
            public void onError(ApiException e) {
                findViewById(R.id.ot_missing_send).setEnabled(true);
                message.setText(e.getMessage());
            }
        }).execute(details);
    }
}
