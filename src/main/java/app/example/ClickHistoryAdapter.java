/*
 * Binds Transaction items to list rows with striped backgrounds, a formatted date, the amount
 * followed by currencyName, and a status text. Each row also has a missing button that opens
 * MissingActivity with the row's offer data. The button is hidden for survey walls and otherwise
 * shown only while isWithinMissingWindow holds. currencyName should be set before rows are drawn,
 * because it fills both the amount and the button label.
 */
package app.example;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;
import com.offertoro.sdk.ui.activity.MissingActivity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class ClickHistoryAdapter extends FilterableListAdapter<Transaction> {

	public String currencyName = "";
	/**
	 * Shows up to two decimals and drops trailing zeros: 3.5 prints "3.5" and 2.0 prints "2".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#.##");
	private WallType offerType;

	public ClickHistoryAdapter(Context context, WallType offerType) {
		super(context);
		this.offerType = offerType;
	}

	// A "clicked" entry can be reported as missing between 30 minutes and 14 days after the click.
	private static boolean isWithinMissingWindow(String status, Date clickDate) {
		try {
			// Only the exact status "clicked" qualifies. A null status or a null date throws here
			// and ends in the catch, which gives false.
			if (status.equals("clicked")) {
				Date now = new Date();
				long diff = now.getTime() - clickDate.getTime();
				long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
				// 20160 minutes is 14 days; a click 45 minutes old gives true, and one 10 minutes
				// old gives false.
				if (diffMinutes < 30 || diffMinutes > 20160) return false;
				else return true;
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Transaction click = getItem(position);

		final ClickViewHolder viewHolder;
		// A recycled row brings its holder in the tag, so the views are looked up only once per
		// row.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.ot_item_click, parent, false);
			viewHolder = new ClickViewHolder();
			viewHolder.rootView = (ViewGroup) convertView.findViewById(R.id.root);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			viewHolder.offerName = (TextView) convertView.findViewById(R.id.offer_name);
			viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.clickStatus = (TextView) convertView.findViewById(R.id.click_status);
			viewHolder.missingButton = (TextView) convertView.findViewById(R.id.missing_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClickViewHolder) convertView.getTag();
		}

		int parentBackground;
		// Even positions get the first color and odd positions the second, so neighboring rows
		// alternate.
		if (position % 2 == 0) {
			parentBackground = ActivityUtils.getColor(context, R.color.ot_list_item_first);
		} else {
			parentBackground = ActivityUtils.getColor(context, R.color.ot_list_item_second);
		}
		viewHolder.rootView.setBackgroundColor(parentBackground);

		String offerName = click.offerName;
		viewHolder.offerName.setText(TextUtils.isEmpty(offerName) ? "" : Html.fromHtml(offerName));

		String status = click.status;
		viewHolder.clickStatus.setText(TextUtils.isEmpty(status) ? "" : Html.fromHtml(status));

		final Date date = click.date;
		viewHolder.missingButton.setText(Html.fromHtml(context.getString(R.string.ot_missing_currency, currencyName)));
		// Visibility is set on every bind, because a recycled row may still carry the state of
		// another item.
		if (offerType == WallType.SURVEYS) {
			viewHolder.missingButton.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.missingButton.setVisibility(isWithinMissingWindow(status, date) ? View.VISIBLE : View.INVISIBLE);
		}

		String formatedDate = DateFormatter.format(date);
		viewHolder.timestamp.setText(TextUtils.isEmpty(formatedDate) ? "" : formatedDate);
		String formatedAmount = amountFormat.format(click.amount) + " " + currencyName;
		viewHolder.amountView.setText(formatedAmount);

		// Built on each bind, so the button of a recycled row opens the report for the row's
		// current transaction.
		View.OnClickListener onBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MissingActivity.start(context, currencyName, click.offerId, click.offerName, click.secToken);
			}
		};

		viewHolder.missingButton.setOnClickListener(onBtnClickListener);

		return convertView;
	}

	static final class ClickViewHolder {
		ViewGroup rootView;
		TextView timestamp;
		TextView offerName;
		TextView clickStatus;
		TextView amountView;
		TextView missingButton;
	}
}
