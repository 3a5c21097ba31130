/*
 * Shows one event loaded from the event database by the integer id passed in the fragment
 * arguments under "event". It displays the title, dates, venue, address, HTML body in a WebView, a
 * header image and a static map image. onCreate loads the event, and onCreateView fills the layout
 * only when one was found. setMap either reads a cached position for the address or starts
 * GeocoderTask, whose result reaches updateMap on the UI thread. The lat, lng and dataToShare
 * fields are filled while the view is built and read later by the map and calendar actions. The
 * options menu toggles a favorite flag stored per event id and sends share, "here", map and
 * calendar intents.
 */
package com.tormetia.culturarocafort.fragments.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.activities.photos.ImageViewerActivity;
import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.database.GeocoderDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.LatLng;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HTML;
import com.tormetia.culturarocafort.util.StaticMaps;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventViewerFragment extends Fragment {

	/**
	 * The WebView holding the event body; assigned in setEventContents and paused through
	 * reflection in onPause.
	 */
	private WebView content;
	private Event    event;
	/**
	 * Plain-text form of the cleaned body HTML, set in setEventContents and used as the calendar
	 * entry's description; it stays null until the view has been built.
	 */
	private String   dataToShare;
     
	// Coordinates for the event
	private double   lat;
	/**
	 * Together with lat, set by getLatLongFromAddress or updateMap; until one of them runs, both
	 * keep the default 0.0 and viewEventInMap builds its geo URI from those zeros.
	 */
	private double   lng;
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the icon, up navigation and event title to the action bar on every resume.
		setActionbar();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopWebView();
	}
	
	// Pauses the WebView through reflection
	private void stopWebView() {
		// Looks up WebView.onPause by name and invokes it on content; each reflection exception is
		// caught and ignored, so a failed lookup leaves the page running without any error.
		try {
			Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(content, (Object[]) null);

		} catch(ClassNotFoundException cnfe)            { } 
		  catch(NoSuchMethodException nsme)             { } 
		  catch(InvocationTargetException ite)          { } 
		  catch(IllegalAccessException iae)             { }
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the event before any view exists so onCreateView can test it for null;
		// getEventFromIntent also assigns the field itself.
		event = getEventFromIntent();
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Lets onCreateOptionsMenu and onOptionsItemSelected be called for this fragment.
		setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.event_viewer_activity, container, false);
        
        // When no event was found for the id, the bare inflated layout is returned unfilled.
        if(event != null) {
        	v = setInterface(v);
        	// setMap may start a background geocode whose result is drawn later through getView(),
        	// which will be this returned view.
        	v = setMap(v);
        	setActionbar();
        }
        
        return v;
	}
    
    /**
     * Fills the text fields, unescaping HTML entities in title, address and venue and formatting
     * the start, end and post dates through DateUtils. It wires the calendar and map links, then
     * hands the body and image to setEventContents and setEventImage.
     */
    private View setInterface( View v ) {
    	TextView tv = (TextView)v.findViewById(R.id.event_title);
    	tv.setText(StringEscapeUtils.unescapeHtml4(event.getTitle()));
    	
    	TextView dateText = (TextView)v.findViewById(R.id.event_date);
    	TextView dateLabelStart = (TextView)v.findViewById(R.id.event_label_start);
    	TextView dateLabelEnd = (TextView)v.findViewById(R.id.event_label_end);
    	dateLabelStart.setText(DateUtils.convertToEventDate(event.getStart_date()));
    	dateLabelEnd.setText(DateUtils.convertToEventDate(event.getEnd_date()));
    	dateText.setText(DateUtils.convertToPostDate(event.getDate()));
    	
    	TextView placeLabel = (TextView)v.findViewById(R.id.event_label_place);
    	TextView venueLabel = (TextView)v.findViewById(R.id.event_label_venue);
    	placeLabel.setText(StringEscapeUtils.unescapeHtml4(event.getAddress()));
    	venueLabel.setText(StringEscapeUtils.unescapeHtml4(event.getVenue()));
    	
    	TextView addCalendarText = ( TextView ) v.findViewById( R.id.event_add_calendar );
    	addCalendarText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				addEventToCalendar();
			}
		});
    	
    	TextView viewMapText = ( TextView ) v.findViewById( R.id.event_view_map );
    	viewMapText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				viewEventInMap();
			}
		});
    	
    	v = setEventContents( v );
    	v = setEventImage( v );
    	
    	return v;
    }
    
    /**
     * Builds the body shown in the WebView: the data is cleaned and sized to getScreenWidth,
     * turned into plain text for dataToShare, then wrapped as a full page and loaded against a
     * fixed base URL so relative links and images resolve there.
     */
    private View setEventContents ( View v ) {
    	String data = event.getContent();
    	
    	content = (WebView)v.findViewById(R.id.event_content);
    
    	// Only an empty string is swapped for the localized no-content text; a null body goes on
    	// to HTML.getCleanHTML unchanged.
    	if ( data != null && data.length() == 0 ) {
            data = getResources().getString( R.string.event_no_content );
        }
    	
    	data = HTML.getCleanHTML ( data , getScreenWidth());
    	
    	// Taken before getContentsAsHTML wraps the data, so the calendar description is the text
    	// of the cleaned body alone.
    	dataToShare = Html.fromHtml(data).toString();   
    	
    	// A failing setting call is logged and ignored; settings applied before it stay, and the
    	// page is loaded anyway.
    	try {
			WebSettings settings = content.getSettings();	
			String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
			settings.setAppCachePath(appCachePath);
			settings.setAppCacheEnabled(true);
			// Application cache limit of 1024 * 300 = 307200 bytes.
			settings.setAppCacheMaxSize(1024 * 300);
			settings.setJavaScriptEnabled(true);
			settings.setPluginState(WebSettings.PluginState.ON);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	data = HTML.getContentsAsHTML ( data , getScreenWidth());
    	
    	content.loadDataWithBaseURL("http://cultura.rocafort.es", data, "text/html", "UTF-8", "");
    	
    	return v;
    	
    }
    
    /**
     * The tap listener is attached whatever the image value, so ImageViewerActivity can open even
     * without an image. A null or empty value leaves the layout's default. The bundled placeholder
     * path shows the large placeholder drawable centered. Any other value is loaded by Picasso,
     * with the launcher icon as placeholder and error image.
     */
    private View setEventImage ( View v ) {
    	// Set the image
    	ImageView image = (ImageView) v.findViewById(R.id.event_image);
    	image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewImage();
			}	
		});
    	
    	if(event.getImage()!=null && event.getImage().length() > 0) {
    		String img = event.getImage();
    		if  (img.equals("assets://images/placeholder.png")){
    			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    			image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_big));
    		} else {
    			Picasso.with(getActivity().getApplicationContext())
    			.load(img)
    			.placeholder(R.drawable.ic_launcher)
    			.error(R.drawable.ic_launcher)
    			.into(image);
    		}
    	}
    	
    	return v;
    }
    
    private void setActionbar() {
		// Casts the host to ActionBarActivity, so this fragment must be shown inside one.
		ActionBar  actionBar =  ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(StringEscapeUtils.unescapeHtml4(event.getTitle() ));
    }
    
    /**
     * Called from GeocoderTask.onPostExecute with the geocoded position, or with 0.0, 0.0 when
     * offline or when the reply yields no position. It stores the coordinates for viewEventInMap
     * and loads a static map image getScreenWidth wide and 300 high. The map view is found through
     * getView because the view built in onCreateView is not kept in a field.
     */
    private void updateMap( LatLng aux ) {
    	this.lat = aux.latitude();
    	this.lng = aux.longitude();
    	StaticMaps maps = new StaticMaps();
    	String url =  maps.getURLForImageAtPosition(aux, getScreenWidth(), 300);
    	ImageView image = (ImageView) getView().findViewById(R.id.event_map);
    	
    	Picasso.with(getActivity().getApplicationContext())
		.load(url)
		.placeholder(R.drawable.ic_launcher)
		.error(R.drawable.ic_launcher)
		.into(image);
    	image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewEventInMap();
			}	
		});
    	
    }
    
    /**
     * A cached address is resolved at once through getLatLongFromAddress and drawn on the view
     * being built. An unknown one starts GeocoderTask, and the image and its tap listener are set
     * later by updateMap.
     */
    private View setMap( View v ) {
    	String address = event.getAddress();
		GeocoderDatabaseHandler geocoder = new GeocoderDatabaseHandler(getActivity().getApplicationContext());
		if(!geocoder.hasPosition(address)) {
			// The address is the task's single parameter, read as params[0] in doInBackground.
			new GeocoderTask().execute(address);
		} else {
			LatLng aux = getLatLongFromAddress(address);
			
			StaticMaps maps = new StaticMaps();
	    	String url =  maps.getURLForImageAtPosition(aux, getScreenWidth(), 300);
	    	ImageView image = (ImageView) v.findViewById(R.id.event_map);
	    	Picasso.with(getActivity().getApplicationContext())
			.load(url)
			.placeholder(R.drawable.ic_launcher)
			.error(R.drawable.ic_launcher)
			.into(image);
	    	image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewEventInMap();
				}	
			});
		}
    	
    	return v;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.event_viewer_menu, menu);
    	MenuItem item = menu.findItem(R.id.action_favorite);
    	// The icon is switched to "on" only when the id is already stored as favorite; otherwise
    	// the menu resource's icon stays.
    	if(isFavorited()){
    		item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_on));
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.action_favorite:
			// The toggle follows the stored database state, not the icon, then sets the toast and
			// icon to match the new state.
			if(!isFavorited()){
				addToFavorites();
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.event_action_favorited), Toast.LENGTH_LONG).show();
				item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_on));
			} else {
				deleteFromFavorites();
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.event_action_unfavorited), Toast.LENGTH_LONG).show();
				item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_off));
			}
			break;
		case R.id.action_share:
			shareItem();
			break;
		case R.id.action_map:
			viewEventInMap();
			break;
		case R.id.action_here:
			sendHere();
			break;
		case R.id.action_calendar:
			addEventToCalendar();
			break;

		default:

			break;
		}
    	// Every item, including unknown ids, is reported as handled.
    	return true;
	} 
    
    /**
     * Shares a plain-text line made of a localized header, the unescaped title with the event URL,
     * and a localized trailing text, through the system chooser.
     */
    void sendHere () {
    	String title = StringEscapeUtils.unescapeHtml4 ( event.getTitle() ) + " " + event.getUrl();
    	String hereHeader = getResources().getString(R.string.event_here_header);
		String hereVia = getResources().getString(R.string.event_here_via);
		String data = hereHeader + " " + title + ". " + hereVia;
		
		Intent sharingIntent = new Intent( Intent.ACTION_SEND );
		sharingIntent.setType( "text/plain" );
		sharingIntent.putExtra( Intent.EXTRA_TEXT, data );
		startActivity( Intent.createChooser( sharingIntent, getResources().getString(R.string.event_here_with) ) );
    }
    
    /**
     * Favorites are keyed by event id in the EventDatabaseHandler singleton; delete, insert and
     * lookup each fetch the instance again.
     */
    private void deleteFromFavorites() {
		EventDatabaseHandler eventDatabaseHandler = EventDatabaseHandler.getInstance(getActivity());
		eventDatabaseHandler.deleteFavoriteEvent(event.getId());
	}
	
	private void addToFavorites() {
		EventDatabaseHandler eventDatabaseHandler = EventDatabaseHandler.getInstance(getActivity());
		eventDatabaseHandler.insertFavoriteEvent(event.getId());
	}
	
	private boolean isFavorited() {
		EventDatabaseHandler eventDatabaseHandler = EventDatabaseHandler.getInstance(getActivity());
		return eventDatabaseHandler.isFavorited(event.getId());
	}

    /**
     * Returns 60% of the display width in pixels, rounded: for 1080 px, 1080 - 1080 / 2.5 = 1080 -
     * 432 = 648. Used as the width for the cleaned HTML and both static map requests.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        return (int) Math.round((dm.widthPixels - (dm.widthPixels / 2.5)));
    }
	
	/**
	 * Reads the id from the fragment arguments, which must be set before onCreate. A missing
	 * "event" key gives id 0, and the database lookup decides what that returns.
	 */
	private Event getEventFromIntent() {
		// Get the arguments
		Bundle arguments = getArguments();
		int id = arguments.getInt("event", 0);
		
		// Get the database handler
		EventDatabaseHandler eventDatabaseHandler = EventDatabaseHandler.getInstance(getActivity().getApplicationContext());
		
		// Get the Event
		Event event = eventDatabaseHandler.getEvent(id);
		this.event  = event;

		return event;
	}
	
	/**
	 * Builds a longer plain-text share from localized labels joined directly to the title, start
	 * and end dates, venue plus address, the body converted from HTML to text, and the event URL.
	 * No separators are inserted between label and value, so any spacing comes from the string
	 * resources.
	 */
	private void shareItem() {
		String title = StringEscapeUtils.unescapeHtml4(event.getTitle());
        String description = android.text.Html.fromHtml(StringEscapeUtils.unescapeHtml4(event.getContent())).toString();
        String place = StringEscapeUtils.unescapeHtml4(event.getVenue()+" "+event.getAddress());
        String dateStart = DateUtils.convertToEventDate(event.getStart_date());
        String dateEnd = DateUtils.convertToEventDate(event.getEnd_date());   
		
		
		String checkOutEvent = getResources().getString(R.string.event_share_header);
		String fromDateSharing = getResources().getString(R.string.event_share_start);
		String toDateSharing = getResources().getString(R.string.event_share_end);
		String placeOnDateSharing = getResources().getString(R.string.event_share_place);
		String readMoreOnCulturaSharing = getResources().getString(R.string.event_share_read_more);
		String moreEventsOnCulturaSharing = getResources().getString(R.string.event_share_more);
		
		String data = checkOutEvent 
				+ title 
				+ fromDateSharing + dateStart 
				+ toDateSharing + dateEnd
				+ placeOnDateSharing + place+"\n\n"
				+ description 
				+ "\n\n"
				+ readMoreOnCulturaSharing + event.getUrl() + moreEventsOnCulturaSharing;
		Intent sharingIntent=new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.event_share_with)));
	}
	
	void viewImage(){
		Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
		// Passes the raw image value, which may be null, empty or the placeholder asset path,
		// under "url".
		intent.putExtra("url", event.getImage());
		startActivity(intent);
	}
	
	void viewEventInMap() {
		try {
    		// Builds for example geo:1.5,2.25?q=Some Street from the stored coordinates and the
    		// unescaped address. Any exception while building or starting the intent, such as no
    		// app handling it, shows the fixed toast instead.
    		String  geoString = "geo:"+lat+","+lng+"?q="+StringEscapeUtils.unescapeHtml4(event.getAddress()); 
    		Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoString));
    		startActivity(geoIntent);
    	} catch (Exception e){
    		Toast.makeText(getActivity().getApplicationContext(), "Google Maps APP is not Installed", Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Opens the calendar event editor with start and end in epoch milliseconds, not all-day, and
	 * with title, location and dataToShare as description. dataToShare is set only once
	 * setEventContents has run.
	 */
	void addEventToCalendar() {
		Date start = event.getStartAsDate();
		Date end = event.getEndAsDate();
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", start.getTime());
		intent.putExtra("allDay", false);
		intent.putExtra("description", StringEscapeUtils.unescapeHtml4(dataToShare));
		intent.putExtra("eventLocation", StringEscapeUtils.unescapeHtml4( event.getAddress() ) );
		intent.putExtra("endTime", end.getTime());
		intent.putExtra("title", StringEscapeUtils.unescapeHtml4( event.getTitle() ) );
		startActivity(intent);
	}
	
	/**
	 * Reads the cached position through StaticMaps and, as a side effect, stores it in lat and
	 * lng; setMap calls it only after hasPosition has confirmed the address.
	 */
	private LatLng getLatLongFromAddress(String address) {
		LatLng result = StaticMaps.getLatLongFromAddress(getActivity().getApplicationContext(), address);
		this.lat = result.latitude();
		this.lng = result.longitude();
		return result;
	}
    
    public void openInBrowser() {
		String link = event.getUrl();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(link));
		startActivity(browserIntent);
	}
    
    
    // Geocodes the address online and caches the position found in the database
    private class GeocoderTask extends AsyncTask<String, Void, LatLng> {

        // Taken while the screen is shown, as the user may leave it before the task ends
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected LatLng doInBackground(String... params) {
        	
        	// Default kept when offline or when parsing fails; updateMap then draws the map at
        	// 0.0, 0.0.
        	LatLng result = new LatLng(0.0, 0.0);
        	
            String selectedAddress = params[0];
            
            // The unencoded address is the key passed to insertAddress, matching the raw address
            // setMap checks with hasPosition; the encoded form goes only into the request URL.
            String copyAd =  selectedAddress;
            
            if ( Connection.getConnectionStatus( context ) ) {
            	try {
    				// If encoding throws, the raw address is used in the URL.
    				selectedAddress = URLEncoder.encode(selectedAddress, "UTF-8");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
            	
    			String selectedAddressCall = 
    					Constants.geocoderURL
    					+selectedAddress 
    					+ "&sensor=true";
    			
    			Downloader d = new Downloader( selectedAddressCall );
    			d.invoke();
    			String mResult = d.getResult();

    			try {
    				// Takes the first entry of "results" and its geometry.location lat and lng; a
    				// missing key or an empty results array throws JSONException and leaves the
    				// default.
    				JSONObject jsonObject = new JSONObject( mResult );
    				double longitude = ( ( JSONArray )jsonObject.get( "results" ) ).getJSONObject( 0 )
    						.getJSONObject( "geometry" )
    						.getJSONObject( "location" )
    						.getDouble( "lng" );
    				
    				double latitude = ( ( JSONArray )jsonObject.get( "results" ) ).getJSONObject( 0 )
    						.getJSONObject( "geometry" )
    						.getJSONObject( "location" )
    						.getDouble( "lat" );
    				result = new LatLng( latitude, longitude );
    				
    				// A reply without a position is not cached, so it is asked again next time
    				GeocoderDatabaseHandler geocoder = new GeocoderDatabaseHandler(context);
    				geocoder.insertAddress(copyAd, result);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(LatLng result) {
            // The screen may be gone by now
            if ( getView() != null ) {
                updateMap ( result );
            }
        }
    }
    
}
