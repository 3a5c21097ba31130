package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.database.FacebookPhotosDatabaseHandler;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPhoto;
import com.tormetia.culturarocafort.parsers.FacebookAlbumJSONParser;
import com.tormetia.culturarocafort.parsers.FacebookAlbumPhotoJSONParser;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;

public class FacebookAlbumDownloaderService extends IntentService
{
	/**
	 * Taken from the intent's "url" extra. hasExpired reads it, so it must be assigned first.
	 */
	private String url;
	
	public FacebookAlbumDownloaderService()
	{		
		super("FacebookAlbumDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		ArrayList<FacebookAlbum> albums =  new ArrayList<FacebookAlbum>();
		
		url = intent.getStringExtra("url");
		// hasExpired performs a full request on url just to read the ETag. When expired,
		// downloadData requests the same url again.
		boolean expired = hasExpired();
		
		// Online and changed, or online with nothing stored, leads to a download. Otherwise stored
		// albums are used. Offline with none stored, the list stays empty.
		if (Connection.getConnectionStatus(getApplicationContext()) && expired)
		{
			//downloadData storage and cache (database)					
		albums = downloadData(url);
		FacebookPhotosDatabaseHandler db = new FacebookPhotosDatabaseHandler(getApplicationContext());
		// downloadData already cleared and filled the albums, and they are rewritten here. They
		// are then read back, so the published list always comes from the database.
		db.clearAlbums();
		db.insertAlbums(albums);	
		albums = db.getAlbums();	
		}
		else if(!haveAlbums() && Connection.getConnectionStatus(getApplicationContext())) 
		{
			albums = downloadData(url);	
			FacebookPhotosDatabaseHandler db = new FacebookPhotosDatabaseHandler(getApplicationContext());
			db.clearAlbums();
			db.insertAlbums(albums);
			albums = db.getAlbums();
		}else if (haveAlbums())
		{
			FacebookPhotosDatabaseHandler db = new FacebookPhotosDatabaseHandler(getApplicationContext());
			albums = db.getAlbums();
		}
		
		onServiceReturn(albums);   
	}

	/**
	 * Descarga los álbumes y sus fotos y los guarda en la base de datos
	 * @param url
	 * @return lista de álbumes descargados
	 */
	private ArrayList<FacebookAlbum> downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String eTag = downloader.getETag();
		String result = downloader.getResult();
		FacebookAlbumJSONParser parser = new FacebookAlbumJSONParser(getApplicationContext());
		ArrayList<FacebookAlbum> albums = parser.parseJSON(result);
		setEtag("facebookAlbumsETag", eTag);
		
		FacebookPhotosDatabaseHandler db = FacebookPhotosDatabaseHandler.getInstance(getApplicationContext());
		// A download that gave no albums leaves the stored albums and photos, and returns them.
		if (albums.isEmpty())
		{
			return db.getAlbums();
		}
		
		// Each album costs at least one more request for its ETag, and a second one when its
		// photos changed. The photos are gathered before the tables are cleared, since an
		// unchanged album reads its photos from the table.
		ArrayList<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
		for (FacebookAlbum album : albums)
		{
			photos.addAll(downloadAlbumData(album.getId()));
		}
		db.clearPhotos();
		db.clearAlbums();
		db.insertAlbums(albums);
		db.insertPhotos(photos);
		
		return albums;
	}
	
	private ArrayList<FacebookPhoto> downloadAlbumData(String id)
	{
		FacebookPhotosDatabaseHandler dbh = FacebookPhotosDatabaseHandler.getInstance(getApplicationContext());
		ArrayList<FacebookPhoto> photos = dbh.getAlbumPhotos(id);
		// The ALBUM_ID placeholder in Constants.facebookPhotos is replaced by the album id.
		String url = Constants.facebookPhotos.replace("ALBUM_ID", id);
		
		// Downloads when the album changed or none of its photos are stored.
		if (hasExpiredAlbum(id) || photos.isEmpty())
		{
			Downloader downloader = new Downloader(url);
			downloader.invoke();
			String eTag = downloader.getETag();
			// This is a per-album key, e.g. album 123 gives facebookAlbumsETag_123.
			// hasExpiredAlbum reads the same key.
			String preference_id = "facebookAlbumsETag_" + id;
			setEtag(preference_id, eTag);
			String result = downloader.getResult();
			FacebookAlbumPhotoJSONParser parser = new  FacebookAlbumPhotoJSONParser(getApplicationContext());
			photos = parser.parseJSON(result,id);
			
		}
		
		return photos;
	}
	
	
	
	/**
	 * Notifies end of service when response return
	 * @param albums lista con los álbumes descargados
	 */
	public void onServiceReturn(ArrayList<FacebookAlbum> albums)
	{	
		
		// The list is reversed in place, so DataStorage gets the opposite of the order it arrived
		// in.
		Collections.reverse(albums);
		DataStorage.setFacebookAlbums(albums);
		
        // Notificamos a la Activity de la actualización de los álbumes
        Intent in = new Intent();
        
        // This action string must match the receiver's filter.
        in.setAction("com.tormetia.culturarocafort.downloaded.facebook.albums");
        sendBroadcast(in);       
	}
	
	private boolean haveAlbums()
	{
		FacebookPhotosDatabaseHandler db = FacebookPhotosDatabaseHandler.getInstance(getApplicationContext());
		return db.haveAlbums();
	}



	/**
	 * Control para saber si se ha producido un cambio
	 * en el contenido de álbumes
	 * @return 
	 */
	private boolean hasExpired()
	{
		
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	// Inicializo la clase de preferencias compartidas
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("facebookAlbumsETag");  	
	    	
        	Downloader downloader = new Downloader(url);
        	downloader.invoke();        	

			String eTag_server= downloader.getETag();
			
	    	if (!eTag_local.equals(eTag_server))
	    	{
	    		expired = true;
	    	}
	    }
	    
	    return expired;
	}
	
	
	/**
	 * Control para saber si se ha producido un cambio
	 * en el contenido de fotos de un álbum
	 * @return 
	 */
	private boolean hasExpiredAlbum(String id)
	{
		
		boolean expired = false;
		// This must match the key downloadAlbumData writes, "facebookAlbumsETag_" followed by the
		// album id.
		String preference_id = "facebookAlbumsETag_" + id;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	// Inicializo la clase de preferencias compartidas
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue(preference_id);  	
	    	String url = Constants.facebookPhotos.replace("ALBUM_ID", id);
        	Downloader downloader = new Downloader(url);
        	downloader.invoke();        	

			String eTag_server= downloader.getETag();
			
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

}
