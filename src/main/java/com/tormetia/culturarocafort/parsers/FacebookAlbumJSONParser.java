package com.tormetia.culturarocafort.parsers;

import android.content.Context;

import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds FacebookAlbum models from a JSON object whose "data" array holds one object per album.
 */
public class FacebookAlbumJSONParser
{
	private Context context;
	
	public FacebookAlbumJSONParser(Context context)
	{
		this.context = context;			
	}
	
	
     /**
     * Parse the JSON string. 
     * @param data 
     * @return List of albums or empty list if data is null
     */ 
	public ArrayList<FacebookAlbum> parseJSON(String data)
	{
		ArrayList<FacebookAlbum> items = new ArrayList<FacebookAlbum>();
		if (data != null)
		{
			// A JSONException on any element stops the loop, but albums parsed before it are still
			// returned, so the list can be partial.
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
							FacebookAlbum item = parseAlbum(aux);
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
     * Parse the JSON data and builds the album object with values 
     * like name, link, cover, description, etc..    
     * @param aux 
     * @return Album object
     * @throws JSONException 
     */ 
	private FacebookAlbum parseAlbum(JSONObject aux) throws JSONException
	{
		FacebookAlbum item = new FacebookAlbum();
		
		// id, name, link and created_time are required. A missing one throws and ends the parse of
		// the remaining albums.
		String id = aux.getString("id");
		String title = aux.getString("name");
		String link = aux.getString("link");
		String created = aux.getString("created_time");

		// created_time is stored only after DateUtils converts it, never in its raw form.
		created = DateUtils.convertToFacebookDate(created);
				
		String cover="";
		String description="";
		
		// A missing cover keeps its empty default; a missing description ends this block at that
		// read and keeps its empty default too.
		try
		{
			cover = aux.optString("cover_photo");			
			description = aux.getString("description");
		}catch(Exception e){}

		item.setId(id);
		item.setName(title);
		item.setDescription(description);
		item.setLink(link);
		item.setCreated_time(created);
		item.setCover(cover);

		return item;
	}

}
