package com.tormetia.culturarocafort.fragments.events;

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
import com.tormetia.culturarocafort.adapters.events.EventCategoryAdapter;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.models.EventCategory;
import com.tormetia.culturarocafort.services.CategoryDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/**
 * Lists event categories from the local database and refreshes them through
 * CategoryDownloaderService. The service's broadcast then refills the list and stops the progress
 * indicator.
 */
public class EventCategoriesFragment extends Fragment {
	
	private EventCategoryBroadcastReceiver receiver;
	private ListView list;
	/**
	 * Static while receiver is per instance. Both are checked together before registering or
	 * unregistering.
	 */
	private static boolean isRegistered;
	/**
	 * Static, so a scroll position saved by one instance is restored by the next instance that
	 * fills the list.
	 */
	private static Bundle savedInstance;
	
	/**
	 * This function will override the onCreate method for
	 * initialize the menu for the activity.
	 */
	@Override
	public void onCreate (Bundle savedInstances)
	{
		super.onCreate(savedInstances);
		// Indicate that we have an options menu
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Store the current list state:
		Bundle b = new Bundle();
		// The throwaway bundle is discarded, but onSaveInstanceState also stores it in the static
		// savedInstance. That is how the scroll position is kept on stop.
		onSaveInstanceState(b);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		try {
			// Unregisters only when a receiver is live. Clearing receiver lets startService create
			// a fresh one on the next call. Exceptions are printed and ignored.
			if (isRegistered == true) {
				if (receiver != null) {
					getActivity().unregisterReceiver(receiver);
					isRegistered = false;
					receiver = null;
				}
			} 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		setActionBar();
		
		// The receiver dropped in onPause listens again, so a download still running is heard.
		if (isRegistered == false && receiver == null) {
			receiver = new EventCategoryBroadcastReceiver();
			getActivity().registerReceiver(receiver, new IntentFilter(
					"com.tormetia.culturarocafort.downloaded.categories"));
			isRegistered = true;
		}
		
		ArrayList<EventCategory> list = getCategoriesFromDatabase();
		// An empty result leaves the list untouched, so the empty view stays until the broadcast
		// delivers items.
		if (list.size() > 0) {
			// There are categories, show in our current list:
			setItemsInListview(list);
		}
	}
	
	/**
	 * This function will override the onCreateView method to
	 * initialize the layout of the activity.
	 * 
	 * @returns a view that has the layout for the activity.
	 */
	@Override 
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstance) 
	{
		// If we are creating this fragment, so we are sure that we need download
		// the categories, so, start the service for download the categoris:
		startService();
		
		// Load the layout
		final View view = inflater.inflate(R.layout.event_category_fragment, container, false);
		
		// Search the list view that will contains all the categories
		list = (ListView) view.findViewById(R.id.event_category_list);
		// Shown automatically whenever the adapter has no items.
		list.setEmptyView(view.findViewById(R.id.event_category_empty));
	   		
		// Get the categories from the database, if there are no data, show
		// the error message of the empty view:
		ArrayList<EventCategory> items = getCategoriesFromDatabase();
		if (items.size() > 0) {
			setItemsInListview(items);
		}
		// Start the progress bar of the ActionBar
		startProgressBarAnimation();
		// Start the service for download the new and updated categories:
		startService();
		// Return the desired view
		return view;
	}
	
	/**
	 * This function will set the events categories into the listview of 
	 * the activity for getting in view the categories for the fragment.
	 * 
	 * @param items Items containing the loaded events of the application.
	 */
	private void setItemsInListview(final ArrayList<EventCategory> items) 
	{
		// The listener is replaced on every fill. A click opens the category's events in the
		// detail pane on two-pane layouts, otherwise in the main frame, and adds the change to the
		// back stack.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	@Override
		  	public void onItemClick(AdapterView<?> adapter, final View view, final int position, final long id) {
				final EventCategory category = (EventCategory) list.getItemAtPosition(position);
	  			// Open the events for this category
	  			Bundle bundle = new Bundle();
	  			bundle.putInt("category", category.getId());
	  			
	  			EventCategoryViewerFragment fragment = new EventCategoryViewerFragment();
				fragment.setArguments(bundle);
				
				if (MainActivity.mTwoPane == true) {
	  				getActivity().getSupportFragmentManager().beginTransaction()
	  					.replace(R.id.item_detail_container, fragment)
	  					.addToBackStack(null)
	  					.commit();
	  			}
	  			else {
	  				getActivity().getSupportFragmentManager().beginTransaction()
	  					.replace(R.id.content_frame, fragment)
	  					.addToBackStack(null)
	  					.commit();
	  			}
	  			// Keeps the static reference in MainActivity pointing at the fragment just shown.
	  			MainActivity.displayedFragment = fragment;
		  	}   	
		});
        final FragmentActivity activity = getActivity();
        // If the activity is not null
        if (activity != null) {
	        // Each call installs a new adapter and then restores the saved scroll position. An
	        // index of -1 means nothing was saved.
	        activity.runOnUiThread(new Runnable() {
	          	@Override
	          	public void run() {
	          		list.setAdapter(new EventCategoryAdapter(getActivity(), R.layout.event_category_item, items));
					int index = -1;
					int top = 0;
					if (savedInstance != null) {
						index = savedInstance.getInt("index", -1);
						top = savedInstance.getInt("top", 0);
					}
					if (index != -1) {
						list.setSelectionFromTop(index, top);
					}
	          	}
	        });
        }
	}
	
	/**
	 * This function override the method onCreateOptionsMenu for declare
	 * the menu to be shown on the application title bar.
	 * 
	 * @param menu Application menu of the ActionBar 
	 * @param inflater Inflater for the new items in the menu
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragments, menu); 
	}
	
	/**
	 * This function override the method onOptionsItemSelected for handle
	 * the selected menu item on the application title bar.
	 * 
	 * @param item Item selected from the ActionBar
	 * 
	 * @return boolean indicating if the event was handled by this class.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		        case R.id.action_refresh:
		        	Toast.makeText(getActivity().getApplicationContext(),
		        			getResources().getString(R.string.action_refresh),
							Toast.LENGTH_SHORT).show();
		        	
		        	// Refresh the categories, starting the service for download the
		        	// new and updated categories:
		        	startProgressBarAnimation();
		        	// Start the service for download the list of categories
					startService();
		        	// Consumes the refresh item; any other item falls through to the superclass.
		        	return true;
		        default:
		            return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * This function will start the service for download the categories
	 * in background, and it notify when there are more or updated categories.
	 */
	private void startService()
	{
		try {
			// First, register the broadcast receiver:
			IntentFilter filter = new IntentFilter(
					"com.tormetia.culturarocafort.downloaded.categories");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The receiver is registered at most once, but the service is started on every call.
			// Any exception, such as one caused by the fragment having no activity, is swallowed
			// and nothing starts.
			if (isRegistered == false) {
				if (receiver == null) {
					// Create the broadcast receiver to receive downloaded categories:
					receiver = new EventCategoryBroadcastReceiver();
					getActivity().registerReceiver(receiver, filter);
					isRegistered = true;
				}
			}
			
			// Create the intent to start the service, and pass the url of categories:
			Intent intent = new Intent(getActivity(), CategoryDownloaderService.class);
			intent.putExtra("url", Constants.getCategoriesURL(
					getActivity().getApplicationContext()));
			
			// Start the service:
			getActivity().startService(intent);
		} catch (Exception e) { }
	}
	
	/**
	 * This function will query to the database for retrieve the categories
	 * stored in the database of the application.
	 * 
	 * @return an array with the current categories
	 */
	private ArrayList<EventCategory> getCategoriesFromDatabase()
	{
		CategoryDatabaseHandler handler = CategoryDatabaseHandler.getInstance(getActivity().getApplicationContext());
        ArrayList<EventCategory> items = handler.getEventCategories();
        return items;
	}
	
	/**
	 * This function set the action bar of the application.
	 */
	private void setActionBar()
	{
		// Requires the host to be an ActionBarActivity that has a support action bar; otherwise
		// this throws.
		ActionBar actionbar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(getResources().getString(R.string.bar_categories_title));
	}
	
	/**
	 * This function will override the setUserVisibleHint to set the ActionBar
	 * of the application for this fragment. The system will call this function
	 * when the user go to this fragment view. 
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) 
	{
        // Pager-style hosts call this on page change, so the title is reset when this fragment
        // becomes visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // fragment is visible
        	setActionBar();
        }
    }
	
	/**
	 * This method will start the progress bar animation in the action bar.
	 */
	void startProgressBarAnimation()
	{
		// Increase the number of running processed
		DataStorage.pushProcess();
		// Set the window to show the progresss bar
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * This method will stop the progress bar animation in the action bar.
	 */
	void stopProgressBarAnimation()
	{
		// Decrease the number of running processes
		DataStorage.popProcess();
		// Stop the progress bar:
		getActivity().setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		// Store the current list state:
		int index = list.getFirstVisiblePosition();
		// The first visible child's top offset restores the exact pixel position. For example, row
		// 12 scrolled 40px off the top saves index 12 and top -40.
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());
		
		outState.putInt("index", index);
		outState.putInt("top", top);
		savedInstance = outState;
		
		// Reads list without a null check, so this requires onCreateView to have run.
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * This class will receive the downloaded categories broadcast.
	 *
	 */
	private class EventCategoryBroadcastReceiver extends BroadcastReceiver 
	{
	  	/**
	  	 * Takes the categories from DataStorage, not from the intent. Each broadcast pops one
	  	 * process, matching one start of the progress animation.
	  	 */
	  	@Override
	  	public void onReceive(Context context, Intent intent) 
	  	{
	  		// Get the downloaded categories from the download service:
	  		ArrayList<EventCategory> categories = DataStorage.getEventCategories();
            // Set the items in the listview:
            setItemsInListview(categories);
            
            // Stop the loading circle in the ActionBar:
			stopProgressBarAnimation();
	  	}
	}
}
