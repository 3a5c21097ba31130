/*
 * Binds Post items to post_item rows showing the title, date and a 150×150 thumbnail. A
 * ViewHolder, created at inflation and kept in the row tag, keeps the row's views so recycled rows
 * skip the lookups. For a non-null post the title is HTML-unescaped and used as the title text.
 * The same value labels the row, the title view and the image for accessibility. The date is
 * formatted with DateUtils.convertToEventDate. getCount gives 0 for a null list.
 */
package com.tormetia.culturarocafort.adapters.posts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class PostsAdapter extends ArrayAdapter<Post> {

	/**
	 * The empty list is always replaced by the constructor's argument.
	 */
	private ArrayList<Post> objects = new ArrayList<Post>();

	public PostsAdapter(Context context, int textViewResourceId,
			ArrayList<Post> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, not an id of the post.
		return i;
	}

	@Override
	public Post getItem(int i) {
		return objects != null ? objects.get(i) : null;
	}

	private static class ViewHolder {
		TextView title;
		TextView date;
		ImageView image;
		public RelativeLayout layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// The post is read from the list by position.
		Post post = objects.get(position);

		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.post_item, null);

			holder = new ViewHolder();

			holder.title = (TextView) row.findViewById(R.id.blog_title);
			holder.date = (TextView) row.findViewById(R.id.blog_date);

			// The image and wrapper are found once here and reused from the tag on recycled rows.
			holder.image = (ImageView) row.findViewById(R.id.blog_image);
			holder.layout = (RelativeLayout) row
					.findViewById(R.id.post_item_wrapper);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if (null != post) {

			// The row carries the same label as its title, so the whole item is announced by its
			// title.
			row.setContentDescription(StringEscapeUtils
					.unescapeHtml4((post.getTitle())));

			// Title
			holder.title.setText(StringEscapeUtils.unescapeHtml4((post
					.getTitle())));
			// The text and the accessibility label both use the unescaped title, so a screen
			// reader reads "&" rather than "&amp;".
			holder.title.setContentDescription(StringEscapeUtils
					.unescapeHtml4((post.getTitle())));

			// Date
			holder.date.setText(DateUtils.convertToEventDate(post.getDate()));

			// Thumbnail
			// A null or empty URL loads nothing and leaves no image, even in a recycled row.
			if (null != post.getThumbnail() && post.getThumbnail().length() > 0) {
				// The image is resized to 150×150, with the launcher icon as placeholder and as
				// error image.
				Picasso.with(getContext()).load(post.getThumbnail())
						.placeholder(R.drawable.ic_launcher) // optional
						.resize(150, 150).error(R.drawable.ic_launcher)
						.into(holder.image);
			} else {
				// Cancelling first keeps a slow earlier load from filling this row after it is
				// cleared.
				Picasso.with(getContext()).cancelRequest(holder.image);
				holder.image.setImageDrawable(null);
			}
			// This is set in both branches, so a row without a thumbnail still has a labeled image
			// view.
			holder.image.setContentDescription(StringEscapeUtils
					.unescapeHtml4((post.getTitle())));

		}

		return row;
	}
}
