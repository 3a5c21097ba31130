/*
 * Lists PostCategory items as rows from event_category_item, each showing the unescaped title and
 * the post count. getCount reports 0 and getItem returns null when the list is null. getView reads
 * the list directly. The title and count TextViews are looked up once, when a row is inflated, and
 * kept in a ViewHolder tag. Recycled rows reuse them.
 */
package com.tormetia.culturarocafort.adapters.posts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.PostCategory;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class PostCategoryAdapter extends ArrayAdapter<PostCategory> {

	/**
	 * This initializer is always overwritten in the constructor.
	 */
	private ArrayList<PostCategory> objects = new ArrayList<PostCategory>();

	public PostCategoryAdapter(Context context, int textViewResourceId,
			ArrayList<PostCategory> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they do not follow a category when the list changes.
		return i;
	}

	@Override
	public PostCategory getItem(int i) {
		return objects != null ? objects.get(i) : null;
	}

	private static class ViewHolder {
		TextView title;
		TextView count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// The category is taken from the list by position.
		PostCategory data = objects.get(position);

		ViewHolder holder = null;

		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.event_category_item, null);

			holder = new ViewHolder();

			// Both lookups happen only here. A recycled row gets them from its tag.
			holder.title = (TextView) row
					.findViewById(R.id.event_category_title);
			holder.count = (TextView) row
					.findViewById(R.id.event_category_count);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();

		}

		// Titles arrive HTML-escaped, and "&amp;" is shown as "&". A null entry leaves the
		// recycled row's earlier text in place.
		if (null != data) {

			// The count goes through String.valueOf, so 12 is shown as "12".
			final int count = data.getPostCount();

			// Title
			holder.title.setText(StringEscapeUtils.unescapeHtml4((data
					.getTitle())));

			// Count
			holder.count.setText(String.valueOf(count));

		}

		return row;
	}
}
