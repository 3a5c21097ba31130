package com.tormetia.culturarocafort.activities.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.photos.FacebookPhotoAlbumsAdapter;
import com.tormetia.culturarocafort.adapters.photos.PhotoGalleryViewerAdapter;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPhoto;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Grid of the photos of one album. The album id arrives as the "id" string extra.
 */
public class PhotoGalleryViewerActivity extends ActionBarActivity {

	private PhotoGalleryViewerAdapter adapter;
	private ViewPager viewPager;

	private GridView grid;


	private FacebookAlbum album;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_activity);

		// Set the gridView to place the images on it
		grid = (GridView) findViewById(R.id.gridview);

		// The id goes to both queries as given, null included when the extra is absent.
		String _id = getIdFromIntent();
		// Gets the images list from DB
		ArrayList<FacebookPhoto> items = getImages(_id);
		
		// Stores the album data to show in interface
		album = getAlbum(_id);
		

		setItemsInListview(items);
		
		// Sets The Title of the Bar, with the name of this album
		setActionbar();

		
	}
	
	/*
	 * Gets the Album ID which photos will be shown here 
	 * 
	 */
	
	private String getIdFromIntent() {
		Intent startingIntent = getIntent();

		// Gets the album id from the intent
		String _id = startingIntent.getStringExtra("id");

		return _id;
	}


	// Gets the photos of the album
	private ArrayList<FacebookPhoto> getImages(String _id) {

		// This empty list is replaced by the DB result. Only what getAlbumPhotos returns is passed
		// on.
		ArrayList<FacebookPhoto> photosToShow = new ArrayList<FacebookPhoto>();

		FacebookPhotosDatabaseHandler db = FacebookPhotosDatabaseHandler
				.getInstance(getApplicationContext());

		// Gets the Images from the Local DB
		photosToShow = db.getAlbumPhotos(_id);
		

		return photosToShow;
	}
	
	
	// Gets actual album from DB
	private FacebookAlbum getAlbum(String _id) {

		FacebookAlbum album = new FacebookAlbum();

		FacebookPhotosDatabaseHandler db = FacebookPhotosDatabaseHandler
				.getInstance(getApplicationContext());

		// Gets the album from the Local DB
		album = db.getAlbum(_id);
		

		return album;
	}
	
	
	private void setActionbar() {

		// Bar properties
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set title
		getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml4(album.getName()));

	}
	
	// Menu buttons
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu buttons in this activity
        return true;
		      
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        
        case android.R.id.home:
            finish();
            break;
        	
        }
        

        return true;
    }

	
	// Sets the FacebookPhoto list into the gridView
	private void setItemsInListview(final ArrayList<FacebookPhoto> items) {

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				FacebookPhoto item = (FacebookPhoto) grid
						.getItemAtPosition(position);

				// The album id is read from the clicked photo, not from the id this activity was
				// started with.
				String albumID = item.getAlbum_id();

				Intent intent = new Intent(
						getApplicationContext(),
						PhotoViewerActivity.class);
				// position is the index in this grid. The viewer receives it together with
				// album_id.
				intent.putExtra("image_position",
						position);
				intent.putExtra("album_id", albumID);
				// The position of the image to show and its album are
				// stored as extras, so the viewer knows which image
				// to show.

				startActivity(intent);
			}

		});

		if (this != null) {
			// Called from onCreate on the UI thread, so runOnUiThread runs this block at once.
			runOnUiThread(new Runnable() {
				public void run() {

					grid.setAdapter(new FacebookPhotoAlbumsAdapter(
							getApplicationContext(), R.layout.photo_item,
							items));

				}

			});

		}

	}
}
