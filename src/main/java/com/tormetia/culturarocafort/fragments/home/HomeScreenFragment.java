/*
 * Builds the home screen: up to four events and up to five posts, read from the local event and
 * post databases, plus tiles that open other sections. While the first run is marked running, it
 * shows an empty placeholder frame. In that state onCreate registers StartupBroadcastReceiver on
 * the activity, and drawing waits for the startup broadcast. Otherwise each onResume starts the
 * event and post download services and registers UpdaterBroadcastReceiver, so each finished
 * download redraws through drawContents, which swaps the frame for the grid and refills both
 * lists; onPause releases both receivers. Section tiles swap in new fragments and record each one
 * in MainActivity.displayedFragment.
 */
package com.tormetia.culturarocafort.fragments.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.fragments.events.EventViewerFragment;
import com.tormetia.culturarocafort.fragments.events.EventsFragment;
import com.tormetia.culturarocafort.fragments.facebook.FacebookFragment;
import com.tormetia.culturarocafort.fragments.other.ContactFragment;
import com.tormetia.culturarocafort.fragments.other.InformationFragment;
import com.tormetia.culturarocafort.fragments.other.WebViewFragment;
import com.tormetia.culturarocafort.fragments.photos.PhotosFragment;
import com.tormetia.culturarocafort.fragments.posts.PostCategoryFragment;
import com.tormetia.culturarocafort.fragments.posts.PostFragment;
import com.tormetia.culturarocafort.fragments.posts.PostViewerFragment;
import com.tormetia.culturarocafort.fragments.twitter.TwitterFragment;
import com.tormetia.culturarocafort.fragments.videos.VideosFragment;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.services.EventsDownloadService;
import com.tormetia.culturarocafort.services.PostDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class HomeScreenFragment extends Fragment{

	/**
	 * Static, so it is shared by every instance of this fragment, while receiver belongs to one
	 * instance. registerStartupReceiver registers only when this flag is false and receiver is
	 * null, and onPause clears both together.
	 */
	private static boolean isRegistered = false;
	/**
	 * Startup receiver registered on the activity during a first run; it is non-null from
	 * registerStartupReceiver until a successful unregister in onPause.
	 */
	private StartupBroadcastReceiver receiver; 
	/**
	 * One receiver shared by startEventUpdater and startPostUpdater for both download-finished
	 * actions. It is registered on the application context and set to null in onPause, so each
	 * later onResume creates a new one.
	 */
	private UpdaterBroadcastReceiver updateReceiver;

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the home title on each resume, as setUserVisibleHint also does when the
		// fragment is shown.
		setActionBar();
		// During a first run the placeholder frame is shown again and drawContents(false) fills
		// nothing, so the screen waits for the startup broadcast handled by
		// StartupBroadcastReceiver.
		if(DataStorage.isFirstRunRunning()){
			setFrame(getView());
			drawContents(false);
		}
		else{
			//If it's not first run, we want again our posts and events to be up-to-date.
			startEventUpdater();
			// Both updaters register updateReceiver before starting their service, so each
			// finished download redraws the screen.
			startPostUpdater();
			// Draws at once from whatever the databases already hold and swaps the placeholder
			// frame for the grid; the receiver redraws again once new data arrives.
			drawContents(true);
		}
	}
	/**
	 * The flag and field are cleared only after a successful unregister, so the next onCreate
	 * during a first run can register again. If unregisterReceiver throws, the exception is only
	 * printed and both stay set, so registerStartupReceiver will not register another receiver.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try{
			// Unregistered from the application context, the same context startEventUpdater and
			// startPostUpdater registered it on.
			if(updateReceiver!=null){
				getActivity().getApplicationContext().unregisterReceiver(updateReceiver);
				updateReceiver = null;
			}
			// The startup receiver was registered on the activity, so it is released from the
			// activity.
			if(receiver!=null && isRegistered){
				getActivity().unregisterReceiver(receiver); 
				isRegistered = false;
				receiver = null;
			}
		}			
		catch(Exception e){
			e.printStackTrace();
		}	

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Only a first run needs the startup broadcast; later runs refresh through the updaters
		// started in onResume.
		if(DataStorage.isFirstRunRunning())
			registerStartupReceiver();
	}

	/**
	 * Registers StartupBroadcastReceiver on the activity for the startup action. The receiver must
	 * be unregistered from the same activity, which onPause does.
	 */
	private void registerStartupReceiver(){
		try{
			IntentFilter statusIntentFilter = new IntentFilter("com.tormetia.culturarocafort.startup");
			// Both checks prevent a second registration, for example when onCreate runs again
			// before onPause has cleared the state.
			if(!isRegistered && receiver == null){
				receiver = new StartupBroadcastReceiver();
				getActivity().registerReceiver(receiver,statusIntentFilter);
				isRegistered = true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Fills the view already on screen, or before onCreateView has returned a fresh layout with no
	 * parent, and returns it. The visibility switch acts on getView(), so removeFrameLayout=true
	 * needs onCreateView to have returned. The view is filled only once the first run is no longer
	 * running.
	 */
	private View drawContents(boolean removeFrameLayout){
		//Inflate the items
		LayoutInflater inflater = getLayoutInflater(new Bundle());
		View view = getView() != null ? getView() : inflater.inflate(R.layout.home_screen_fragment, null, false);
		
		// true is passed from the non-first-run branch of onResume and from both receivers, where
		// the view exists; false is passed from onCreateView and during a first run.
		if(removeFrameLayout){
			//Setting the visibility of the empty frame in the case where exists:
			((FrameLayout)getView().findViewById(R.id.home_screen_empty)).setVisibility(View.GONE);
			GridLayout grid = (GridLayout) getView().findViewById(R.id.home_screen_grid);
			grid.setVisibility(View.VISIBLE);
		}
		
		//Not trying to download any information?
		if(!DataStorage.isFirstRunRunning()){
			//Set up the next events:
			view = setNextEvents(view);
			//Set up the last news:
			view = setLatestPosts(view);
			//Set up the buttons:
			view = homeScreenButtons(view);
		}
		
		return view;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		//That's what will appear in the screen.
		View view = inflater.inflate(R.layout.home_screen_fragment, container, false);
		// Hides the activity's indeterminate progress indicator each time the home layout is
		// built.
		getActivity().setProgressBarIndeterminateVisibility(false); 
		
		try{
			// During a first run the layout starts with the empty frame visible and the grid
			// hidden.
			if(DataStorage.isFirstRunRunning()){
				setFrame(view);
			}
			
			// getView() is still null at this point, so drawContents inflates its own layout, and
			// that one replaces view; onResume applies setFrame again through getView() during a
			// first run. If anything throws, the exception is printed and the last assigned view
			// is returned.
			view = drawContents(false);
				
		
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		//finally, we return the view
		return view;
	}

	/**
	 * Placeholder state, the reverse of the visibility switch drawContents makes when passed true.
	 */
	private void setFrame(View view) {
		((FrameLayout)view.findViewById(R.id.home_screen_empty)).setVisibility(View.VISIBLE);
		((GridLayout)view.findViewById(R.id.home_screen_grid)).setVisibility(View.GONE);
		
	}	
	
	
	

	/**
	 * Adds no items of its own; setHasOptionsMenu in onCreate is what lets item selections reach
	 * onOptionsItemSelected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// The refresh action is reported as handled and starts nothing here; any other id returns
		// the superclass result.
		case R.id.action_refresh:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}	
	}

	private void setActionBar(){
		// The host must be an ActionBarActivity, or this cast throws ClassCastException.
		ActionBar bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		bar.setTitle(getResources().getString(R.string.bar_home_title));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Sets the title when the fragment becomes visible to the user, in addition to onResume.
		if(isVisibleToUser){
			setActionBar();
		}	
	}

	/**
	 * Wires nine tiles, each to one navigation method below. The clicked view is passed along, but
	 * none of those methods read it. Each id must resolve to a LinearLayout in the home layout, or
	 * the cast or the listener call throws.
	 */
	private View homeScreenButtons(View view){
		//Facebook
				LinearLayout facebook = (LinearLayout)view.findViewById(R.id.home_screen_launch_facebook);
				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setFacebookTab(v);

					}
				});


				//Twitter
				LinearLayout twitter= (LinearLayout)view.findViewById(R.id.home_screen_launch_twitter);
				twitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTwitterTab(v);

					}
				});		
				
				// Photos
				LinearLayout photos = (LinearLayout)view.findViewById(R.id.home_screen_launch_photos);
				photos.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPhotosTab(v);

					}
				});		
				
				//Videos
				
				LinearLayout videos = (LinearLayout)view.findViewById(R.id.home_screen_launch_videos);
				videos.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setVideosTab(v);

					}
				});						
				
				
				//Last News
				LinearLayout news = (LinearLayout)view.findViewById(R.id.linear_last_news);
				// The news header opens the full post list, while the single post slots filled in
				// setLatestPosts open one post each.
				news.setOnClickListener(new View.OnClickListener() {
					@Override				
					public void onClick(View v) {
						showNews(v);

					}
				});					
				//Next events
				LinearLayout events = (LinearLayout)view.findViewById(R.id.linear_next_events);
				// The events header likewise opens the full event list rather than a single event.
				events.setOnClickListener(new View.OnClickListener() {
					@Override				
					public void onClick(View v) {
						showEvents(v);

					}
				});							
				
				//Information
				LinearLayout information = (LinearLayout)view.findViewById(R.id.home_screen_launch_information);
				information.setOnClickListener(new View.OnClickListener() {
					@Override				
					public void onClick(View v) {
						showInformation(v);

					}
				});									
				
				//Services
				LinearLayout services= (LinearLayout)view.findViewById(R.id.home_screen_launch_services);
				services.setOnClickListener(new View.OnClickListener() {
					@Override				
					public void onClick(View v) {
						showServices(v);

					}
				});											
				
				//Contact
				LinearLayout contact= (LinearLayout)view.findViewById(R.id.home_screen_launch_contact);
				contact.setOnClickListener(new View.OnClickListener() {
					@Override				
					public void onClick(View v) {
						showContact(v);

					}
				});	
				return view;
	}
	
	/**
	 * Slot k (first to fourth) is shown when at least k events exist and hidden otherwise, and
	 * events past the fourth are ignored. With two events, the first and second slots are filled
	 * and the third and fourth are set to GONE. An empty list leaves all four slots as the layout
	 * had them.
	 */
	private View setNextEvents(View view){
		// Read from the database on the main thread each time contents are drawn, including each
		// receiver callback.
		ArrayList<Event> events = this.getNextEvents();
		if(events.size()!=0){
			//it's expected zero to four events in this screen
			//Zero case is handled at the outer if
			//1 event available
			LinearLayout wrapper = (LinearLayout)view.findViewById(R.id.home_screen_events_first);
			if(events.size()>=1){
				wrapper.setVisibility(View.VISIBLE);
				Event aux = events.get(0);
				
				ImageView image = ((ImageView)view.findViewById(R.id.home_screen_events_first_picture));
				String imageURL = aux.getThumbnail();
				// An empty thumbnail URL skips loading, leaving whatever image the view already
				// holds. Picasso shows the launcher icon while loading and on error, and scales
				// the picture to 300 by 300 pixels.
				if(imageURL.length()>0){
					try{
						Picasso.with(getActivity().getApplicationContext())
						.load(imageURL)
						.placeholder(R.drawable.ic_launcher)
						.resize(300, 300)
						.error(R.drawable.ic_launcher)
						.into(image);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}

				TextView eventTitle = ((TextView)view.findViewById(R.id.home_screen_events_first_title));
				// unescapeHtml4 turns HTML entities into characters, so a stored title of Music
				// &amp; Dance shows as Music & Dance.
				eventTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
				TextView eventDate = ((TextView)view.findViewById(R.id.home_screen_events_first_date));
				// The start date is formatted by DateUtils.convertToEventDate before unescaping;
				// the output format is decided there.
				eventDate.setText(StringEscapeUtils.unescapeHtml4(DateUtils.convertToEventDate(aux.getStart_date())));
				TextView eventPlace = ((TextView)view.findViewById(R.id.home_screen_events_first_place));
				eventPlace.setText(StringEscapeUtils.unescapeHtml4(aux.getVenue()));
				
				// A final copy lets the anonymous listener capture this slot's event.
				final Event finalAux = aux;
				// Opens the event viewer with the id under key "event", replacing content_frame
				// and adding to the back stack so Back returns here. This path does not update
				// MainActivity.displayedFragment.
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = finalAux.getId();
						Bundle arguments = new Bundle();
						arguments.putInt("event", id);
						EventViewerFragment fragment = new EventViewerFragment();
						fragment.setArguments(arguments);
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					}
				});
			}
			else{
				wrapper.setVisibility(View.GONE);
			}
			
			//2 events available
			wrapper = (LinearLayout)view.findViewById(R.id.home_screen_events_second);
			// Same steps as the first slot, using the event at index 1.
			if(events.size()>=2){
				wrapper.setVisibility(View.VISIBLE);
				Event aux = events.get(1);
				
				ImageView image = ((ImageView)view.findViewById(R.id.home_screen_events_second_picture));
				String imageURL = aux.getThumbnail();
				if(imageURL.length()>0){
					try{
						Picasso.with(getActivity().getApplicationContext())
						.load(imageURL)
						.placeholder(R.drawable.ic_launcher)
						.resize(300, 300)
						.error(R.drawable.ic_launcher)
						.into(image);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}

				TextView eventTitle = ((TextView)view.findViewById(R.id.home_screen_events_second_title));
				eventTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
				TextView eventDate = ((TextView)view.findViewById(R.id.home_screen_events_second_date));
				eventDate.setText(StringEscapeUtils.unescapeHtml4(DateUtils.convertToEventDate(aux.getStart_date())));
				TextView eventPlace = ((TextView)view.findViewById(R.id.home_screen_events_second_place));
				eventPlace.setText(StringEscapeUtils.unescapeHtml4(aux.getVenue()));
				
				final Event finalAux = aux;
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = finalAux.getId();
						Bundle arguments = new Bundle();
						arguments.putInt("event", id);
						EventViewerFragment fragment = new EventViewerFragment();
						fragment.setArguments(arguments);
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					}
				});
			}
			else{
				wrapper.setVisibility(View.GONE);
			}
			
			//3 Events available
			wrapper = (LinearLayout)view.findViewById(R.id.home_screen_events_third);
			// Same steps, using the event at index 2.
			if(events.size()>=3){
				wrapper.setVisibility(View.VISIBLE);
				Event aux = events.get(2);
				
				ImageView image = ((ImageView)view.findViewById(R.id.home_screen_events_third_picture));
				String imageURL = aux.getThumbnail();
				if(imageURL.length()>0){
					try{
						Picasso.with(getActivity().getApplicationContext())
						.load(imageURL)
						.placeholder(R.drawable.ic_launcher)
						.resize(300, 300)
						.error(R.drawable.ic_launcher)
						.into(image);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}

				TextView eventTitle = ((TextView)view.findViewById(R.id.home_screen_events_third_title));
				eventTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
				TextView eventDate = ((TextView)view.findViewById(R.id.home_screen_events_third_date));
				eventDate.setText(StringEscapeUtils.unescapeHtml4(DateUtils.convertToEventDate(aux.getStart_date())));
				TextView eventPlace = ((TextView)view.findViewById(R.id.home_screen_events_third_place));
				eventPlace.setText(StringEscapeUtils.unescapeHtml4(aux.getVenue()));
				
				final Event finalAux = aux;
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = finalAux.getId();
						Bundle arguments = new Bundle();
						arguments.putInt("event", id);
						EventViewerFragment fragment = new EventViewerFragment();
						fragment.setArguments(arguments);
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					}
				});
			}
			else{
				wrapper.setVisibility(View.GONE);
			}
			
			//4 events available
			wrapper = (LinearLayout)view.findViewById(R.id.home_screen_events_fourth);
			// Same steps, using the event at index 3, the last one this screen shows.
			if(events.size()>=4){
				wrapper.setVisibility(View.VISIBLE);
				Event aux = events.get(3);
				
				ImageView image = ((ImageView)view.findViewById(R.id.home_screen_events_fourth_picture));
				String imageURL = aux.getThumbnail();
				if(imageURL.length()>0){
					try{
						Picasso.with(getActivity().getApplicationContext())
						.load(imageURL)
						.placeholder(R.drawable.ic_launcher)
						.resize(300, 300)
						.error(R.drawable.ic_launcher)
						.into(image);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}

				TextView eventTitle = ((TextView)view.findViewById(R.id.home_screen_events_fourth_title));
				eventTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
				TextView eventDate = ((TextView)view.findViewById(R.id.home_screen_events_fourth_date));
				eventDate.setText(StringEscapeUtils.unescapeHtml4(DateUtils.convertToEventDate(aux.getStart_date())));
				TextView eventPlace = ((TextView)view.findViewById(R.id.home_screen_events_fourth_place));
				eventPlace.setText(StringEscapeUtils.unescapeHtml4(aux.getVenue()));
				
				final Event finalAux = aux;
				wrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = finalAux.getId();
						Bundle arguments = new Bundle();
						arguments.putInt("event", id);
						EventViewerFragment fragment = new EventViewerFragment();
						fragment.setArguments(arguments);
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					}
				});
			}
			else{
				wrapper.setVisibility(View.GONE);
			}
			
			
		}
		return view;
	}
	
	/**
	 * The first post fills the large main card, and posts at indexes 1 to 4 fill the four small
	 * slots; anything past index 4 is ignored. With three posts, the main card and the first two
	 * slots are filled and the third and fourth slots are left as they are. Nothing is drawn if
	 * the list is empty or its first entry is null.
	 */
	private View setLatestPosts(View view){
		ArrayList<Post> posts = this.getLatestPosts();
		// 5 Posts are expected to display, because the first one is detached from the rest
		if(posts.size()!=0){
			// Declared final so the main card's listener can capture it.
			final Post post = posts.get(0);
			
			RelativeLayout mainWrapper = (RelativeLayout)view.findViewById(R.id.home_screen_main_wrapper);
			if(post!=null){
				ImageView image = (ImageView)view.findViewById(R.id.home_screen_main_image);
				
				String imageURL = post.getThumbnail();
				if(imageURL.length()>0){
					try{
						Picasso.with(getActivity().getApplicationContext())
						.load(imageURL)
						.placeholder(R.drawable.ic_launcher)
						.resize(300, 300)
						.error(R.drawable.ic_launcher)
						.into(image);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				TextView postTitle = (TextView)view.findViewById(R.id.home_screen_main_title);
				postTitle.setText(StringEscapeUtils.unescapeHtml4(post.getTitle()));
				TextView postDescription = (TextView)view.findViewById(R.id.home_screen_main_description);
				// The excerpt is unescaped first and then parsed by Html.fromHtml, so markup in it
				// is rendered as styled text rather than shown as tags.
				postDescription.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml4(post.getExcerpt())));
				TextView postDate = (TextView)view.findViewById(R.id.home_screen_main_date);
				// Post dates go through the same formatter as event start dates.
				postDate.setText(DateUtils.convertToEventDate(post.getDate()));
				
				// Opens the post viewer with the id under key "post", replacing content_frame and
				// adding to the back stack.
				mainWrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = post.getId();
						Bundle arguments = new Bundle();
						arguments.putInt("post", id);
						PostViewerFragment fragment = new PostViewerFragment();
						fragment.setArguments(arguments);
						getActivity().getSupportFragmentManager()
						.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
					}
				});
				
				
				// Missing posts are skipped
				Post aux = posts.size()>1 ? posts.get(1) : null;
				// Slot views are looked up before the null check, but they are changed only when a
				// post exists for the slot.
				LinearLayout wrapper = (LinearLayout)view.findViewById(R.id.home_screen_news_first);
				if(aux!=null){
					ImageView newsImage = ((ImageView)view.findViewById(R.id.home_screen_news_first_picture));
					
					imageURL = aux.getThumbnail();
					if(imageURL.length()>0){
						try{
							Picasso.with(getActivity().getApplicationContext())
							.load(imageURL)
							.placeholder(R.drawable.ic_launcher)
							.resize(300, 300)
							.error(R.drawable.ic_launcher)
							.into(newsImage);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}

					TextView newsTitle = ((TextView)view.findViewById(R.id.home_screen_news_first_title));
					newsTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
					TextView newsDate = ((TextView)view.findViewById(R.id.home_screen_news_first_date));
					newsDate.setText(DateUtils.convertToEventDate(aux.getDate()));
					
					final Post finalAux = aux;
					wrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = finalAux.getId();
							Bundle arguments = new Bundle();
							arguments.putInt("post", id);
							PostViewerFragment fragment = new PostViewerFragment();
							fragment.setArguments(arguments);
							getActivity().getSupportFragmentManager()
							.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
						}
					});
				}
				
				// Same steps for index 2; aux is reused across slots, and each slot takes its own
				// final copy for its listener.
				aux = posts.size()>2 ? posts.get(2) : null;
				wrapper = (LinearLayout)view.findViewById(R.id.home_screen_news_second);
				if(aux!=null){
					ImageView newsImage = ((ImageView)view.findViewById(R.id.home_screen_news_second_picture));
					
					imageURL = aux.getThumbnail();
					if(imageURL.length()>0){
						try{
							Picasso.with(getActivity().getApplicationContext())
							.load(imageURL)
							.placeholder(R.drawable.ic_launcher)
							.resize(300, 300)
							.error(R.drawable.ic_launcher)
							.into(newsImage);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}

					TextView newsTitle = ((TextView)view.findViewById(R.id.home_screen_news_second_title));
					newsTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
					TextView newsDate = ((TextView)view.findViewById(R.id.home_screen_news_second_date));
					newsDate.setText(DateUtils.convertToEventDate(aux.getDate()));
					
					final Post finalAux = aux;
					wrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = finalAux.getId();
							Bundle arguments = new Bundle();
							arguments.putInt("post", id);
							PostViewerFragment fragment = new PostViewerFragment();
							fragment.setArguments(arguments);
							getActivity().getSupportFragmentManager()
							.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
						}
					});
				}
				
				// Same steps for index 3.
				aux = posts.size()>3 ? posts.get(3) : null;
				wrapper = (LinearLayout)view.findViewById(R.id.home_screen_news_third);
				if(aux!=null){
					ImageView newsImage = ((ImageView)view.findViewById(R.id.home_screen_news_third_picture));
					
					imageURL = aux.getThumbnail();
					if(imageURL.length()>0){
						try{
							Picasso.with(getActivity().getApplicationContext())
							.load(imageURL)
							.placeholder(R.drawable.ic_launcher)
							.resize(300, 300)
							.error(R.drawable.ic_launcher)
							.into(newsImage);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}

					TextView newsTitle = ((TextView)view.findViewById(R.id.home_screen_news_third_title));
					newsTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
					TextView newsDate = ((TextView)view.findViewById(R.id.home_screen_news_third_date));
					newsDate.setText(DateUtils.convertToEventDate(aux.getDate()));
					
					final Post finalAux = aux;
					wrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = finalAux.getId();
							Bundle arguments = new Bundle();
							arguments.putInt("post", id);
							PostViewerFragment fragment = new PostViewerFragment();
							fragment.setArguments(arguments);
							getActivity().getSupportFragmentManager()
							.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
						}
					});
				}
				
				// Same steps for index 4, the last post this screen shows.
				aux = posts.size()>4 ? posts.get(4) : null;
				wrapper = (LinearLayout)view.findViewById(R.id.home_screen_news_fourth);
				if(aux!=null){
					ImageView newsImage = ((ImageView)view.findViewById(R.id.home_screen_news_fourth_picture));
					
					imageURL = aux.getThumbnail();
					if(imageURL.length()>0){
						try{
							Picasso.with(getActivity().getApplicationContext())
							.load(imageURL)
							.placeholder(R.drawable.ic_launcher)
							.resize(300, 300)
							.error(R.drawable.ic_launcher)
							.into(newsImage);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					

					TextView newsTitle = ((TextView)view.findViewById(R.id.home_screen_news_fourth_title));
					newsTitle.setText(StringEscapeUtils.unescapeHtml4(aux.getTitle()));
					TextView newsDate = ((TextView)view.findViewById(R.id.home_screen_news_fourth_date));
					newsDate.setText(DateUtils.convertToEventDate(aux.getDate()));
					
					final Post finalAux = aux;
					wrapper.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = finalAux.getId();
							Bundle arguments = new Bundle();
							arguments.putInt("post", id);
							PostViewerFragment fragment = new PostViewerFragment();
							fragment.setArguments(arguments);
							getActivity().getSupportFragmentManager()
							.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
						}
					});
				}
				
			}
		}
		return view;
	}
	
	private ArrayList<Post> getLatestPosts() {
		// Uses the shared handler instance, obtained with the application context, and asks only
		// for the category in Constants.news_category_id.
		PostDatabaseHandler handler = PostDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<Post> posts = handler.getLatestNews(Constants.news_category_id);
		return posts;
	}

	private ArrayList<Event> getNextEvents() {
		// How many events come back and in what order is decided by the handler; setNextEvents
		// just takes them in list order.
		EventDatabaseHandler handler = EventDatabaseHandler.getInstance(getActivity().getApplicationContext());
		ArrayList<Event> items = handler.getNextEvents();
		return items;
	}
	
	/**
	 * Replaces content_frame with a new fragment, adds the step to the back stack, and records the
	 * fragment in the static MainActivity.displayedFragment right after commit, which only
	 * schedules the transaction. The tab methods below follow this pattern unless noted.
	 */
	public void setFacebookTab(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new FacebookFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	/**
	 * Unlike the other tabs, no back stack entry is added. In two-pane mode the detail container
	 * first gets a new WebViewFragment in its own transaction, and then content_frame gets the
	 * Twitter fragment.
	 */
	public void setTwitterTab(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new TwitterFragment();
		
		if(MainActivity.mTwoPane){
			fragmentManager.beginTransaction().replace(R.id.item_detail_container,new WebViewFragment()).commit();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
			.commit();
		}
		else{
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
		MainActivity.displayedFragment = fragment;
	}
	
	/**
	 * In two-pane mode, photos go into the detail container and the activity's content_frame is
	 * hidden. In single-pane mode, they replace content_frame like the other tabs.
	 */
	public void setPhotosTab(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new PhotosFragment();
		
		if(MainActivity.mTwoPane){
			fragmentManager.beginTransaction().replace(R.id.item_detail_container, fragment)
			.addToBackStack(null)
			.commit();
			// Visibility is set directly on the activity's view, outside the transaction, so
			// popping the back stack does not by itself show content_frame again.
			getActivity().findViewById(R.id.content_frame).setVisibility(View.GONE);
		}
		else{
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
			.addToBackStack(null)
			.commit();
		}
		MainActivity.displayedFragment = fragment;
		
	}
	
	public void setVideosTab(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new VideosFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	public void showNews(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new PostFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	public void showEvents(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new EventsFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	
	
	public void showInformation(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new InformationFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	public void showServices(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new PostCategoryFragment();
		Bundle bundle = new Bundle();
		// Passes a single-element category array under key "categories" to the category screen.
		bundle.putIntArray("categories", new int[]{ 49 });
		fragment.setArguments(bundle);
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	public void showContact(View v){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new ContactFragment();
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
		.addToBackStack(null)
		.commit();
		MainActivity.displayedFragment = fragment;
	}
	
	/**
	 * Registers updateReceiver on the application context before starting the service, so a
	 * download-finished broadcast sent soon after startService is not missed. If registration or
	 * the URL lookup throws, the exception is printed and the service is not started.
	 */
	private void startEventUpdater(){
		try{
			IntentFilter statusIntentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.events");
			if(updateReceiver == null) updateReceiver = new UpdaterBroadcastReceiver();
			getActivity().getApplicationContext().registerReceiver(updateReceiver,statusIntentFilter);
			
			
			//Creating and firing the service till update
			Intent intent = new Intent(getActivity().getApplicationContext(), EventsDownloadService.class);
			// The download address comes from Constants.getEventsURL and reaches the service as
			// the "url" extra.
			intent.putExtra("url", Constants.getEventsURL(getActivity().getApplicationContext()));
			getActivity().getApplicationContext().startService(intent);
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}
	/**
	 * Same as startEventUpdater, but for posts. It reuses the receiver created there when one
	 * exists, so either download finishing triggers its own redraw.
	 */
	private void startPostUpdater(){
		try{
			IntentFilter statusIntentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.posts");
			if(updateReceiver == null) updateReceiver = new UpdaterBroadcastReceiver();
			getActivity().getApplicationContext().registerReceiver(updateReceiver,statusIntentFilter);
			
			//Creating and firing the service till update
			Intent intent = new Intent(getActivity().getApplicationContext(), PostDownloaderService.class);
			// The posts address comes from Constants.getPostsURL and reaches the service as the
			// "url" extra.
			intent.putExtra("url", Constants.getPostsURL(getActivity().getApplicationContext()));
			getActivity().getApplicationContext().startService(intent);
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Redraws with the grid visible on each events or posts download broadcast. Each redraw
	 * re-reads both databases, so two finished downloads give two full redraws.
	 */
	private class UpdaterBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			drawContents(true);
		}
	}
	
	/**
	 * Fires on the startup broadcast. Contents are filled only if the first run is no longer
	 * marked as running by then. A broadcast sent just before the fragment was removed can still
	 * arrive on some hosts, and is dropped then.
	 */
	private class StartupBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isAdded()) drawContents(true);
		}
	}
}
