package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.database.EventDatabaseHandler;
import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.Events;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

public class EventsDownloadService extends IntentService
{
	
	/**
	 * Set at the start of each onHandleIntent. hasExpired reads it, so it must be assigned before
	 * that call.
	 */
	private String url;
	
	public EventsDownloadService()
	{		
		super("EventDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		url = intent.getStringExtra("url");
		
		boolean expired =  hasExpired();
		boolean connection =  Connection.getConnectionStatus(getApplicationContext());
		boolean haveEvents = haveEvents();
		
		String json_data;
		ArrayList<Event> events = new ArrayList<Event>();
		
		// Downloads when online and either the ETag changed or no events are stored.
		if((connection && expired) || (connection && !haveEvents))
		{
			//Se descarga el JSON del server y se parsea
			json_data = downloadData(url);
			
			events = processJSONData(json_data);
			
			// Only a non-empty result replaces the stored rows. An empty one leaves them as they
			// are, and they are published below.
			if(events.size()>0)
			{
				setEventsIntoDatabaseHandler(events);
			}	
		}
		if (events.isEmpty() && haveEvents())
		{	//Se cargan los datos de la base de datos
			EventDatabaseHandler dbh = EventDatabaseHandler.getInstance(getApplicationContext());
			events = dbh.getEvents();			
		}
		
		// Runs on every path. Offline with no stored events, an empty list is published.
		setEventsInDataStorage(events);
		// The broadcast goes out after DataStorage is set, so receivers read the new list.
		onServiceReturn();
	}
	
	/**
	 * Convierte el JSON descargado en una lista de eventos
	 * @param data JSON descargado
	 * @return lista de eventos, vacía si falla el parseo
	 */
	private ArrayList<Event> processJSONData(String data)
	{
		ArrayList<Event> lEvents = new ArrayList<Event>();
		
		ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
		try
		{
			Events events = mapper.readValue(data,Events.class);
			// The events are read from the posts field of Events.
			lEvents = events.getPosts();
		} catch (IOException e){e.printStackTrace();}

		return lEvents;
	}
	
	private boolean haveEvents()
	{
		EventDatabaseHandler dbh = EventDatabaseHandler.getInstance(getApplicationContext());
		return dbh.haveEvents();
	}
	
	/**
	 * Descarga el JSON de eventos y guarda su ETag
	 * @param url
	 * @return JSON descargado
	 */
	private String downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String result = downloader.getResult();
		// Stored under "eventsETag", the key hasExpired compares against.
		setEtag("eventsETag", downloader.getETag());
		return result;
	}


	/**
	 * Comprueba si el ETag del servidor difiere del guardado
	 * @return true si los eventos han cambiado
	 */
	private boolean hasExpired()
	{
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	// Inicializo la clase de preferencias compartidas
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("eventsETag");    	
	    	String eTag_server = HttpUtil.getETag(url);
        
	    	if (!eTag_local.equals(eTag_server))
	    	{
	    		expired = true;
	    	}
	    }
	    
	    return expired;
	}
	
	
	/**
	 * Se guarda el ETag bajo la clave indicada
	 * @param key
	 * @param etag
	 */
	private void setEtag(String key, String etag)
	{
		   Preferences prefs = Preferences.getInstance(getApplicationContext());   		   
		   prefs.setValue(key,etag);    		  
	}
	

	/**
	 * Notifies end of service when response return
	 */
	public void onServiceReturn()
	{	
        Intent in = new Intent();
        in.setAction("com.tormetia.culturarocafort.downloaded.events");
        sendBroadcast(in);       
	}

	
	private void setEventsInDataStorage(ArrayList<Event> events)
	{
		DataStorage.setEvents(events);
	}
	
	

	
	private void setEventsIntoDatabaseHandler(ArrayList<Event> events)
	{
		EventDatabaseHandler dbh = EventDatabaseHandler.getInstance(getApplicationContext());
		// Clearing first leaves the table with only the latest download.
		dbh.clearEvents();
		dbh.insertEvents(events);
	}
	
}
