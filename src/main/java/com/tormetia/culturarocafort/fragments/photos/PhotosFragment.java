package com.tormetia.culturarocafort.fragments.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.photos.FacebookAlbumAdapter;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.services.FacebookAlbumDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/***
 * Fragment who manages the photos. At the moment uses gridview.
 * 
 * 
 */
public class PhotosFragment extends Fragment {

	/** Flag for registering broadcast receiver. */
	private static boolean isRegistered = false;
	
	/** The grid showing the albums. */
	private GridView grid;	
	
	/** The receiver notified when the albums have been downloaded. */
	private FacebookAlbumsBroadcastReceiver receiver;
	
	/**
	 * Unregisters and clears the receiver, so the startService call in onResume registers a fresh
	 * one. Failures are printed and ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			// isRegistered is static and shared by every instance, so only one album receiver is
			// registered at a time across all of them.
			if (isRegistered == true) {
				getActivity().unregisterReceiver(receiver);
				isRegistered = false;
				receiver = null;

			}
		} catch (Exception exc) {
			exc.printStackTrace();

		}
	}

	/**
	 * Runs after onCreateView as well. The cache load and service start here repeat that work, and
	 * they re-register the receiver dropped in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set it as the actionbartitle
		setActionBar();
		// 1) Try to load the albums from the cache
		FacebookPhotosDatabaseHandler database = FacebookPhotosDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<FacebookAlbum> albums = database.getAlbums();
		if (albums != null && albums.size() > 0) {
			 setItemsInListview(albums);
		}
		// 2) Start the service with the albums download
		startService();
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The instance is kept across configuration changes, so grid, receiver and the other fields
       // survive activity recreation.
       setRetainInstance(true);
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.photos_fragment, container, false);	
        // Gets the gridview of the albums
        grid = (GridView)rootView.findViewById(R.id.gridview);
	    // 1) Try to load the albums from the cache
	    FacebookPhotosDatabaseHandler database = FacebookPhotosDatabaseHandler.getInstance(getActivity().getApplicationContext());
	    final ArrayList<FacebookAlbum> albums = database.getAlbums();
	    // With an empty or missing cache, the grid stays without an adapter until the download
	    // broadcast arrives.
	    if(albums != null && albums.size() > 0) {		   
			// Set the albums in the gridview
			setItemsInListview(albums);
	    }
	    
	    // Actualizes the information with the web site 
	    startProgressBarAnimation();
	    startService();
	    
		return rootView;
	}
			


	/***
	 * Sets the items in the list view, the images detail is: Picture Url, Title.
	 * 
	 */
	private void setItemsInListview(final ArrayList<FacebookAlbum> items) {

		// Add an onItemClickListener
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FacebookAlbum item  = (FacebookAlbum) grid.getItemAtPosition(position);
				final String albumId = item.getId();
				Bundle bundle = new Bundle();
			   	// And we set the id in the bundle
			   	bundle.putString("id", albumId);
			    PhotoGalleryViewerFragment fragment = new PhotoGalleryViewerFragment();
			    fragment.setArguments(bundle);
		      	// In two-pane mode the album opens in the detail pane, otherwise it replaces the
		      	// main content. Both go on the back stack, so Back returns to the album grid.
		      	if(MainActivity.mTwoPane) {		     		        
		      		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.item_detail_container,fragment).addToBackStack(null).commit();
		      	}
		      	else {
		     		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.content_frame,fragment).addToBackStack(null).commit();
		      	}  
		      	// Records the fragment now shown for MainActivity.
		      	MainActivity.displayedFragment=fragment;
			}
		});

		FragmentActivity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					grid.setAdapter(new FacebookAlbumAdapter(getActivity(), R.layout.album_item, items));
				}
			});
	}
	
	/***
	 * Show in action bar the menu fragment and set the listener for actionbutton click 
	 * 
	 * */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	     inflater.inflate(R.menu.menu_fragments, menu);	
	}
	

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
	    switch (item.getItemId()) {
	        case R.id.action_refresh:
	            Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show(); 
	            // Show the spinner while loading, as the receiver stops it
	            startProgressBarAnimation();
	            startService();
	        return true;
	           
	        default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
}
	

	private void startService() {
		try {
			// Registers a new intent to listen albums download			
			IntentFilter filter_send = new IntentFilter("com.tormetia.culturarocafort.downloaded.facebook.albums");
			// A new receiver is registered only when none is registered and the field is null. The
			// service is started on every call regardless.
			if(!isRegistered) {
			   if(receiver==null) {
			     receiver = new FacebookAlbumsBroadcastReceiver();
			     getActivity().registerReceiver(receiver, filter_send);
			     isRegistered = true;
		    	} 
			}
		    //Start our own service
		    Intent intent = new Intent(getActivity(), FacebookAlbumDownloaderService.class);
		    intent.putExtra("url", Constants.facebookAlbums);
		    getActivity().startService(intent);
		}   
	   catch(Exception exc) {
		  exc.printStackTrace();
	   }    
	}
	    
	
	/***
	 * Starts de progress bar animation
	 * */
	void startProgressBarAnimation() {
		DataStorage.pushProcess();
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	/***
	 * Stops de progress bar animation
	 * */
	void stopProgressBarAnimation() {
		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Reads the albums from DataStorage rather than from the intent, so the service must fill
	 * DataStorage before it broadcasts.
	 */
	private class FacebookAlbumsBroadcastReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Get the albums that have been downloaded.
			ArrayList<FacebookAlbum> facebook_albums = DataStorage.getFacebookAlbums();
			// Set this albums in the listview
			setItemsInListview(facebook_albums);
			stopProgressBarAnimation();
		}

	}
	
	private void setActionBar() {
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setTitle("Fotos");
	}
	
	/***
	 * This is for updating the actionbar title as soon the fragment is set to visible
	 * through the containers
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && getActivity() != null) {
	    	setActionBar();
	    }
	}


}
