/*
 * Shows a list of tweets held in DataStorage, starts TwitterDownloaderService to fetch fresh ones,
 * and rebuilds the list when the service's broadcast arrives. onCreateView and onResume both fill
 * the list from DataStorage when it already has items, then call startService. startService
 * registers a TwitterBroadcastReceiver at most once, guarded by the static isRegistered flag, and
 * starts the service with the Twitter URL from Constants. onPause unregisters the receiver, so
 * updates are only received while the fragment is resumed. The scroll position is saved into a
 * static Bundle by onSaveInstanceState, which onStop also calls, and is reapplied each time a new
 * adapter is set.
 */
package com.tormetia.culturarocafort.fragments.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.adapters.twitter.TwitterAdapter;
import com.tormetia.culturarocafort.services.TwitterDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

import twitter4j.Status;

/**
 * 
 * Twitter fragment
 *
 */
public class TwitterFragment extends Fragment {
 
	private ListView list;
	private TwitterBroadcastReceiver receiver;
	/**
	 * Static, so it is shared by every TwitterFragment instance; startService sets it when it
	 * registers and onPause clears it together with receiver.
	 */
	private static boolean isRegistered=false;
	/**
	 * Static holder of the last saved "index" and "top" values; it outlives the instance, so a
	 * recreated fragment can restore the scroll position.
	 */
	private static Bundle savedInstance;
	
	public TwitterFragment()
	{
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setHasOptionsMenu(true);
         
    }
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		Bundle outState = new Bundle();
    	
		// Calling onSaveInstanceState directly records the list position into savedInstance on
		// every stop, not only when the system saves state; this relies on list having been
		// created in onCreateView.
		onSaveInstanceState(outState);
    
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		try{
			if(isRegistered)
			{
				// Any exception from unregistering is printed and swallowed, so onPause always
				// completes; startService registers a receiver again on the next resume.
				getActivity().unregisterReceiver(receiver);
				isRegistered=false;
				this.receiver=null;
			}
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		/* Set action bar title */
		this.setActionBar();
		
		/* Refresh listview if it exists */ 
		ArrayList<Status> items = DataStorage.getTwitterData();
		
		if( (items!=null) && (items.size()>0))
		{
			// Rebuilds the adapter from cached data so tweets stored while no receiver was
			// registered still show up.
			this.setItemsInListview(items);
		}
		
		/* Service */
		this.startService();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		setHasOptionsMenu(true);
		
		View rootView = inflater.inflate(R.layout.twitter_fragment, container, false);
        
		/* ListView */
		list = (ListView) rootView.findViewById(R.id.twitter_list);
		View emptyview = rootView.findViewById(R.id.twitter_empty);
        list.setEmptyView(emptyview);
        
        
        /* Check if there are elements already stored */
		ArrayList<Status> items = DataStorage.getTwitterData();
		if(items!=null && items.size()>0)
		{
			// Shows cached tweets right away instead of waiting for the download; with no items
			// the empty view stays visible.
			this.setItemsInListview(items);
		}
        
        /* Animate progress bar */
        startProgressBarAnimation();
		
		/* Service */
        this.startService();
        
		return rootView;
	}
	
	
	private void setItemsInListview(final ArrayList<Status> items)
	{
		
		if(items!=null)
		{
		        
			
			// Get the activity associated to the fragment
		
			FragmentActivity activity = TwitterFragment.this.getActivity();
	        
	        // Needed check which be sure the activity exists
	        if (activity != null)
	        {
	            // When the background task ends, this code is executed on the
	            // main (UI) thread
	            activity.runOnUiThread(new Runnable() {
	                public void run() 
	                {
	                    // A new adapter replaces the previous one on each call, and the saved
	                    // position is reapplied so a refresh does not jump back to the top; for
	                    // example index 5 and top -30 put row 5 thirty pixels above the list's top
	                    // edge.
	                    TwitterAdapter adapter = new TwitterAdapter(getActivity(), R.layout.tweet_item, items);
	    				list.setAdapter(adapter);
	    				if(TwitterFragment.savedInstance!=null)
	    				{
	    					int index = TwitterFragment.savedInstance.getInt("index", -1);
	    					int top = TwitterFragment.savedInstance.getInt("top", 0);
	    					// -1 is the getInt default, meaning no position was ever saved, so
	    					// nothing is restored.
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
    	// inflate it with the current static menu	
		inflater.inflate(R.menu.menu_twitter_fragment, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        case R.id.action_refresh:
        	// Starts the animation that the receiver's onReceive stops, then re-runs startService,
        	// which skips re-registering if a receiver is already in place.
        	Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.action_refresh), Toast.LENGTH_SHORT).show();
			startProgressBarAnimation();
			startService();
            break;
        case R.id.action_tweet:
        		// Open the twitter web to write a tweet
        		Uri uri= Uri.parse("https://twitter.com/intent/tweet?text=@culturarocafort  ");
                // ACTION_VIEW hands the prefilled tweet URI to whichever app handles it, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
        	
        	break;
           
        default:
            return super.onOptionsItemSelected(item);
            
        }
        // Both handled items reach here and report the event as consumed.
        return true;
    }
	
	
	/**
	 * Broadcast receiver class
	 *
	 */
	private class TwitterBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			/* Refresh list */
			ArrayList<Status> data = DataStorage.getTwitterData();
			// setItemsInListview posts its UI work through runOnUiThread, so it is also usable
			// from threads other than the main one.
			TwitterFragment.this.setItemsInListview(data);
			
			/* Stop animation */
			TwitterFragment.this.stopProgressBarAnimation();
			
		}
		
	}
	
	/**
     * Start the service that downloads the tweets
     */
    private void startService()
    {
    	try{
    	
	    	/* Register the BroadcastReceiver with the intent values to be matched */
	    	IntentFilter intentFilter = new IntentFilter(
	    			"com.tormetia.culturarocafort.downloaded.twitter");
	    	
	    	// Both checks must pass before a new receiver is created; because isRegistered is
	    	// static, a flag left true by another instance skips registration here.
	    	if(!isRegistered && receiver==null)
	    	{	    		
	    		// Instantiates a new TwitterBroadcastReceiver
	    		receiver = new TwitterBroadcastReceiver();
	    		getActivity().registerReceiver(receiver, intentFilter);
	    		isRegistered=true;
	    	}
	    	
	    	/* Starts the IntentService */
	        Intent localIntent = new Intent(getActivity(),
	                TwitterDownloaderService.class);
	        // The service gets its source address as the "url" extra; the receiver reacts only to
	        // broadcasts carrying the filter's action.
	        localIntent.putExtra("url", Constants.twitterURL);
	        getActivity().startService(localIntent); 
    	}
    	catch(Exception e)
    	{ e.printStackTrace(); }
    }
    
    /***
     * Metodo para poner la animacion de carga
     */
    public void startProgressBarAnimation() {
		DataStorage.pushProcess();
		// Each start is meant to be matched by stopProgressBarAnimation in the receiver, which
		// calls popProcess on DataStorage.
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
    
    /***
     * Metodo para quitar la animacion de carga
     */
    public void stopProgressBarAnimation() {
		DataStorage.popProcess();
		getActivity().setProgressBarIndeterminateVisibility(false);
	}
    
    private void setActionBar()
    {
		// Assumes the host activity is an ActionBarActivity; any other host would throw a
		// ClassCastException.
		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.bar_title_twitter));
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // getActivity returns null when this is called before the fragment is attached, so the
	    // title is only set once attached.
	    if (isVisibleToUser && getActivity() != null) {
	        // fragment is visible and have created

	    	this.setActionBar();
	    }
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
    
		int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        // top is the first visible row's offset; a row scrolled 40 px off gives -40, and with no
        // child rows it is 0.
        int top = (v == null) ? 0 : v.getTop();
	    
		outState.putInt("index", index);
		outState.putInt("top", top);
		
		// The same Bundle is kept statically, which is what setItemsInListview reads back on the
		// next fill.
		TwitterFragment.savedInstance=outState;
        super.onSaveInstanceState(outState);
    }
	
}
