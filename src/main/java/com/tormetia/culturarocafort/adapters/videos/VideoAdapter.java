/*
 * Shows Video items in video_item rows, each with the HTML-unescaped title, the published date and
 * a thumbnail. The date is formatted by DateUtils.convertToNotificationDate. Views are found once
 * per inflated row and kept in a ViewHolder tag for reuse. A null list gives getCount 0 and
 * getItem null. getView reads the list by position. A row is filled only when its video is
 * non-null.
 */
package com.tormetia.culturarocafort.adapters.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class VideoAdapter extends ArrayAdapter<Video> {

	/**
	 * The constructor always replaces this empty list.
	 */
	private ArrayList<Video> objects = new ArrayList<Video>();

	public VideoAdapter(Context context, int textViewResourceId,
			ArrayList<Video> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when items move.
		return i;
	}

	@Override
	public Video getItem(int i) {
		return objects != null ? objects.get(i) : null;
	}

	private static class ViewHolder {
		TextView title;
		TextView date;
		ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// The video comes straight from the list by position.
		Video video = objects.get(position);

		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.video_item, null);

			holder = new ViewHolder();

			holder.title = (TextView) row.findViewById(R.id.video_title);
			holder.date = (TextView) row.findViewById(R.id.video_date);

			// This lookup is cached in the holder, so recycled rows reuse the same ImageView.
			holder.image = (ImageView) row.findViewById(R.id.video_image);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if (null != video) {

			// Title
			holder.title.setText(StringEscapeUtils.unescapeHtml4((video
					.getTitle())));

			// Date
			holder.date.setText(DateUtils.convertToNotificationDate(video
					.getPublished()));

			// Thumbnail
			if (null != video.getThumbnail()
					&& video.getThumbnail().length() > 0) {

				// There is no resize call here, unlike the post and photo adapters. The thumbnail
				// loads at its own size, with the launcher icon as placeholder and error image.
				Picasso.with(getContext()).load(video.getThumbnail())
						.placeholder(R.drawable.ic_launcher) // optional
						.error(R.drawable.ic_launcher).into(holder.image);

			} else {
				// A recycled row drops the earlier video's image and its pending download.
				Picasso.with(getContext()).cancelRequest(holder.image);
				// Without this a recycled row would keep the earlier video's image.
				holder.image.setImageDrawable(null);
			}
		}

		return row;
	}
}
