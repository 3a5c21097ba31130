package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.database.CategoryDatabaseHandler;
import com.tormetia.culturarocafort.models.Categories;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/********************************************************************************************************
 * 
 * 
 * 							SERVICIO PARA DESCARGAR E INSERTAR CATEGORIAS EN LA BD SQLITE  
 * 
 * 
 ********************************************************************************************************/

public class CategoryDownloaderService extends IntentService
{
	/**
	 * Set at the start of each onHandleIntent. hasExpired reads it, so it must be assigned before
	 * that call.
	 */
	private String url;
	
	public CategoryDownloaderService()
	{		
		super("CategoriesDownloaderService");		
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		url = intent.getStringExtra("url");
		// hasExpired checks connectivity itself and returns false when offline. When online, it
		// asks the server for the current ETag.
		boolean expired =  hasExpired();
		boolean connection =  Connection.getConnectionStatus(getApplicationContext());
		boolean haveCategories = haveCategories();
		
		String json_data;
		Categories categories = new Categories();
		
		// Downloads when online and either the ETag changed or nothing is stored. Offline with
		// nothing stored, the empty Categories object is passed on.
		if((connection && expired) || (connection && !haveCategories))
		{
			//Se descarga el JSON del server y se parsea
			json_data = downloadData(url);				
			categories = processJSONData(json_data);
		}
		// The stored categories are also used when the download gave none, so they are kept.
		if (categories.getCategories().isEmpty() && categories.getEventCategories().isEmpty() && haveCategories)
		{	//Se cargan los datos de la base de datos
			CategoryDatabaseHandler db = CategoryDatabaseHandler.getInstance(getApplicationContext());
			categories.setEventCategories(db.getEventCategories());
			categories.setCategories(db.getPostCategories());			
		}
		
		// Runs on every path, so a broadcast is always sent.
		onServiceReturn(categories);		
	}
	
	/**
	 * Convierte el JSON descargado en categorías
	 * @param data JSON descargado
	 * @return categorías, vacías si falla el parseo
	 */
	private Categories processJSONData(String data)
	{
	
		Categories categories = new Categories();
		ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
		
		try
		{
			// If reading fails, the empty Categories created above is returned.
			categories = mapper.readValue(data,Categories.class);
		} catch (IOException e){e.printStackTrace();}
		
		return categories;
	}
	
	private boolean haveCategories()
	{
		CategoryDatabaseHandler db = CategoryDatabaseHandler.getInstance(getApplicationContext());
		return db.haveCategories();
	}
	
	
	private String downloadData(String url)
	{
		Downloader downloader = new Downloader(url);
		downloader.invoke();
		String result = downloader.getResult();
		// Stored under "categoriesETag", the key hasExpired compares against. It is saved right
		// after the download, before the JSON is parsed.
		setEtag("categoriesETag", downloader.getETag());
		return result;
	}


	
	/**
     * Método para controlar si se ha producido un cambio
     * en el contenido de categorías
     */
	private boolean hasExpired()
	{
		boolean expired = false;
		
	    if(Connection.getConnectionStatus(getApplicationContext()))
	    {
	    	// Inicializo la clase de preferencias compartidas
	    	Preferences prefs = Preferences.getInstance(getApplicationContext());
	    	String eTag_local = prefs.getValue("categoriesETag");    	
	    	String eTag_server = HttpUtil.getETag(url);
        
	    	// Any mismatch counts as expired. Only equal ETags mean the server copy is unchanged.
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
	 * Al finalizar el servicio, se notifica a la Activity para la actualización de
	 * la UI
	 * @param categories lista con las categorías descargadas
	 */
	public void onServiceReturn(Categories categories)
	{
		// The table is cleared and rewritten with whatever it is given, even when the categories
		// were just read from it. Storage is filled before the broadcast, so receivers find the
		// new data.
		setCategoriesIntoDatabaseHandler(categories);
		setCategoriesIntoDataStorage(categories);
        // Notificamos a la Activity de la actualización de las categorías
        Intent in = new Intent();
        // This action string must match the receiver's filter.
        in.setAction("com.tormetia.culturarocafort.downloaded.categories");
        sendBroadcast(in);       
	}

	
	private void setCategoriesIntoDataStorage(Categories categories)
	{
		DataStorage.setPostCategories(categories.getCategories());
		DataStorage.setEventCategories(categories.getEventCategories());

	    
	}
	
	private void setCategoriesIntoDatabaseHandler(Categories categories)
	{
		CategoryDatabaseHandler db = CategoryDatabaseHandler.getInstance(getApplicationContext());
		db.clearCategories();
		db.insertEventCategories(categories.getEventCategories());
		db.insertPostCategories(categories.getCategories());
	}
	
	
}
