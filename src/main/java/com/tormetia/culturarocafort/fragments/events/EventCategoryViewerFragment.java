package com.tormetia.culturarocafort.fragments.events;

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
import android.widget.TextView;

import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.events.EventsAdapter;
import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.EventCategory;
import com.tormetia.culturarocafort.views.events.EventItemView;
import com.tormetia.culturarocafort.views.events.IListViewItem;

import java.util.ArrayList;

/**
 * Shows the events of the category whose id is passed in the "category" argument. Tapping an event
 * opens an EventViewerFragment.
 */
public class EventCategoryViewerFragment extends Fragment {

	private ListView list;
	/**
	 * Kept by each instance, so another category's list, or a fresh one, starts at its top. It is
	 * kept apart from the one in EventCategoriesFragment.
	 */
	private Bundle savedInstance;
	
	/**
	 * This function will override the onCreateView method for
	 * load the layout of the activity.
	 * 
	 * @return the layout view for the category activity
	 */
	@Override 
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstanceState) 
	{
		// Add the ActionBar options menu
		setHasOptionsMenu(true);
		
		final View view = inflater.inflate(R.layout.event_category_activity, container, false);
		
		// A missing argument yields id 0. The category must exist, since its id and title are read
		// without a null check.
		EventCategory category = getCategoryFromIntent();
		ArrayList<IListViewItem> items = getCategoryEvents(category.getId());
		
		// Get the list view that will contains the events:
		list = (ListView) view.findViewById(R.id.event_category_list);
		list.setEmptyView(view.findViewById(R.id.event_category_empty));
		// The header carries no data, so getItemAtPosition(0) returns null, which the click
		// listener skips. It is added before setAdapter, since older platform versions reject
		// headers added afterwards.
		list.addHeaderView(inflater.inflate(R.layout.event_category_header, null));
		
		// Set the actionbar:
		setActionbar(category);

		// Return the fully loaded view
		return setCategoryData(view, category, items);
	}
	
	/**
	 * This function will set the ActionBar for the application, 
	 * with the name of the category of the current activity
	 * 
	 * @param category Category bein shown in the activity
	 */
	private void setActionbar(final EventCategory category) 
	{
		ActionBar actionbar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(category.getTitle());
	}
	
	/**
	 * This function will return the events of one event category
	 * selected by the user.
	 * 
	 * @param id id of the event category shown
	 * 
	 * @return an array with all the events for the current category.
	 */
	private ArrayList<IListViewItem> getCategoryEvents(final int id) 
	{
		EventDatabaseHandler handler = EventDatabaseHandler.
				getInstance(getActivity().getApplicationContext());
		// Get all the events for this category
		ArrayList<IListViewItem> events = handler.getEventsByCategoryId(id);
		return events;
	}
	
	/**
	 * This function will return the category from the specified
	 * id obtained from the fragment arguments.
	 * 
	 * @return the event category object.
	 */
	private EventCategory getCategoryFromIntent()
	{
		// Get the event category id:
		final int id = getArguments().getInt("category", 0);
		
		CategoryDatabaseHandler handler = CategoryDatabaseHandler.
				getInstance(getActivity().getApplicationContext());
		
		final EventCategory category = handler.getEventCategory(id);
		return category;
	}
	
	/**
	 * This method will set the current data for the category
	 * activity
	 * 
	 * @param view Root view of the activity
	 * @param category Category being shown
	 * @param items Items shown in the listview
	 */
	private View setCategoryData(final View view, final EventCategory category, 
			final ArrayList<IListViewItem> items) 
	{
		// Show the current title for the category
		TextView title = (TextView) view.findViewById(R.id.event_category_title);
		title.setText(category.getTitle());
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	@Override
		  	public void onItemClick(AdapterView<?> adapter, final View view, 
		  			final int position, final long id) {
		  		
		  		// Get the item selected from the listview
		  		final IListViewItem item = (IListViewItem) 
		  				list.getItemAtPosition(position);
	  			
		  		// Only view type 0 rows are EventItemView; other rows and the header are ignored.
		  		if (item != null && item.getViewType() == 0) {
		  			// Ok, this is an EventItemView:
		  			final Event event = ((EventItemView) item).getEvent();
		  			int event_id = event.getId();
	  				// Start the specific event view
		  			Bundle bundle = new Bundle();
					bundle.putInt("event", event_id);
					
					EventViewerFragment fragment = new EventViewerFragment();
					fragment.setArguments(bundle);
					
					// On two-pane layouts the event opens in the detail pane, otherwise in the
					// main frame; either way it goes on the back stack.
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
					MainActivity.displayedFragment = fragment;
	  			}	
		  	}
		});
		
		final FragmentActivity activity = getActivity();
        // If the activity is not null
        if (activity != null) {
	        activity.runOnUiThread(new Runnable() {
	          	@Override
	          	public void run() {
	          		list.setAdapter(new EventsAdapter(getActivity().getApplicationContext(), 
	          				R.layout.event_list_item, items));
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
		
        return view;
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
		// Do nothing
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
			case android.R.id.home:
				// Home finishes the whole activity rather than popping the fragment back stack.
				getActivity().finish();
			break;
			default:
			break;
		}
		// Returns true for every item, so no other handler receives menu selections.
		return true;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		// Store the current list state:
		int index = list.getFirstVisiblePosition();
		// The first visible child's top offset, possibly negative, restores the exact pixel
		// scroll. This requires onCreateView to have set list.
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());
		
		outState.putInt("index", index);
		outState.putInt("top", top);
		savedInstance = outState;
		
		super.onSaveInstanceState(outState);
	}
}
