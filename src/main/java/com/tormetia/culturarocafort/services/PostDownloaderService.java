package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.database.PostDatabaseHandler;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

/********************************************************************************************************
 * 
 * 
 * 							SERVICIO PARA DESCARGAR E INSERTAR POSTS EN LA BD SQLITE  
 * 
 * 
 ********************************************************************************************************/

public class PostDownloaderService extends IntentService
{
	/**
	 * Taken from the intent's "url" extra. hasExpired reads it, so it must be assigned first.
	 */
	private String url;
	
	public PostDownloaderService()
	{		
		super("PostDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		url = intent.getStringExtra("url");
		
		boolean expired =  hasExpired();
		boolean connection =  Connection.getConnectionStatus(getApplicationContext());
		boolean havePosts = havePosts();
		
		// Downloads when online and either the ETag changed or no posts are stored.
		if((connection && expired) || (connection && !havePosts))
		{
			//Se descarga el JSON del server y se parsea
			String json_data = downloadData(url);
			ArrayList<Post> posts = processJSONData(json_data);
			
			// Only a non-empty result replaces the stored rows.
			if(posts.size()>0)
			{
				setPostsIntoDatabaseHandler(posts);
			}	
		}
		
		// Runs on every path: the news list is read back from the database.
		setPostsInDataStorage();
		onServiceReturn();
	}
	
	/**
	 * Convierte el JSON descargado (los posts van en el campo "posts") en una lista de posts
	 * @param data JSON descargado
	 * @return lista de posts, vacía si falla el parseo
	 */
	private ArrayList<Post> processJSONData(String data)
	{
		ArrayList<Post> lPosts = new ArrayList<Post>();
		
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			JsonNode posts = mapper.readTree(data).get("posts");
			if (posts != null)
			{
				lPosts = mapper.convertValue(posts, new TypeReference<ArrayList<Post>>() {});
			}
		} catch (Exception e){e.printStackTrace();}

		return lPosts;
	}
	
	private boolean havePosts()
	{
		PostDatabaseHandler db = PostDatabaseHandler.getInstance(getApplicationContext());
		return db.havePosts();
	}
	
	/**
	 * Descarga el JSON de posts y guarda su ETag
	 * @param url
	 * @return JSON descargado
	 */
	private String downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String result = downloader.getResult();
		// Stored under "postsETag", the key hasExpired compares against.
		setEtag("postsETag", downloader.getETag());
		return result;
	}

	/**
	 * Comprueba si el ETag del servidor difiere del guardado
	 * @return true si los posts han cambiado
	 */
	private boolean hasExpired()
	{
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("postsETag");    	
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
        in.setAction("com.tormetia.culturarocafort.downloaded.posts");
        sendBroadcast(in);       
	}

	/**
	 * DataStorage holds the news posts, the list that PostFragment shows on the broadcast.
	 */
	private void setPostsInDataStorage()
	{
		PostDatabaseHandler db = PostDatabaseHandler.getInstance(getApplicationContext());
		DataStorage.setPosts(db.getPostsByCategoryId(Constants.news_category_id));
	}
	
	private void setPostsIntoDatabaseHandler(ArrayList<Post> posts)
	{
		PostDatabaseHandler db = PostDatabaseHandler.getInstance(getApplicationContext());
		// Clearing first leaves the tables with only the latest download.
		db.clearPosts();
		db.insertPosts(posts);
	}
	
}
