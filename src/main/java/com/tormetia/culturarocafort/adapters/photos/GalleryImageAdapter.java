/*
 * Supplies image views for a Gallery, one per FacebookPhoto, each 150×150 and filled by Picasso.
 * The first call for a slot inflates post_item but returns a separate ImageView. The holder is
 * tagged on both views. On later calls the convertView is that ImageView, so its tag leads back to
 * itself. Each call then loads the current photo's URL into it. getItem returns null when the list
 * is null.
 */
package com.tormetia.culturarocafort.adapters.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.FacebookPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryImageAdapter extends ArrayAdapter<FacebookPhoto> {

	private ArrayList<FacebookPhoto> objects;
	private Context context;

	public GalleryImageAdapter(Context context, int textViewResourceId,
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
	public long getItemId(int i) {
		return i;
	}

	@Override
	public FacebookPhoto getItem(int i) {
		// A null list gives a null item, which getView checks only on its inflation branch.
		return objects != null ? objects.get(i) : null;
	}

	private static class ViewHolder {
		public ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		FacebookPhoto image = getItem(position);

		// This fresh holder is kept only on the first branch. The recycled branch replaces it with
		// the tagged one.
		ViewHolder holder = new ViewHolder();

		if (row == null && null != image) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.post_item, null);
			holder.image = new ImageView(context);
			// The fixed 150-pixel Gallery size matches the resize(150, 150) in the Picasso call.
			holder.image.setLayoutParams(new Gallery.LayoutParams(150, 150));
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Picasso.with(context).load(image.getImage())
					.placeholder(R.drawable.ic_launcher) // optional
					.resize(150, 150).error(R.drawable.ic_launcher)
					.resize(150, 150).into(holder.image);
			row.setTag(holder);
			// The returned view is the image itself, so it carries the holder
			holder.image.setTag(holder);
		} else {

			// Here row is the earlier returned ImageView, so holder.image is that same recycled
			// view.
			holder = (ViewHolder) row.getTag();

			// Loading into a recycled view makes Picasso drop any request still pending for it, so
			// an old photo cannot land late.
			Picasso.with(context).load(image.getImage())
					.placeholder(R.drawable.ic_launcher) // optional
					.resize(150, 150).error(R.drawable.ic_launcher)
					.resize(150, 150).into(holder.image);
		}
		// The ImageView is returned rather than row.
		return holder.image;
	}

}
