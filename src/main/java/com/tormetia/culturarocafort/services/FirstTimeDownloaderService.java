package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.util.Preferences;

import java.util.HashSet;

/********************************************************************************************************
 * 
 * 
 * 			SERVICIO PARA DESCARGAR TODOS LOS CONTENIDOS (PRIMERA EJECUCIÓN Y RECARGA)  
 * 
 * 
 ********************************************************************************************************/

/**
 * Downloads all the contents in the language chosen in settings: categories, events, posts,
 * videos and playlists, Facebook albums with their photos, Facebook posts and tweets. Each kind is
 * downloaded and stored by its own service, which this one starts; when every one of them has
 * broadcast its end, the first run is marked as done in Preferences and
 * "com.tormetia.culturarocafort.downloaded.global" is broadcast.
 */
public class FirstTimeDownloaderService extends IntentService
{
	/** Acciones con las que cada servicio avisa de que ha terminado */
	private static final String[] DOWNLOADS = {
		"com.tormetia.culturarocafort.downloaded.categories",
		"com.tormetia.culturarocafort.downloaded.events",
		"com.tormetia.culturarocafort.downloaded.posts",
		"com.tormetia.culturarocafort.downloaded.videos",
		"com.tormetia.culturarocafort.downloaded.facebook.albums",
		"com.tormetia.culturarocafort.downloaded.facebook",
		"com.tormetia.culturarocafort.downloaded.twitter"
	};
	
	public FirstTimeDownloaderService()
	{		
		super("FirstTimeDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		
		// The receiver is registered before the services start, so no end can arrive unheard. It
		// is registered on the application context, as it outlives this service.
		IntentFilter intentFilter = new IntentFilter();
		for (String action : DOWNLOADS)
		{
			intentFilter.addAction(action);
		}
		context.registerReceiver(new DownloadsReceiver(context), intentFilter);
		
		// The contents of the town's site, in the chosen language
		startDownload(CategoryDownloaderService.class, Constants.getCategoriesURL(context));
		startDownload(EventsDownloadService.class, Constants.getEventsURL(context));
		startDownload(PostDownloaderService.class, Constants.getPostsURL(context));
		
		startDownload(YoutubeVideoDownloaderService.class, Constants.youtubeURL);
		startDownload(FacebookAlbumDownloaderService.class, Constants.facebookAlbums);
		startDownload(FacebookPostsDownloaderService.class, Constants.facebookFeed);
		startDownload(TwitterDownloaderService.class, Constants.twitterURL);
	}
	
	/**
	 * Starts one download service with its address in the "url" extra
	 */
	private void startDownload(Class<?> service, String url)
	{
		Intent intent = new Intent(getApplicationContext(), service);
		intent.putExtra("url", url);
		startService(intent);
	}
	
	/**
	 * Counts the ends of the downloads. When all have arrived, it marks the first run as done and
	 * tells the app that everything has been downloaded.
	 */
	private static class DownloadsReceiver extends BroadcastReceiver
	{
		private final Context context;
		private final HashSet<String> finished = new HashSet<String>();
		
		DownloadsReceiver(Context context)
		{
			this.context = context;
		}
		
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			finished.add(intent.getAction());
			
			if (finished.size() == DOWNLOADS.length)
			{
				context.unregisterReceiver(this);
				
				Preferences.getInstance(context).setFirstRunDone();
				
		        Intent in = new Intent();
		        in.setAction("com.tormetia.culturarocafort.downloaded.global");
		        context.sendBroadcast(in);
			}
		}
	}

}
