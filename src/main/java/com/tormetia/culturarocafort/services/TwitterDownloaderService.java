package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import twitter4j.Status;
import twitter4j.TwitterObjectFactory;

/**
 * Descarga los últimos tweets de la cuenta y los deja en DataStorage. No hay tabla de tweets: se
 * guardan solo en memoria mientras dura el proceso.
 */
public class TwitterDownloaderService extends IntentService
{
	/**
	 * Taken from the intent's "url" extra; Constants.twitterURL when the intent has none (the
	 * push notifier starts this service without it).
	 */
	private String url;
	
	public TwitterDownloaderService()
	{		
		super("TwitterDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		url = intent.getStringExtra("url");
		if (url == null)
		{
			url = Constants.twitterURL;
		}
		
		boolean expired = hasExpired();
		boolean connection = Connection.getConnectionStatus(getApplicationContext());
		
		// Downloads when online and either the ETag changed or no tweets are kept.
		if((connection && expired) || (connection && !haveTweets()))
		{
			ArrayList<Status> tweets = downloadData(url);
			
			// Only a non-empty result replaces the kept tweets.
			if(tweets.size()>0)
			{
				DataStorage.setTwitterData(tweets);
			}
		}
		
		// Runs on every path, so listeners are notified even when nothing changed.
		onServiceReturn();
	}

	/**
	 * Descarga el JSON (un array de tweets), guarda su ETag y crea un Status por tweet
	 * @param url
	 * @return tweets descargados, vacía si falla la descarga o el parseo
	 */
	private ArrayList<Status> downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String result = downloader.getResult();
		setEtag("twitterETag", downloader.getETag());
		
		ArrayList<Status> tweets = new ArrayList<Status>();
		try
		{
			JsonNode array = new ObjectMapper().readTree(result);
			for (JsonNode tweet : array)
			{
				tweets.add(TwitterObjectFactory.createStatus(tweet.toString()));
			}
		} catch (Exception e){e.printStackTrace();}
		
		return tweets;
	}
	
	private boolean haveTweets()
	{
		ArrayList<Status> tweets = DataStorage.getTwitterData();
		return tweets != null && tweets.size() > 0;
	}

	/**
	 * Control para saber si se ha producido un cambio
	 * en los tweets
	 */
	private boolean hasExpired()
	{
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("twitterETag");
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
	 * Receivers read the tweets from DataStorage.getTwitterData(); the intent carries no data.
	 */
	public void onServiceReturn()
	{	
        Intent in = new Intent();
        in.setAction("com.tormetia.culturarocafort.downloaded.twitter");
        sendBroadcast(in);       
	}

}
