/*
 * Supplies ViewPager pages, each a new ImageView that loads one photo's full image through
 * Picasso, with the launcher icon as placeholder and error image. The ImageView returned by
 * instantiateItem is itself the page's key object. For that reason isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.tormetia.culturarocafort.adapters.photos;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.models.FacebookPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one full-size photo each.
 */
public class PhotoGalleryViewerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<FacebookPhoto> objects;

	public PhotoGalleryViewerAdapter(Context context, ArrayList<FacebookPhoto> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of an exception.
		return objects != null ? objects.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = objects.get(position).getImage();
		// A photo with no image address is left as a blank page.
		if (url != null && url.length() > 0) {
			Picasso.with(context).load(url)
					.placeholder(R.drawable.ic_launcher)
					.error(R.drawable.ic_launcher).into(image);
		}
		// The page must be added to the container before it is returned.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
