package com.tormetia.culturarocafort.parsers;

import android.content.Context;

import com.tormetia.culturarocafort.models.FacebookPhoto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds FacebookPhoto models from the "data" array and tags each one with the album id passed in.
 */
public class FacebookAlbumPhotoJSONParser
{
	private Context context;
	
	public FacebookAlbumPhotoJSONParser(Context context)
	{
		this.context=context;
	}
	
     /**
     * Parse the JSON string. 
     * @param data 
     * @param id_album 
     * @return List of photos or empty list if data is null
     */ 
	public ArrayList<FacebookPhoto> parseJSON(String data, String id_album)
	{
		ArrayList<FacebookPhoto> items = new ArrayList<FacebookPhoto>();
		if (data != null)
		{
			// A JSONException on any element stops the loop, but photos parsed before it are still
			// returned.
			try
			{
				if (data.length() >= 0)
				{
					JSONObject json = new JSONObject(data);
					JSONArray jArray = json.getJSONArray("data");
					if (jArray.length() > 0)
					{
						for (int i = 0; i < jArray.length(); i++)
						{
							JSONObject aux = (JSONObject) jArray.get(i);
							FacebookPhoto item = parsePhoto(aux,id_album);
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

    /**
     * Parse the JSON data and builds the photo object with values 
     * like name, link, thumbnail, image, etc..    
     * @param aux 
     * @param id_album 
     * @return Photo object
     * @throws JSONException 
     */ 
	private FacebookPhoto parsePhoto(JSONObject aux, String id_album) throws JSONException
	{
		FacebookPhoto item = new FacebookPhoto();
		String id, link, created, thumbnail, image,name="";
		
		// These five fields are required. A missing one throws and ends the parse of the remaining
		// photos.
		id = aux.getString("id");
		link = aux.getString("link");
		// created_time is kept as received. Only the album parser converts its date.
		created = aux.getString("created_time");
		thumbnail = aux.getString("picture");
		image = aux.getString("source");
		
		// name is optional and stays empty when absent.
		try
		{
			name = aux.getString("name");
		}catch(Exception e)
		{}
		
		item.setId(id);
		item.setName(name);
		item.setLink(link);
		item.setThumb(thumbnail);
		item.setImage(image);
		// The album id comes from the caller, not from the photo JSON. It is what links each photo
		// to its album.
		item.setAlbum_id(id_album);
		item.setCreated_time(created);
		
		return item;
	}

}
