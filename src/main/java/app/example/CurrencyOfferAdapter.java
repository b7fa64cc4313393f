/*
 * Binds Offer items to rows that show the name, the endDate text, the amount formatted with
 * "#.##", currencyName, and a rounded icon loaded from the URL in offer.currency. A click anywhere
 * on a row hands that row's Offer to the listener given at construction. Filtering and the item
 * list come from FilterableListAdapter.
 */
package app.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.DecimalFormat;

public final class CurrencyOfferAdapter extends FilterableListAdapter<Offer> implements Filterable {
	private OnOfferClickListener listener;
	public String currencyName;
	private DecimalFormat amountFormat;
	private DisplayImageOptions imageOptions;
	/**
	 * Holds the same context the base class receives; it is used here for inflation.
	 */
	private Context context;

	public CurrencyOfferAdapter(Context context, OnOfferClickListener listener) {
		super(context);
		this.listener = listener;
		currencyName = "";
		amountFormat = new DecimalFormat("#.##");
		this.context = context;

		// Icons are cached in memory and on disk, and the view is reset before each load so a
		// recycled row does not show the previous icon while the new one arrives.
		// RoundedBitmapDisplayer takes the corner radius, 200 pixels, then the margin from the
		// dimension resource.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE)
				.displayer(new RoundedBitmapDisplayer(200, (int) context.getResources().getDimension(R.dimen.ot_img_rounded_in_pixels)))
				.build();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Offer offer = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.ot_item_offer, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.amountView = (TextView) convertView.findViewById(R.id.amount);
			holder.currencyNameView = (TextView) convertView.findViewById(R.id.currency_name);
			ImageView imageIconView = (ImageView) convertView.findViewById(R.id.image);
			holder.imageTarget = new ImageViewAware(imageIconView, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = offer.name;
		holder.name.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));

		// The description field shows offer.endDate, rendered as HTML when present.
		String desc = offer.endDate;
		holder.description.setText(TextUtils.isEmpty(desc) ? "" : Html.fromHtml(desc));

		// Shows, for example, 12.5 for 12.50 and 7 for 7.0.
		holder.amountView.setText(amountFormat.format(offer.amount));

		holder.currencyNameView.setText(TextUtils.isEmpty(currencyName) ? "" : currencyName);

		// Rebound on each bind, so a recycled row reports its current offer.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onOfferClick(offer);
			}
		});

		// offer.currency is used as the image URL, so "a b.png " becomes "a%20b.png". A null value
		// throws on trim, and the loader then gets a null URL.
		String imgUrl = null;
		try {
			imgUrl = offer.currency.trim();
			imgUrl = imgUrl.replaceAll(" ", "%20");
		} catch (Exception ex) {
			imgUrl = null;
			ex.printStackTrace();
		}

		ImageLoader.getInstance().displayImage(imgUrl, holder.imageTarget, imageOptions);

		return convertView;
	}

	public interface OnOfferClickListener {
		void onOfferClick(Offer offer);
	}

	/**
	 * Only defers to the base, which also sets notifyOnChange back to true.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView name;
		TextView description;
		TextView amountView;
		TextView currencyNameView;
		ImageAware imageTarget;
	}
}
