package com.tormetia.culturarocafort.parsers;

import android.content.Context;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds FacebookPost models from the "data" array. It keeps only posts sent by the configured
 * page that carry some text.
 */
public class FacebookPostJSONParser
{
	private Context context;
	
	public FacebookPostJSONParser(Context context)
	{
		this.context=context;
	
	}
	
     /**
     * Parse the JSON string. 
     * @param data 
     * @return List of posts or empty list if data is null
     */ 
	public ArrayList<FacebookPost> parseJSON(String data)
	{
		ArrayList<FacebookPost> items = new ArrayList<FacebookPost>();
		if (data != null)
		{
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
							FacebookPost item = parsePost(aux);
							
							// parsePost returns null for skipped posts, so only real posts reach
							// the list.
							if (item != null){items.add(item); }
							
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
     * Parse the JSON data and builds the post object with values 
     * like name, link, image, description, etc..    
     * @param aux 
     * @return Post object, or null if the post is skipped
     * @throws JSONException 
     */ 
	private FacebookPost parsePost(JSONObject aux) throws JSONException
	{
		
		FacebookPost item = new FacebookPost();
		
		String id = aux.getString("id");
		String type = aux.getString("type");
		String published = aux.getString("created_time");
		String updated = aux.getString("updated_time");		
		// The placeholder asset is used for both images when the post has no "picture".
		String thumbnail = "assets://images/placeholder.png";
		String image ="assets://images/placeholder.png";
		String caption = "";
		String content="";
		String message = "";
		String link ="";
		String name = "";
		
		

		 
        // "from" is required. A post without it throws and ends the parse of the remaining posts.
        JSONObject senderObject = aux.getJSONObject("from");

        //Get sender ID
        String from_id = senderObject.getString("id");
        
        //Checks message poster is the configured page
        if (!from_id.equals(Constants.facebookId))
        {
        	// A null result drops the post, and its dates and optional fields are never read.
        	item=null;

        }else
        {		
        	updated = DateUtils.convertToFacebookDate(updated);	
			published = DateUtils.convertToFacebookDate(published);
			
			try
			{
				message = aux.getString("message");
			}catch(JSONException ex){}
			
			try
			{
				name = aux.getString("name");
			}catch(JSONException ex){}
			
			try
			{
				caption = aux.getString("caption");
			}catch(JSONException ex){}
			
			try
			{
				link = aux.getString("link");
			}catch(JSONException ex){}
			
			try
			{
				content = aux.getString("description");		
			}catch(JSONException ex){} 
			
			try
			{
				thumbnail = aux.getString("picture");
				if (thumbnail != null)
				{
					// String.replace swaps every "_s" for "_n". For example, ".../123_s.jpg"
					// becomes ".../123_n.jpg", while the thumbnail keeps the "_s" form.
					image = thumbnail.replace("_s","_n");
				}				
			}catch(JSONException ex){} 
			
			// For a safe_image.php proxy link, the text after "&url=" is URL-decoded as UTF-8.
			// Both image and thumbnail then use that decoded address.
			if (image.contains("safe_image.php"))
			{
				try
				{
					image = URLDecoder.decode(image.split("&url=")[1], "UTF-8");
					thumbnail = image;
				}catch (UnsupportedEncodingException e){e.printStackTrace();}
			}
			
			
			// name and link alone do not count as text. At least one of message, caption or
			// description must be non-empty.
			if((message.length() ==0) && (caption.length() ==0) && (content.length() == 0))
			{
				//La publicación no tiene texto, la saltamos
				item=null;
			}else
			{	//Se ha encontrado algún dato, se rellena la publicación
				item.setId(id);
				item.setName(name);
				item.setCaption(caption);
				item.setLink(link);
				item.setPublished(published);
				item.setUpdated(updated);
				item.setContent(content);
				item.setImage(image);
				item.setThumbnail(thumbnail);
				item.setType(type);
				item.setMessage(message);
			}
        }
		
		return item;
	}

}
