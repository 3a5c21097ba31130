package com.tormetia.culturarocafort.fragments.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.photos.PhotoViewerActivity;
import com.tormetia.culturarocafort.adapters.photos.FacebookPhotoAlbumsAdapter;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPhoto;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/***
 * Fragment who manages the photogallery viewing. At the moment uses gridview.
 * 
 * 
 */
public class PhotoGalleryViewerFragment extends Fragment {

	/**
	 * Loaded in onCreateView. setActionbar reads its name, so it must be set before any title is
	 * built.
	 */
	private FacebookAlbum album;
	
	@Override
	public void onResume() {
		super.onResume();
		// Set it as the actionbartitle
		setActionbar();
	}

	/** The grid showing the photos of the album. */
	private GridView grid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment registers for menu callbacks, but onCreateOptionsMenu inflates nothing, so
		// no items of its own appear.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.photo_gallery_activity, container, false);	
        // Gets the gridview of the photos
        grid = (GridView)rootView.findViewById(R.id.gridview);
	    // Requires arguments carrying "id". getArguments() is null when the fragment is created
	    // without setArguments.
	    String id = getIdFromIntent();
	    final ArrayList<FacebookPhoto> photos = getImages(id);
	    // Must run before the setActionbar call below, which dereferences this.album.
	    this.album = getAlbum(id);
	    
		// Set the photos of the album in the gridview
		setItemsInListview(photos);
        // Set it as the actionbartitle
		setActionbar();
		return rootView;
	}

	/***
	 * Gets the album identifier from the fragment arguments.
	 * 
	 * @return the album id
	 * */
	private String getIdFromIntent() {		
		// The key must match the one PhotosFragment puts in the bundle when an album is clicked.
		String id = getArguments().getString("id");
		return id;
	}

	/***
	 * Gets all the images of the album from the database
	 * 
	 * @return an array with all the images that corresponds with the album id
	 * */
	private ArrayList<FacebookPhoto> getImages(String id) {
		FacebookPhotosDatabaseHandler database = FacebookPhotosDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<FacebookPhoto> photos = database.getAlbumPhotos(id);
		return photos;
	}

	private FacebookAlbum getAlbum(String id) {
		FacebookPhotosDatabaseHandler database = FacebookPhotosDatabaseHandler.getInstance(getActivity().getApplicationContext());
		FacebookAlbum album = database.getAlbum(id);
		return album;		
	}
	
	/***
	 * Sets actionbar to the current fragment.
	 */
	private void setActionbar() {
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	    // Album names are shown with HTML entities decoded, e.g. "Fira &amp; Festa" becomes "Fira
	    // & Festa".
	    ab.setTitle(StringEscapeUtils.unescapeHtml4(this.album.getName()));	
		}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	    switch (item.getItemId()) {
	    }
	    // This fragment has no items of its own, so every selection goes on to the other handlers.
	    return super.onOptionsItemSelected(item);
}
	

	
	/***
	 * Sets the items in the list view, the images detail is: Picture Url,
	 * Title.
	 * 
	 */
	private void setItemsInListview(final ArrayList<FacebookPhoto> items) {

				// Add an onItemClickListener
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        FacebookPhoto item  = (FacebookPhoto) grid.getItemAtPosition(position);
						final String album_id = item.getAlbum_id();
					   	// The viewer gets the grid index plus the album id, not the photo object
					   	// itself.
					    Intent intent = new Intent(getActivity().getApplicationContext(), PhotoViewerActivity.class);
					    // Adds extra values to the intent
					    intent.putExtra("image_position", position);
					    intent.putExtra("album_id", album_id);
					    startActivity(intent);
					}
				});

				FragmentActivity activity = getActivity();
				// Skipped when the fragment is detached. On the UI thread, runOnUiThread runs the
				// Runnable immediately.
				if (activity != null)
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							grid.setAdapter(new FacebookPhotoAlbumsAdapter(getActivity().getApplicationContext(), R.layout.photo_item, items));
						}
					});
	}
	

}
