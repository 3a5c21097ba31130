package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.database.FacebookPostsDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.parsers.FacebookPostJSONParser;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;

import java.util.ArrayList;

/**
 * Descarga las publicaciones de la página de Facebook, las guarda en la base de datos y las deja
 * en DataStorage.
 */
public class FacebookPostsDownloaderService extends IntentService
{
	/**
	 * Taken from the intent's "url" extra. hasExpired reads it, so it must be assigned first.
	 */
	private String url;
	
	public FacebookPostsDownloaderService()
	{		
		super("FacebookPostsDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		url = intent.getStringExtra("url");
		
		boolean expired = hasExpired();
		boolean connection = Connection.getConnectionStatus(getApplicationContext());
		boolean havePosts = havePosts();
		
		// Downloads when online and either the ETag changed or no posts are stored.
		if((connection && expired) || (connection && !havePosts))
		{
			ArrayList<FacebookPost> posts = downloadData(url);
			
			// Only a non-empty result replaces the stored rows.
			if(posts.size()>0)
			{
				FacebookPostsDatabaseHandler db = FacebookPostsDatabaseHandler.getInstance(getApplicationContext());
				db.clearPosts();
				db.insertPosts(posts);
			}
		}
		
		// Runs on every path: the published list always comes from the database, newest first.
		FacebookPostsDatabaseHandler db = FacebookPostsDatabaseHandler.getInstance(getApplicationContext());
		onServiceReturn(db.getPostsSimple());
	}

	/**
	 * Descarga y parsea las publicaciones, y guarda su ETag
	 * @param url
	 * @return lista de publicaciones descargadas
	 */
	private ArrayList<FacebookPost> downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String result = downloader.getResult();
		setEtag("facebookPostsETag", downloader.getETag());
		
		FacebookPostJSONParser parser = new FacebookPostJSONParser(getApplicationContext());
		return parser.parseJSON(result);
	}
	
	private boolean havePosts()
	{
		FacebookPostsDatabaseHandler db = FacebookPostsDatabaseHandler.getInstance(getApplicationContext());
		return db.havePosts();
	}

	/**
	 * Control para saber si se ha producido un cambio
	 * en el contenido de publicaciones
	 */
	private boolean hasExpired()
	{
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("facebookPostsETag");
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
	 * @param posts publicaciones guardadas
	 */
	public void onServiceReturn(ArrayList<FacebookPost> posts)
	{	
		DataStorage.setFacebookPosts(posts);
		
        Intent in = new Intent();
        in.setAction("com.tormetia.culturarocafort.downloaded.facebook");
        sendBroadcast(in);       
	}

}
