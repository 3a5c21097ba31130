/*
 * Turns YouTube API JSON responses into lists of Video and VideoPlayList objects. Each of the
 * three public methods reads the top-level "items" array and passes every element to a private
 * per-item builder: search results become videos, a playlist feed becomes playlists, and a
 * playlist's contents become videos marked as belonging to a playlist. A JSONException thrown
 * while reading a response is printed and stops the loop, so the caller gets the items built
 * before it.
 */
package com.tormetia.culturarocafort.parsers;

import android.content.Context;

import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.tormetia.culturarocafort.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeJSONParser
{
	private Context context;
	
    public YoutubeJSONParser(Context context)
    {
    	this.context=context;
    }
    

     /**
     * Devuelve una lista de VIDEOS DE Youtube.
     * @param data Datos JSON descargados de la API de Youtube
     * @return List of videos or empty list if data is null
     */ 
	public ArrayList<Video> parseJSON(String data)
	{
		ArrayList<Video> items = new ArrayList<Video>();
		if (data != null)
		{
			try
			{
				if (data.length() >= 0)
				{
					JSONObject json = new JSONObject(data);
					// A missing or non-array "items" key throws here, which the handler below
					// turns into an empty list.
					JSONArray jArray = json.getJSONArray("items");
					if (jArray.length() > 0)
					{
						for (int i = 0; i < jArray.length(); i++)
						{
							// An element that is not an object throws ClassCastException, which
							// the JSONException handler does not catch.
							JSONObject aux = (JSONObject) jArray.get(i);
							Video item = parseVideo(aux);
							// A null result means a channel or playlist search hit, which is left
							// out of the list.
							if (item!=null){items.add(item);}
						}
					}
				}
			} catch (JSONException e)
			{
				// Items already added stay in the result; if the third element lacks "snippet",
				// the first two are returned.
				e.printStackTrace();
			}
		}
        return items;
	}
	
    /**
     * Parse the JSON data and builds the video object with values 
     * like title, link, thumbnail, description, etc..    
     * @param aux 
     * @return Video object, or null for channels and playlists
     * @throws JSONException 
     */ 
	 private Video parseVideo(JSONObject aux) throws JSONException
	 {
		 Video item = new Video();
		 
		 // In search results "id" is an object holding "kind" and, for videos, "videoId".
		 JSONObject idOBJ = aux.getJSONObject("id");
		 
		 String kind =  idOBJ.getString("kind");
		 
		 // Every kind other than these two is read as a video.
		 if (kind.equals("youtube#channel") || kind.equals("youtube#playlist"))
		 {
			 item=null;
		 }else
		 {
			
			JSONObject snippet = aux.getJSONObject("snippet");
			// A missing "videoId" throws and ends parsing of the whole response.
			String id =  idOBJ.getString("videoId");
			String title = snippet.getString("title");
			String description = snippet.getString("description");
			String published = snippet.getString("publishedAt");
			published = DateUtils.convertFromZuluDateToSQLiteFormat(published);
			
			String link = "https://www.youtube.com/watch?v="+ id +"&feature=youtube_gdata_player";
			
			String thumbnail = "";
	
		    // If any level of thumbnails.high.url is missing, the thumbnail stays empty instead of
		    // failing the item.
		    try
		    {
		    	thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
		    }catch(Exception e){}
			
		    item.setId(id);
			item.setTitle(title);
			item.setUrl(link);
			item.setPublished(published);
			item.setDescription(description);
			item.setThumbnail(thumbnail);
			// 0 marks a video taken from search results; parsePlayListItem sets 1 instead.
			item.setIn_playlist(0);
		 }
		 
		 return item;
	 
	 }
	 
	 
	 /*********************************************************************************************************/
     /*                             MÉTODOS PARA PARSEAR LA LISTA("FEED") DE PLAYLISTS          	    		  */
     /*********************************************************************************************************/
	 
	 public ArrayList<VideoPlayList> parsePlayListFeedJSON(String data)
		{
			ArrayList<VideoPlayList> items = new ArrayList<VideoPlayList>();
			if (data != null)
			{
				try
				{
					if (data.length() >= 0)
					{
						JSONObject json = new JSONObject(data);
						JSONArray jArray = json.getJSONArray("items");
						if (jArray.length() > 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject aux = (JSONObject) jArray.get(i);
								// There is no null check here because parsePlayListFeedItem never
								// returns null.
								VideoPlayList item = parsePlayListFeedItem(aux);
								items.add(item);
							}
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
	        return items;
		}
		 
		private VideoPlayList parsePlayListFeedItem(JSONObject aux) throws JSONException
		{
			 VideoPlayList item = new VideoPlayList();
			 
			JSONObject snippet = aux.getJSONObject("snippet");
				
			// In a playlist feed the id is a plain string on the item, not an object as in search
			// results.
			String id =  aux.getString("id");
			String title = snippet.getString("title");
			String description = snippet.getString("description");
			String published = snippet.getString("publishedAt"); 
			published = DateUtils.convertFromZuluDateToSQLiteFormat(published);
			
			// Playlists get no watch link, so the URL stays empty.
			String link = "";
			
			String thumbnail = "";
	
		    try
		    {
		    	thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
		    }catch(Exception e){}
			
		    item.setId(id);
			item.setTitle(title);
			item.setUrl(link);
			item.setPublished(published);
			item.setDescription(description);
			item.setThumbnail(thumbnail);
		 
		 
		 return item;
		 
	 }
	 
	 
	 
	 
	 /*********************************************************************************************************/
     /*                                  MÉTODOS PARA PARSEAR UNA LISTA DE PLAYLIST  	    		  */
     /*********************************************************************************************************/
		 
		 /**
	     * Devuelve una lista de VIDEOS DE Youtube.
	     * @param data Datos JSON descargados de la API de Youtube
	     * @return List of videos or empty list if data is null
	     */ 
		public ArrayList<Video> parsePlayListJSONData(String data)
		{
			ArrayList<Video> videos = new ArrayList<Video>();
			if (data != null)
			{
				try
				{
					if (data.length() >= 0)
					{
						JSONObject json = new JSONObject(data);
						JSONArray jArray = json.getJSONArray("items");
						if (jArray.length() > 0)
						{
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject aux = (JSONObject) jArray.get(i);
								Video item = parsePlayListItem(aux);
								videos.add(item);
							}
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
	        return videos;
		}
		
	    /**
	     * Parse the JSON data and builds the video object with values 
	     * like title, link, thumbnail, description, etc..    
	     * @param aux 
	     * @return Video object
	     * @throws JSONException 
	     */ 
		 private Video parsePlayListItem(JSONObject aux) throws JSONException
		 {
			 Video item = new Video();
								
				JSONObject snippet = aux.getJSONObject("snippet");
				// In playlist contents the video id sits in snippet.resourceId, not in the item's
				// "id".
				JSONObject resourceId = snippet.getJSONObject("resourceId");
					
				String id = resourceId.getString("videoId");
				String title = snippet.getString("title");
				String description = snippet.getString("description");
				String published = snippet.getString("publishedAt"); 
				published = DateUtils.convertFromZuluDateToSQLiteFormat(published);
				
				String thumbnail = "";
		
			    try
			    {
			    	thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
			    }catch(Exception e){}
				
			    String link = "https://www.youtube.com/watch?v="+ id +"&feature=youtube_gdata_player";
			    
			    
				item.setId(id);
				item.setTitle(title);
				item.setUrl(link);
				item.setPublished(published);
				item.setDescription(description);
				item.setThumbnail(thumbnail);
				// 1 marks a video read from a playlist, in contrast to 0 for search results.
				item.setIn_playlist(1);

			 return item;
		 
		 }
		 
	  	    

}
