/*
 * Lists YouTube playlists stored by VideosDatabaseHandler and starts YoutubeVideoDownloaderService
 * to refresh them, using the same layout and the same broadcast action as VideoFragment.
 * startService is called from onStart, from onResume when no playlists are stored, and from the
 * refresh menu item; the receiver is registered while the field is null and unregistered in
 * onPause. When the broadcast arrives, the playlists are reloaded from the database, not from
 * DataStorage, and the loading animation is stopped. Tapping a playlist opens a
 * VideoPlayListViewerFragment with the playlist id, placed in the detail pane on a two-pane layout
 * or in the main content frame otherwise. The scroll position is kept in a static Bundle and
 * restored on every refill.
 */
package com.tormetia.culturarocafort.fragments.videos;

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
import com.tormetia.culturarocafort.adapters.videos.VideoPlayListAdapter;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.tormetia.culturarocafort.services.YoutubeVideoDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/**
 * 
 * Video playlists fragment
 *
 */
public class VideoPlayListFragment extends Fragment {
 
	private ListView list;
	private VideoBroadcastReceiver receiver;
	/**
	 * Static, so the saved scroll state is shared by every VideoPlayListFragment and survives
	 * recreation.
	 */
	private static Bundle savedInstance;
	
	public VideoPlayListFragment()
	{
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setHasOptionsMenu(true);
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	
	    // onStart precedes onResume, so a download is requested each time the fragment starts,
	    // even when playlists are already stored.
	    startService();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		Bundle outState = new Bundle();
    	
		// Records the current list position into savedInstance on every stop; this relies on list
		// having been created in onCreateView.
		onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		try{
			if(receiver!=null)
			{
				// Any failure to unregister is printed and swallowed; the field is reset so the
				// next startService registers a fresh receiver.
				getActivity().unregisterReceiver(receiver);
				receiver=null;
			}
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		/* Refresh listview fill */
		ArrayList<VideoPlayList> items = this.getPlayListsFromDatabase();
		
		// No stored playlists means showing the animation and requesting a download; otherwise the
		// stored ones are shown at once.
		if(items.size()==0)
		{
			this.startProgressBarAnimation();
			
			/* Service */
			this.startService();
		}
		else
		{
			this.setItemsInListview(items);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		setHasOptionsMenu(true);
		
		// Reuses the video layout and its list and empty-view ids, so both fragments look alike.
		View rootView = inflater.inflate(R.layout.video_fragment, container, false);
        
		/* ListView */
		list = (ListView) rootView.findViewById(R.id.video_list);
		View emptyview = rootView.findViewById(R.id.video_empty);
        list.setEmptyView(emptyview);
        
        /* Check if there are elements already stored */
		ArrayList<VideoPlayList> items = this.getPlayListsFromDatabase();
		// Shows stored playlists immediately; the empty view stays visible when there are none.
		if(items.size()>0)
		{
			this.setItemsInListview(items);
		}
		
		// Started on every view creation; the receiver's onReceive stops it.
		this.startProgressBarAnimation();
		
		return rootView;
	}
	
	
	private void setItemsInListview(final ArrayList<VideoPlayList> items)
	{
		if(items!=null)
		{
	        
        	/* On Item click listener */
        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		  @Override
        		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        		  {
        			// ListView Clicked item value			
        			VideoPlayList it    = (VideoPlayList)list.getItemAtPosition(position);
        			String listID = it.getId();
        			
        			//	Call The video viewer fragment and send args
     	            Bundle args = new Bundle();
     	            // The viewer fragment receives the playlist id through its arguments, under
     	            // the "id" key.
     	            args.putString("id", listID);

     	            Fragment fragment = new VideoPlayListViewerFragment();
     	            fragment.setArguments(args);
      
     	            // Records the new fragment in MainActivity's static displayedFragment before
     	            // the transaction is committed.
     	            MainActivity.displayedFragment=fragment;
     	            
     	            // Select it
     	            if(MainActivity.mTwoPane)
     	            {
     	            	// On two-pane layouts the viewer replaces the detail container; each
     	            	// branch adds the transaction to the back stack, so Back returns to the
     	            	// playlist list.
     	            	getActivity().getSupportFragmentManager().beginTransaction()
    					.replace(R.id.item_detail_container, fragment)
    					.addToBackStack(null).commit();
     	            }
     	            else
     	            {
     	            	getActivity().getSupportFragmentManager().beginTransaction()
        					.replace(R.id.content_frame, fragment)
        					.addToBackStack(null).commit();
     	            }
        		  }
        		});
		
			// Get the activity associated to the fragment
		
			FragmentActivity activity = VideoPlayListFragment.this.getActivity();
	        
	        // Needed check which be sure the activity exists
	        if (activity != null)
	        {
	            // When the background task ends, this code is executed on the
	            // main (UI) thread
	            activity.runOnUiThread(new Runnable() {
	                public void run() 
	                {
	                    // A new adapter replaces any previous one and the saved position is
	                    // reapplied; for example index 2 and top -20 scroll row 2 twenty pixels
	                    // above the top edge.
	                    VideoPlayListAdapter adapter = new VideoPlayListAdapter(getActivity(), R.layout.post_item, items);
	    				list.setAdapter(adapter);
	    				if(VideoPlayListFragment.savedInstance!=null)
	    				{
	    					int index = VideoPlayListFragment.savedInstance.getInt("index", -1);
	    					int top = VideoPlayListFragment.savedInstance.getInt("top", 0);
	    					// -1 is the getInt default and means no position was ever saved.
	    					if(index!=-1)
	    						list.setSelectionFromTop(index, top);
	    				}
	                }
	            });
	        }
		}
	}
	
	
	/* Action Bar */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
        switch (item.getItemId()) {
        case R.id.action_refresh:
        	// Shows a toast, starts the animation that onReceive stops, and re-requests the
        	// download.
        	Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
			this.startProgressBarAnimation();
			this.startService();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	
	/**
	 * Broadcast receiver class
	 *
	 */
	private class VideoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			/* Reload the playlists from the database */
			VideosDatabaseHandler db = VideosDatabaseHandler.getInstance(context);
			ArrayList<VideoPlayList> items = db.getPlayLists();
			
			VideoPlayListFragment.this.setItemsInListview(items);
			
			/* Stop animation */
			VideoPlayListFragment.this.stopProgressBarAnimation();
		}
		
	}
	
	/**
     * Start the service that downloads the videos
     */
    private void startService()
    {
    	try{
    	
	    	/* Register the BroadcastReceiver with the intent values to be matched */
	    	IntentFilter intentFilter = new IntentFilter(
	    			"com.tormetia.culturarocafort.downloaded.videos");
	    	
	    	// The receiver field alone decides whether to register, so repeated calls from
	    	// onStart, onResume or refresh register only once until onPause.
	    	if(receiver==null)
	    	{	    		
	    		// Instantiates a new VideoBroadcastReceiver
	    		receiver = new VideoBroadcastReceiver();
	    		getActivity().registerReceiver(receiver, intentFilter);
	    	}
	    	
	    	/* Starts the IntentService */
	        Intent localIntent = new Intent(getActivity(),
	                YoutubeVideoDownloaderService.class);
	        // Requests the same download as VideoFragment; both fragments listen for the same
	        // "downloaded.videos" action.
	        localIntent.putExtra("url", Constants.youtubeURL);
	        getActivity().startService(localIntent); 
    	}
    	catch(Exception e)
    	{ e.printStackTrace(); }
    }
    
    private void setActionBar()
	{
		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		// The title is a literal string, the same one VideoFragment uses.
		actionBar.setTitle("Vídeos");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // getActivity is null before the fragment is attached, so the title is only set once
	    // attached.
	    if (isVisibleToUser && getActivity() != null) {
	        // fragment is visible and have created

	    	this.setActionBar();
	    }
	}
	
    /***
     * Metodo para poner la animacion de carga
     */
    public void startProgressBarAnimation() {
		DataStorage.pushProcess();
		// Each call is meant to be paired with stopProgressBarAnimation, which calls popProcess on
		// DataStorage.
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
    
    /***
     * Metodo para quitar la animacion de carga
     */
    public void stopProgressBarAnimation() {
		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);
	}
    
    
    /**
     * Get the video playlists from database
     */
    private ArrayList<VideoPlayList> getPlayListsFromDatabase()
	{
		// Obtains the shared handler through getInstance using the activity's base context.
		VideosDatabaseHandler db = VideosDatabaseHandler.getInstance(getActivity().getBaseContext());
		ArrayList<VideoPlayList> items = db.getPlayLists();
		return items;
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState)
	{
		int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        // top is the first visible row's pixel offset, negative when it is partly scrolled off,
        // and 0 when the list has no rows.
        int top = (v == null) ? 0 : v.getTop();
	    
		outState.putInt("index", index);
		outState.putInt("top", top);
		
		// The same Bundle is kept statically so setItemsInListview can restore the position later.
		VideoPlayListFragment.savedInstance=outState;
        super.onSaveInstanceState(outState);
    }
	
}
