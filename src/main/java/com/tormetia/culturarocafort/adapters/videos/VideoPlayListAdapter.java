/*
 * Shows VideoPlayList items in video_playlist_item rows. Each row shows the title, the date, the
 * description, the video count and a thumbnail. Only the title is HTML-unescaped; the description
 * is set as it is. The date uses DateUtils.convertToNotificationDate. The count comes from
 * getVideoCount(getContext()) with " vídeos" appended, so 7 is shown as "7 vídeos". Five views per
 * row are found once at inflation and reused through a ViewHolder tag. getCount gives 0 for a null
 * list.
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
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.tormetia.culturarocafort.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class VideoPlayListAdapter extends ArrayAdapter<VideoPlayList> {

	/**
	 * The constructor's argument always replaces this initial list.
	 */
	private ArrayList<VideoPlayList> objects = new ArrayList<VideoPlayList>();

	public VideoPlayListAdapter(Context context, int textViewResourceId,
			ArrayList<VideoPlayList> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they do not track a playlist.
		return i;
	}

	@Override
	public VideoPlayList getItem(int i) {
		return objects != null ? objects.get(i) : null;
	}

	private static class ViewHolder {
		TextView title;
		TextView date;
		ImageView image;
		TextView description;
		TextView count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// The playlist is read by position straight from the list.
		VideoPlayList playList = objects.get(position);

		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.video_playlist_item, null);

			holder = new ViewHolder();

			// All five lookups run only for a new row. Recycled rows take them from the tag.
			holder.title = (TextView) row.findViewById(R.id.playlist_title);
			holder.description = (TextView) row
					.findViewById(R.id.playlist_description);
			holder.count = (TextView) row
					.findViewById(R.id.playlist_videos_count);

			holder.date = (TextView) row.findViewById(R.id.playlist_date);

			holder.image = (ImageView) row.findViewById(R.id.playlist_image);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if (null != playList) {

			// Title
			holder.title.setText(StringEscapeUtils.unescapeHtml4((playList
					.getTitle())));

			// Date
			holder.date.setText(DateUtils
					.convertToNotificationDate(playList.getPublished()));

			// Description
			holder.description.setText(playList.getDescription());

			// Count
			holder.count.setText(String.valueOf(playList
					.getVideoCount(getContext())) + " v\u00eddeos");

			// Thumbnail
			if (null != playList.getThumbnail()
					&& playList.getThumbnail().length() > 0) {
				// A null or empty URL loads nothing and leaves no image, even in a recycled row.
				// The image is loaded without resizing.
				Picasso.with(getContext()).load(playList.getThumbnail())
						.placeholder(R.drawable.ic_launcher) // optional
						.error(R.drawable.ic_launcher)
						// will be displayed if an error occurs
						.into(holder.image);
			} else {
				// Clearing and cancelling together keep an earlier playlist's thumbnail from
				// showing in this row.
				Picasso.with(getContext()).cancelRequest(holder.image);
				holder.image.setImageDrawable(null);
			}
		}
		return row;
	}
}
