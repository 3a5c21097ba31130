/*
 * Shows one album's photos full size in a ViewPager, with a Gallery strip of thumbnails below it.
 * Both views are fed the same photo list, read from the local photo database for the album id in
 * the intent, so a position means the same photo in each. A tap on the strip moves the pager, and
 * each page change moves the strip's selection. The action bar title is the album's name with HTML
 * entities decoded.
 */
package com.tormetia.culturarocafort.activities.photos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.photos.GalleryImageAdapter;
import com.tormetia.culturarocafort.adapters.photos.PhotoGalleryViewerAdapter;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookPhoto;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shows the photos of one album full size, one page each, with a strip of thumbnails below.
 * The album arrives as the "album_id" extra and the page to open at as "image_position"
 * (PhotoGalleryViewerActivity, PhotoGalleryViewerFragment).
 */
public class PhotoViewerActivity extends ActionBarActivity {

	/**
	 * Kept as fields because each view's listener drives the other view.
	 */
	private ViewPager viewPager;
	private Gallery gallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_viewer_activity);

		String albumId = getIntent().getStringExtra("album_id");
		// With no image_position extra the viewer opens at the first photo, position 0.
		int position = getIntent().getIntExtra("image_position", 0);

		FacebookPhotosDatabaseHandler db = FacebookPhotosDatabaseHandler.getInstance(getApplicationContext());
		// This one list backs both adapters, so the pager and the strip index the same photos.
		ArrayList<FacebookPhoto> photos = db.getAlbumPhotos(albumId);

		viewPager = (ViewPager) findViewById(R.id.photo_viewer_pager);
		viewPager.setAdapter(new PhotoGalleryViewerAdapter(this, photos));
		// Called after the adapter is set, so that the page to open at exists.
		viewPager.setCurrentItem(position);

		gallery = (Gallery) findViewById(R.id.photo_viewer_gallery);
		gallery.setAdapter(new GalleryImageAdapter(this, R.layout.photo_item, photos));
		gallery.setSelection(position);

		// The strip and the pages follow each other.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewPager.setCurrentItem(position);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Gallery.setSelection does not fire the item click listener, so the pager is not
				// moved a second time.
				gallery.setSelection(position);
			}
		});

		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// HTML entities in the album name, such as &amp;, are turned back into characters for
		// display.
		getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml4(db.getAlbum(albumId).getName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this viewer and returns to the screen that opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
