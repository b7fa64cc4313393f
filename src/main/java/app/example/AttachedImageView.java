/*
 * A view that inflates an image layout into itself and keeps the picture path it was built with.
 * Any click on the whole view passes the view itself to an optional listener, which can then read
 * the path and the image back.
 */
package app.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.money.bhai.earn.cash.R;

public final class AttachedImageView extends RelativeLayout implements View.OnClickListener {
	private String picturePath;
	private ImageView imageView;
	private OnImageClickListener listener;

	public interface OnImageClickListener {
		void onImageClick(AttachedImageView view);
	}

	public AttachedImageView(Context context, String picturePath, OnImageClickListener listener) {
		super(context);
		this.picturePath = picturePath;
		this.listener = listener;

		// The layout is attached to this view, so findViewById below can reach the image.
		LayoutInflater.from(context).inflate(R.layout.ot_view_attached_image, this, true);
		this.imageView = (ImageView) findViewById(R.id.image);

		setOnClickListener(this);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public String getPicturePath() {
		return picturePath;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) listener.onImageClick(this);
	}
}
