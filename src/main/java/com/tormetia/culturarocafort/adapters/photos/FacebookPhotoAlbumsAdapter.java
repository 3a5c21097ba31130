/*
 * Shows a list of FacebookPhoto items, one photo per row, with each image loaded by Picasso.
 * getCount and getItem read the list given to the constructor directly. getView either reuses a
 * recycled row and the ViewHolder stored in its tag, or inflates photo_item and caches its
 * ImageView in a new holder. It then starts a thumbnail load or clears the image.
 */
package com.tormetia.culturarocafort.adapters.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.FacebookPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FacebookPhotoAlbumsAdapter extends ArrayAdapter<FacebookPhoto> {
	/**
	 * The empty initial list is always replaced by the constructor's argument.
	 */
	private ArrayList<FacebookPhoto> objects = new ArrayList<FacebookPhoto>();
	private Context context;

	public FacebookPhotoAlbumsAdapter(Context context, int textViewResourceId,
			ArrayList<FacebookPhoto> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public FacebookPhoto getItem(int i) {
		return objects.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so an id names a slot in the list, not a photo. It changes when
		// items are inserted or removed.
		return i;
	}

	private static class ViewHolder {
		public ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The URL is read before the row is set up, so the new and recycled paths share one
		// decision.
		FacebookPhoto image = getItem(position);
		String thumbnail = image.getImage();

		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This runs only for a new row, so photo_item is inflated once per row the list keeps
			// alive.
			row = inflater.inflate(R.layout.photo_item, null);

			holder = new ViewHolder();

			holder.image = (ImageView) row.findViewById(R.id.photo_image);
			// The tag lets later calls on this recycled row get the ImageView without another
			// findViewById.
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A null or empty URL skips the load, and a recycled row drops the image it last showed.
		if (null != thumbnail && thumbnail.length() > 0) {
			// The image is shrunk to 150×150 and shows the launcher icon while it loads and again
			// if the load fails.
			Picasso.with(this.getContext()).load(thumbnail)
					.placeholder(R.drawable.ic_launcher).resize(150, 150)
					.error(R.drawable.ic_launcher) // will be displayed if
													// an error occurs
					.into(holder.image);
		} else {
			Picasso.with(this.getContext()).cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
		}
		return row;

	}

}
