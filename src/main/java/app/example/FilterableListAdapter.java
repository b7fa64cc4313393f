/*
 * Base adapter that keeps the displayed list in items and, once a filter has run, the full list in
 * originalItems. Before any filtering, replaceAll, clear and sort act on items. After a filter has
 * run, they act on originalItems, and the display changes only when the filter runs again. The
 * filter copies the lists under lock off the UI thread, and publishResults swaps the result in as
 * items.
 */
package app.example;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {
	private ArrayList<T> originalItems;
	private List<T> items;
	/**
	 * Checked before each notification; notifyDataSetChanged sets it back to true.
	 */
	private boolean notifyOnChange = true;
	private FilterableListAdapter<T>.ItemFilter filter;
	/**
	 * Guards the lists between the filter's worker thread and callers on the UI thread.
	 */
	protected final Object lock = new Object();
	protected Context context;

	protected FilterableListAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * clear notifies once, then adding the new items notifies again. Null input leaves the list
	 * empty with only the first notification.
	 */
	public final void replaceAll(List<T> newItems) {
		clear();
		if (newItems != null) {
			synchronized (lock) {
				if (originalItems != null) {
					originalItems.addAll(newItems);
				} else {
					items.addAll(newItems);
				}
			}
			if (notifyOnChange) notifyDataSetChanged();
		}
	}

	public final void clear() {
		synchronized (lock) {
			if (originalItems != null) {
				originalItems.clear();
			} else {
				items.clear();
			}
		}
		if (notifyOnChange) notifyDataSetChanged();
	}

	/**
	 * Once a filter has run, the new order shows only after the filter runs again.
	 */
	public final void sort(Comparator<? super T> comparator) {
		synchronized (lock) {
			if (originalItems != null) {
				Collections.sort(originalItems, comparator);
			} else {
				Collections.sort(items, comparator);
			}
		}
		if (notifyOnChange) notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) filter = new ItemFilter();
		return filter;
	}

	/**
	 * <p>
	 *     An array filter constrains the content of the array adapter with
	 *     a prefix. Each item that neither starts with the supplied prefix
	 *     nor has a word starting with it is removed from the list.
	 * 	</p>
	 */
	final class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<T>(items);
				}
			}

			// A null or empty prefix restores a copy of the whole list.
			if ((prefix == null) || (prefix.length() == 0)) {
				ArrayList<T> list;
				synchronized (lock) {
					list = new ArrayList<T>(originalItems);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<T> values;
				synchronized (lock) {
					values = new ArrayList<T>(originalItems);
				}

				final ArrayList<T> newValues = new ArrayList<T>();

				for (T anOriginalValue : values) {
					// Items are matched by their lowercased toString. For example, the prefix "ca"
					// matches "Cash Bonus" on the whole text and "Free Cash" through its second
					// word.
					String valueText = anOriginalValue.toString().toLowerCase();
					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(anOriginalValue);
					} else {
						String[] words = valueText.split(" ");
						for (String word : words) {
							if (word.startsWith(prefixString)) {
								newValues.add(anOriginalValue);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//noinspection unchecked
			items = (List<T>) results.values;
			// An empty result invalidates the data instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
