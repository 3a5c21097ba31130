/*
 * Lists events grouped under a header per start date, filled first from the local event database
 * and then from data a background download leaves in DataStorage. Each onCreateView and onResume
 * shows the stored events, registers a receiver for the download-finished action if none is
 * registered, and starts EventsDownloadService. The receiver rebuilds the list from DataStorage
 * and stops the progress indicator. Registration is tracked by a static flag cleared in onPause,
 * and the scroll position is saved to a static bundle and restored whenever an adapter is set.
 */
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
import com.tormetia.culturarocafort.adapters.events.EventsAdapter;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.services.EventsDownloadService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.views.events.EventHeaderView;
import com.tormetia.culturarocafort.views.events.EventItemView;
import com.tormetia.culturarocafort.views.events.IListViewItem;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment {
    
	/**
	 * Non-null only while registered; startService creates one only when the static flag is false
	 * and this field is null.
	 */
	private EventsDownloadBroadcastReceiver receiver;
	private ListView list;
	
	/**
	 * Static, so the last saved scroll position outlives this instance and is applied to whichever
	 * list next sets an adapter.
	 */
	private static Bundle  savedInstance;
	private static boolean isRegistered = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes: fields survive, but onCreateView runs again and
		// rebinds list.
		setRetainInstance(true);
        setHasOptionsMenu(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Feeds a fresh bundle through onSaveInstanceState so the scroll position reaches
		// savedInstance on every stop.
		this.onSaveInstanceState(new Bundle());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Unregisters only when the flag says a receiver is registered; failures are logged
			// and the flag is left as it was.
			if (isRegistered)  {
			getActivity().unregisterReceiver(receiver);
			isRegistered = false;
			receiver = null;
			} 
		} catch ( Exception e){
			e.printStackTrace();
		}
 
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setActionBar();
        ArrayList<IListViewItem> events = getEventsFromDatabase();
        // An empty database leaves the current adapter in place; the download started next fills
        // the list when it finishes.
        if(events.size() > 0 ) {
        	setItemsOnListView(events);
        } 
        startService();
	}
	
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.events_fragment, container, false);
        this.list = (ListView) v.findViewById(R.id.events_list);
        list.setEmptyView(v.findViewById(R.id.events_empty));
        ArrayList<IListViewItem> events = getEventsFromDatabase();
        if(events.size() > 0 ) {
        	setItemsOnListView(events);
        } 
        // Pushes a process count that the receiver pops when the download broadcast arrives.
        startProgressBarAnimation();
        startService();
        return v;
    }
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_events_fragment, menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_favorite_events:
                FavoriteEventsFragment fragment = new FavoriteEventsFragment();
                // Added to the back stack so Back returns to this list; displayedFragment records
                // the fragment now shown.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                MainActivity.displayedFragment = fragment;
                break;
            case R.id.action_refresh:
            	Toast.makeText( getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
            	startProgressBarAnimation();
        		startService();
        		break;
            default:
            	return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
    /**
     * Registers the receiver at most once while the static flag is set, then asks the service to
     * download from Constants.getEventsURL. Any exception, for example from a null getActivity, is
     * caught and ignored.
     */
    private void startService() {
		try {
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.events");
			if(!isRegistered && receiver == null) {
				receiver = new EventsDownloadBroadcastReceiver();
				getActivity().registerReceiver(receiver, intentFilter);
				isRegistered = true;
			}
			
			Intent intent = new Intent(getActivity(), EventsDownloadService.class);
			intent.putExtra("url", Constants.getEventsURL(getActivity().getApplicationContext()));
			getActivity().startService(intent);
		}catch (Exception e){
			
		}
	}
    
    private void setItemsOnListView(ArrayList<IListViewItem> items) {
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {


    			IListViewItem item = (IListViewItem) list.getItemAtPosition(position);
    			if(item != null) {
    				// Only view type 0 is treated as an event row and cast to EventItemView; taps
    				// on other rows do nothing.
    				if(item.getViewType() == 0)  {    					
    					Event event = ((EventItemView) item).getEvent();
    					if(event != null ) {
    						int eventId = event.getId();

    						Bundle arguments = new Bundle();
    						arguments.putInt("event", eventId);
    						EventViewerFragment eventViewFragment = new EventViewerFragment ();
    						eventViewFragment.setArguments(arguments);

    						// In two-pane mode the viewer fills the detail container beside the
    						// list; otherwise it replaces the main content.
    						if(MainActivity.mTwoPane){
    							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, eventViewFragment).addToBackStack(null).commit();
    						} else {
    							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, eventViewFragment).addToBackStack(null).commit(); 
    						}

    						MainActivity.displayedFragment = eventViewFragment;

    					}
    				}
    			}

    		}

    	});

    	FragmentActivity parentActivity = getActivity();
    	if(parentActivity != null) {
    		parentActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				list.setAdapter(new EventsAdapter(getActivity(), R.layout.post_item, items));
    				int index = -1;
            		int top = 0;
            		if(savedInstance != null ) {
            			// Index -1 means no saved position; top is the pixel offset of that row's
            			// top edge.
            			index = savedInstance.getInt( "index" , -1);
            			top   = savedInstance.getInt( "top" , 0 );
            		} 
            		
            		if(index != -1 ) {
            			list.setSelectionFromTop(index, top);
            		}
    			}
    		});
    	}
    }
    
    private ArrayList<IListViewItem> getEventsFromDatabase() {
    	EventDatabaseHandler db = EventDatabaseHandler.getInstance(getActivity().getBaseContext());
        ArrayList<Event> items = db.getEventsListView();
        ArrayList<IListViewItem> listViewItems = transformEventsForListview(items);
        return listViewItems;
    }
    
    // Groups the events under a header for each start date
    private ArrayList<IListViewItem> transformEventsForListview (List<Event> items) {
    	ArrayList<IListViewItem> listViewItems = new ArrayList<IListViewItem>();
    	// A header is added only when a formatted date differs from the previous row's, so input
    	// sorted by start date gives one header per date. For dates A, A, B, A the headers are A,
    	// B, A. Empty input returns an empty list with no header.
    	if (items.size() > 0) {
     	   Event aux = items.get(0);
     	   String date = DateUtils.convertDateFormat(aux.getStart_date());
     	   listViewItems.add(new EventHeaderView(date));
     	   for(Event event : items) {
     		   String auxDate = DateUtils.convertDateFormat(event.getStart_date());
     		   if(!date.equals(auxDate)) {
     			   listViewItems.add(new EventHeaderView(auxDate));
     			   date = auxDate;
     		   }
     		   listViewItems.add(new EventItemView(event));
     	   }
        }
    	
    	return listViewItems;
    }
    

	private void setActionBar() {
		ActionBar  actionBar =  ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle( getResources().getString(R.string.bar_events_title) );
    }
    
    @Override
    public void setUserVisibleHint( final boolean isVisibleToUser ) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reapplies the events title whenever the fragment is marked visible to the user.
        if (isVisibleToUser) {
            setActionBar();
        }
    }
    
	// Push a process and display an indeterminate progress indicator to inform the user
	void startProgressBarAnimation() {
		DataStorage.pushProcess();
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
	
	
	void stopProgressBarAnimation() {
		// Pops the process pushed by startProgressBarAnimation and hides the indicator.
		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);

	}
    
	private class EventsDownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {	
			// Ignores the intent's contents and reads the events from DataStorage, so the service
			// has to store them there before it broadcasts.
			ArrayList<Event> items = DataStorage.getEvents();
			ArrayList<IListViewItem> listViewItems = transformEventsForListview(items);
			stopProgressBarAnimation();
			setItemsOnListView(listViewItems);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the first visible position and its top offset, e.g. index 12 with top -40 when row
		// 12 is scrolled 40 px above the list edge. The bundle is also kept in the static
		// savedInstance, and list must already be set by onCreateView.
		int index = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		outState.putInt("index", index);
		outState.putInt("top", top);
		savedInstance = outState;
		super.onSaveInstanceState(outState);
	}


    
}
