package com.tormetia.culturarocafort.fragments.posts;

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
import android.widget.ListView;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.posts.PostCategoryAdapter;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.models.PostCategory;
import com.tormetia.culturarocafort.services.CategoryDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/***
 * Creates and manages the category fragment, in which we can chose between the
 * different post category. After the click we are sent to the listview which
 * shows all the post from the category.
 * 
 * 
 */
public class PostCategoriesFragment extends Fragment {

	/** Flag for registering broadcast receiver. */
	private static boolean isRegistered = false;
	
	/** The list showing the post categories. */
	private ListView list;	
	
	/** The receiver notified when the categories have been downloaded. */
	private PostCategoryBroadcastReceiver receiver;

	/** Saved instance. */
	private static Bundle savedInstance;
		
	/**
	 * The menu is enabled before the view exists, so the refresh item is there from the first
	 * display.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment do have options menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Unregisters only when a receiver is actually held. Clearing both fields lets the
			// next startService register again.
			if (isRegistered == true && receiver != null) {
				getActivity().unregisterReceiver(receiver);
				isRegistered = false;
				receiver = null;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again what onPause unregistered, and downloads again what may have come while
		// paused. On the first display onCreateView has already registered.
		if (receiver == null) {
			startService();
		}
	}

	/**
	 * startService is called twice here. The second call finds the receiver already registered and
	 * only starts the service again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// Starts the service to check for update
		startService();
		// Set the layout view
		View view = inflater.inflate(R.layout.post_category_fragment, container, false);
		// Gets the listview
		list = (ListView) view.findViewById(R.id.post_category_list);
		// The empty view shows whenever the adapter is missing or has no rows.
		list.setEmptyView(view.findViewById(R.id.post_category_empty));
		// Gets the categories from database
		final ArrayList<PostCategory> categories = getCategoriesFromDatabase();
		// getPostCategories must not return null, or this throws. An empty result leaves the list
		// unfilled until the broadcast.
		if (categories.size() > 0) {
			setItemsInListview(categories);
		}
		// Show the dialog while loading
		startProgressBarAnimation();
		// Starts the service
		startService();
		return view;
	}

	/***
	 * Sets the items in the list view to be shown
	 * */
	private void setItemsInListview(final ArrayList<PostCategory> items) {

		// Add an onItemClickListener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PostCategory item = (PostCategory) list.getItemAtPosition(position);
				final int category = item.getId();
				Bundle bundle = new Bundle();
			   	// And we set the id in the bundle
			   	bundle.putInt("category", category);
			    PostCategoryViewerFragment fragment = new PostCategoryViewerFragment();
			    fragment.setArguments(bundle);
		      	if(MainActivity.mTwoPane) {		     		        
		      		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.item_detail_container,fragment).addToBackStack(null).commit();
		      	}
		      	else {
		     		android.support.v4.app.FragmentTransaction fragment_transaction = getActivity().getSupportFragmentManager().beginTransaction();
		      		fragment_transaction.replace(R.id.content_frame,fragment).addToBackStack(null).commit();
		      	} 
		      	MainActivity.displayedFragment=fragment;
			}

		});
		// Fills the listview with de categories
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The scroll position is restored only after the adapter is set, because
					// setSelectionFromTop needs rows to select.
					list.setAdapter(new PostCategoryAdapter(getActivity(), R.layout.post_category_item, items));
					// Scroll the listview to the last scroll position
					int index = -1;
					int top = 0;
					// savedInstance is static, so the position saved by one instance is reused by
					// the next instance.
					if(savedInstance != null) {
						index = savedInstance.getInt("index", -1);
						top = savedInstance.getInt("top", 0);
					}		 
					// -1 means no position was saved. With index 12 and top -30, row 12 is placed
					// 30 pixels above the list's top edge.
					if (index != -1) {
						list.setSelectionFromTop(index, top);
					}
				}
			});
		}
	}

	/***
	 * This is for setting the menu contained in menu_fragments into the actionbar
	 */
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
			// Show the dialog while loading
			startProgressBarAnimation();
			// Starts the service to check for update
			startService();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/***
	 * Starts the service to download the information.
	 */
	private void startService() {
		try {
			// Registers a new intent to listen Category download
			IntentFilter filter_category_send = new IntentFilter("com.tormetia.culturarocafort.downloaded.categories");
			
			// Broadcasts sent without any category still match a filter that lists a category.
			filter_category_send.addCategory(Intent.CATEGORY_DEFAULT);
			if(isRegistered==false) {
				// Initialize the PostCategory received
				if(receiver==null) {
					receiver = new PostCategoryBroadcastReceiver();
					// isRegistered is set only after a successful registration. If an exception is
					// thrown, the flag stays false and a later call retries.
					getActivity().registerReceiver(receiver, filter_category_send); 
					isRegistered = true;
				}
			}
			//Start our own service
			Intent intent = new Intent(getActivity(), CategoryDownloaderService.class);
			// The category URL is built from the context.
			intent.putExtra("url", Constants.getCategoriesURL(getActivity().getApplicationContext()));
			getActivity().startService(intent);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/***
	 * Gets the categories from the database
	 * */
	private ArrayList<PostCategory> getCategoriesFromDatabase() {
		CategoryDatabaseHandler db_categories = CategoryDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<PostCategory> categories = db_categories.getPostCategories();
	    return categories;
	}
	
	/***
	 * Sets ActionBar whenever the user selects this tab.
	 */
	private void setActionBar() {
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setTitle(this.getResources().getString(R.string.bar_post_categories_title));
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
	 * Reads the categories from DataStorage rather than the intent, so the service must store them
	 * before broadcasting.
	 */
	private class PostCategoryBroadcastReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Get the post categories that have been downloaded.
			ArrayList<PostCategory> post_categories = DataStorage.getPostCategories();
			// Add all categories to the list view in order to show them to the user
			setItemsInListview(post_categories);
			// Pops the process pushed by startProgressBarAnimation. The refresh item pushes one
			// more.
			stopProgressBarAnimation();
		}
	}
	

	/***
	 * This is for saving the listview position
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the first visible row and the pixel offset of its top edge, which is negative when
		// the row is partly scrolled off.
		int index = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		outState.putInt("index", index);
		outState.putInt("top", top);
		// Kept statically as well as in outState, so the position survives even when no bundle is
		// handed back.
		savedInstance = outState;
		super.onSaveInstanceState(outState);
	}
}
