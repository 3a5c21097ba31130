/*
 * Lists YouTube videos read from VideosDatabaseHandler and starts YoutubeVideoDownloaderService to
 * refresh them. startService is called from onStart, from onResume only when the database is
 * empty, and from the refresh menu item; it registers a VideoBroadcastReceiver only while the
 * receiver field is null, and onPause unregisters it and resets the field. When the broadcast
 * arrives, the list is filled from DataStorage.getVideos rather than from the database, and the
 * loading animation is stopped. Tapping a video stores it in DataStorage, then either loads its
 * page in WebViewFragment's WebView on a two-pane layout or opens VideoPlayerActivity with the
 * video id. The scroll position is kept in a static Bundle and restored on every refill.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.video.VideoPlayerActivity;
import com.tormetia.culturarocafort.adapters.videos.VideoAdapter;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.fragments.other.WebViewFragment;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.services.YoutubeVideoDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;

import java.util.ArrayList;

/**
 * 
 * Videos fragment
 *
 */
public class VideoFragment extends Fragment {
 
	private ListView list;
	private VideoBroadcastReceiver receiver;
	/**
	 * Static, so the saved scroll state survives this instance and is shared by every
	 * VideoFragment.
	 */
	private static Bundle savedInstance;
	
	public VideoFragment()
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
	
	    // onStart runs before onResume, so a download is started each time the fragment starts;
	    // the receiver it registers is reused by later startService calls until onPause clears it.
	    startService();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		Bundle outState = new Bundle();
    	
		// Calling onSaveInstanceState directly stores the current list position into savedInstance
		// on every stop; this relies on list already existing from onCreateView.
		onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		try{
			// Unlike the Twitter fragment there is no static flag; the receiver field alone tells
			// whether a receiver is registered.
			if(receiver!=null)
			{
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
		ArrayList<Video> items = this.getVideosFromDatabase();
		
		// An empty database shows the animation and requests a download; otherwise the stored
		// videos are shown and no new request is made here.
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
		
		View rootView = inflater.inflate(R.layout.video_fragment, container, false);
        
		/* ListView */
		list = (ListView) rootView.findViewById(R.id.video_list);
		View emptyview = rootView.findViewById(R.id.video_empty);
        list.setEmptyView(emptyview);
        
        
        /* Check if there are elements already stored */
		ArrayList<Video> items = this.getVideosFromDatabase();
		// Shows stored videos immediately; the empty view remains when the database has none.
		if(items.size()>0)
		{
			this.setItemsInListview(items);
		}
		
		// The animation is started on every view creation and is stopped by the receiver when the
		// broadcast arrives.
		this.startProgressBarAnimation();
		
		return rootView;
	}
	
	
	private void setItemsInListview(final ArrayList<Video> items)
	{
		if(items!=null)
		{
	        
        	/* On Item click listener */
        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		  @Override
        		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        		  {
        			// ListView Clicked item value			
        			Video it    = (Video)list.getItemAtPosition(position);
        			String videoID = it.getId();
        			
        			// The selected video is stored in DataStorage before either branch runs.
        			DataStorage.setVideo(it);
        			
        			// 获得跟这部视频相关的页面的信息
        			String link=it.getUrl();
        			
        			// 在平板上刷新 FrameLayout
        			if(MainActivity.mTwoPane)
        			{
        				// On a two-pane layout the page is shown in the WebView that
        				// WebViewFragment exposes; if it returns null, the tap only stores the
        				// video.
        				WebView browser=WebViewFragment.getWebView();
        				if(browser!=null)
        				{
        					browser.loadUrl(link);
        					// JavaScript is enabled and a client is installed so that links
        					// followed inside the page load in this same WebView.
        					browser.getSettings().setJavaScriptEnabled(true);
	  	        		
        					browser.setWebViewClient(new WebViewClient() {
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
										view.loadUrl(url);
										// Loaded above, so true stops the WebView loading it again.
										return true;
										}
        						});
        				}
        			}
        			// Smartphone, 前后跳转
        			else
        			{
        				// On a phone only the id travels to the player, as the "videoID" extra.
        				Intent client = new Intent(getActivity().getApplicationContext(), VideoPlayerActivity.class);
        				client.putExtra("videoID", videoID);
        				startActivity(client);
        			}
        		  }
        		});
		
			// Get the activity associated to the fragment
		
			FragmentActivity activity = VideoFragment.this.getActivity();
	        
	        // Needed check which be sure the activity exists
	        if (activity != null)
	        {
	            // When the background task ends, this code is executed on the
	            // main (UI) thread
	            activity.runOnUiThread(new Runnable() {
	                public void run() 
	                {
	                    // A new adapter replaces any previous one, and the saved position is
	                    // reapplied; for example index 3 and top -12 scroll row 3 twelve pixels
	                    // above the top edge.
	                    VideoAdapter adapter = new VideoAdapter(getActivity(), R.layout.post_item, items);
	    				list.setAdapter(adapter);
	    				if(VideoFragment.savedInstance!=null)
	    				{
	    					int index = VideoFragment.savedInstance.getInt("index", -1);
	    					int top = VideoFragment.savedInstance.getInt("top", 0);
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
			
			/* Refresh list */
			ArrayList<Video> data = DataStorage.getVideos();
			// Fills the list from DataStorage.getVideos, not from the database, so it shows
			// whatever the service left in DataStorage.
			VideoFragment.this.setItemsInListview(data);
			
			/* Stop animation */
			VideoFragment.this.stopProgressBarAnimation();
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
	    	
	    	// Registers only when no receiver is held; onPause resets the field, so a later start
	    	// registers again.
	    	if(receiver==null)
	    	{	    		
	    		// Instantiates a new VideoBroadcastReceiver
	    		receiver = new VideoBroadcastReceiver();
	    		getActivity().registerReceiver(receiver, intentFilter);
	    	}
	    	
	    	/* Starts the IntentService */
	        Intent localIntent = new Intent(getActivity(),
	                YoutubeVideoDownloaderService.class);
	        // The service gets its source address as the "url" extra; the receiver reacts only to
	        // the "downloaded.videos" action.
	        localIntent.putExtra("url", Constants.youtubeURL);
	        getActivity().startService(localIntent); 
    	}
    	catch(Exception e)
    	{ e.printStackTrace(); }
    }
    
    private void setActionBar()
	{
		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		// The title is a literal string rather than a string resource.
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
		// Paired with stopProgressBarAnimation, which calls popProcess on DataStorage when the
		// broadcast arrives.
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
     * Get the videos from database
     */
    private ArrayList<Video> getVideosFromDatabase()
	{
		// Obtains the shared handler through getInstance using the activity's base context.
		VideosDatabaseHandler db = VideosDatabaseHandler.getInstance(getActivity().getBaseContext());
		ArrayList<Video> items = db.getVideos();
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
		
		// The same Bundle is kept statically for setItemsInListview to read back.
		VideoFragment.savedInstance=outState;
        super.onSaveInstanceState(outState);
    }
	
}
