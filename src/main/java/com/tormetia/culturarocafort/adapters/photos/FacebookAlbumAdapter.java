/*
 * Binds album rows showing the name with HTML entities decoded, a localised photo count and a
 * cover thumbnail. The album's cover holds a photo id, so each bind looks that photo up in the
 * local photo database and loads its thumbnail through Picasso. When the thumbnail is empty, the
 * launcher icon is shown instead. Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.tormetia.culturarocafort.adapters.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shows each album with its cover, name and photo count. The cover is the id of one of the
 * album's photos, whose thumbnail is read from the database.
 */
public class FacebookAlbumAdapter extends ArrayAdapter<FacebookAlbum> {

	public FacebookAlbumAdapter(Context context, int textViewResourceId,
			ArrayList<FacebookAlbum> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Child views of one row, stored as the row's tag so that a recycled row skips the
	 * findViewById calls.
	 */
	private static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		FacebookAlbum album = getItem(position);
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.album_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) row.findViewById(R.id.album_cover);
			holder.name = (TextView) row.findViewById(R.id.album_name);
			holder.count = (TextView) row.findViewById(R.id.album_count);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.name.setText(StringEscapeUtils.unescapeHtml4(album.getName()));
		// The count is passed twice: once to pick the plural form and once as the format argument,
		// so 1 gives the singular text and 12 the plural text with 12 in it.
		holder.count.setText(getContext().getResources().getQuantityString(
				R.plurals.album_photo_count, album.getCount(), album.getCount()));

		// Each bind runs one database lookup on the calling thread.
		String cover = FacebookPhotosDatabaseHandler.getInstance(getContext().getApplicationContext())
				.getPhoto(album.getCover()).getThumb();
		if (cover != null && cover.length() > 0) {
			// The thumbnail is decoded at 150 by 150 pixels for the small cover.
			Picasso.with(getContext()).load(cover)
					.placeholder(R.drawable.ic_launcher).resize(150, 150)
					.error(R.drawable.ic_launcher).into(holder.cover);
		} else {
			// A recycled row may still have a load running for another album; cancelling it stops
			// that image from later replacing the icon set here.
			Picasso.with(getContext()).cancelRequest(holder.cover);
			holder.cover.setImageResource(R.drawable.ic_launcher);
		}
		return row;
	}
}
