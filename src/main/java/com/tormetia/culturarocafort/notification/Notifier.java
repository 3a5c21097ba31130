/*
 * Shows push notifications and, for many message codes, starts a download service and later turns
 * the notification into a finished one. displayNotification gets texts from createMessageTexts,
 * which for codes 2 to 9 and 11 to 18 also registers an UpdaterBroadcastReceiver and starts a
 * service. Codes below 10 are saved as a GCMMessage and posted with an intent to MainActivity, and
 * codes 2 to 9 also show an indeterminate progress bar. When the service broadcasts its action,
 * the receiver writes the id, code and builder of its notification back into the shared fields,
 * and endNotificationProgress reposts it with completion texts and sound. Codes 11 to 18 download
 * silently and post nothing, either at the start or at the end.
 */
package com.tormetia.culturarocafort.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.MainActivity;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.GCMDatabaseHandler;
import com.tormetia.culturarocafort.models.GCMMessage;
import com.tormetia.culturarocafort.services.CategoryDownloaderService;
import com.tormetia.culturarocafort.services.EventsDownloadService;
import com.tormetia.culturarocafort.services.FacebookAlbumDownloaderService;
import com.tormetia.culturarocafort.services.FacebookPostsDownloaderService;
import com.tormetia.culturarocafort.services.FirstTimeDownloaderService;
import com.tormetia.culturarocafort.services.PostDownloaderService;
import com.tormetia.culturarocafort.services.TwitterDownloaderService;
import com.tormetia.culturarocafort.services.YoutubeVideoDownloaderService;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.DateUtils;

import java.util.Random;

/**
 * Kept as one lazily created instance, so receivers registered by an earlier call and the fields
 * set by later calls belong to the same object.
 */
public class Notifier {
	
	/**
	 * Id of the most recently posted notification; a completion handler sets it back to the one
	 * of its download, so the finished message replaces that progress one.
	 */
	private int lastId;
	
	/**
	 * Code of the most recent displayNotification call; a completion handler sets it back to the
	 * code of its download, which selects the completion texts.
	 */
	private int lastCode;
	
	/**
	 * Set by the start method that createMessageTexts calls during the current
	 * displayNotification; reset to null at the start of each call, so a non-null value afterwards
	 * means this call started a download.
	 */
	private UpdaterBroadcastReceiver receiver;
	
	/**
	 * Builder of the notification now shown; endNotificationProgress edits and reposts it, so a
	 * receiver sets it back before that call.
	 */
	private NotificationCompat.Builder builder;
	
	/**
	 * Set only by displayNotification and read by every other method, so none of them can run
	 * before the first displayNotification.
	 */
	private Context context;
	
	private static Notifier instance;
	
	/**
	 * Title chosen by createMessageTexts, read by createGCMMessage and by the builder in
	 * displayNotification.
	 */
	private String title;
	
	/**
	 * Body chosen by createMessageTexts; empty for codes 11 to 18.
	 */
	private String message;
	
	/**
	 * Creates the instance on the first call and returns the same one after that.
	 */
	public static Notifier getInstance()
	{
		if (instance == null)
		{
			instance = new Notifier();
		}
		return instance;
	}
	
	/**
	 * Reposts the notification of a finished download in its completion form, reading only
	 * lastCode, lastId and builder. For example, code 3 posts the news text with a spinner under a
	 * random id X; when the posts broadcast arrives, its receiver restores X and 3, and this
	 * method shows the news-loaded texts under X.
	 */
	private void endNotificationProgress()
	{
		String title = "";
		String message = "";
		switch (lastCode)
		{
		
		case 2: 
			
			title =  context.getResources().getString(R.string.gcm_event_loaded);
			message = context.getResources().getString(R.string.gcm_event_message_loaded);
			
		break;
		
	case 3: 
			
		title =  context.getResources().getString(R.string.gcm_news_loaded);
		message = context.getResources().getString(R.string.gcm_news_message_loaded);
			
		
		break;
		
	case 4: 
			
		title =  context.getResources().getString(R.string.gcm_video_loaded);
		message = context.getResources().getString(R.string.gcm_video_message_loaded);
		 
		
	break;
	
case 5: 
		
	title =  context.getResources().getString(R.string.gcm_facebook_loaded);
	message = context.getResources().getString(R.string.gcm_facebook_message_loaded);
	 
	
break;
	
case 6: 
	
	title =  context.getResources().getString(R.string.gcm_facebook_photo_loaded);
	message = context.getResources().getString(R.string.gcm_facebook_photo_message_loaded);
	 
	
break;

case 7: 
	
	title =  context.getResources().getString(R.string.gcm_reload_loaded);
	message = context.getResources().getString(R.string.gcm_reload_message_loaded);
	 
	
break;
case 8: 
	
	title =  context.getResources().getString(R.string.gcm_twitter_loaded);
	message = context.getResources().getString(R.string.gcm_twitter_message_loaded);
	 
	
break;
case 9: 
	
	title =  context.getResources().getString(R.string.gcm_categories_loaded);
	message = context.getResources().getString(R.string.gcm_categories_message_loaded);
	 
	
break;
		
		}
		
		
		// Codes 11 to 18 are silent downloads, so nothing is posted when they finish.
		if (lastCode <= 10)
			{
	    	// A maximum of zero with indeterminate false removes the progress bar that was shown
	    	// while downloading.
	    	this.builder.setProgress(0, 0, false);
			this.builder.setContentTitle(title);
			this.builder.setContentText(message);
			 Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 this.builder.setSound(defaultSoundUri);
		     String ns = Context.NOTIFICATION_SERVICE;
		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			// Uses the id of the progress notification, so the new one replaces it instead of
			// appearing next to it.
			mNotificationManager.notify(lastId, this.builder.build());
			}
	}
	
	/**
	 * Picks the title and body for a code and, for download codes, starts the matching updater as
	 * a side effect. Codes 0 and 1 keep the pushed message and use the generic title when none was
	 * sent. Codes 2 to 9 use fixed resource texts. Codes 11 to 18 start the same download as the
	 * code minus 9 but leave the texts empty. A non-empty pushed title always wins: code 3 with
	 * title "X" gives "X" and the news body. title must not be null, since its length is read.
	 */
	private void createMessageTexts(int code,String message,String title)
	{
				
		String t = "";
		String m = "";
		
	   	switch (code)
    	{
    	
    	case 0: 
    		
    		if (title.length() == 0)
    		{
    			t = context.getResources().getString(R.string.gcm_message);
    		}
    		m = message;
    		
    	break;
    	
    	case 1: 
    	
    		if (title.length() == 0)
    		{
    			t = context.getResources().getString(R.string.gcm_message);
    		}
    		m = message;
    	
    		
    
		break;
    	case 2: 
    	
    		t =  context.getResources().getString(R.string.gcm_event);
    		m = context.getResources().getString(R.string.gcm_event_message);
    		startEventUpdater();
    		
		break;
    	
    	case 3: 
        	
    		t =  context.getResources().getString(R.string.gcm_news);
    		m = context.getResources().getString(R.string.gcm_news_message);
    		startPostUpdater();
    		
		break;
    	
    	case 4: 
        	
    		t =  context.getResources().getString(R.string.gcm_video);
    		m = context.getResources().getString(R.string.gcm_video_message);
    		startVideoUpdater();
    		
		break;
		
    	case 5: 
        	
    		t =  context.getResources().getString(R.string.gcm_facebook);
    		m = context.getResources().getString(R.string.gcm_facebook_message);
    		startFacebookUpdater();
    		
		break;
		
    	case 6: 
        	
    		t =  context.getResources().getString(R.string.gcm_facebook_photo);
    		m = context.getResources().getString(R.string.gcm_facebook_photo_message);
    		startFacebookPhotosUpdater();
    		
		break;
    	case 7: 
        	
    		t =  context.getResources().getString(R.string.gcm_reload);
    		m = context.getResources().getString(R.string.gcm_reload_message);
    		startGlobalUpdater();
    		
		break;
    	case 8: 
        	
    		t =  context.getResources().getString(R.string.gcm_twitter);
    		m = context.getResources().getString(R.string.gcm_twitter_message);
    		startTwitterUpdater();
    		
		break;
    	case 9: 
        	
    		t =  context.getResources().getString(R.string.gcm_categories);
    		m = context.getResources().getString(R.string.gcm_categories_message);
    		startCategoriesUpdater();
    		
		break;
		
	case 11: 
		    		
			startEventUpdater();
			
		break;
		
	case 12: 
	    	
		startPostUpdater();
		
		break;
		
	case 13: 
	    	
		startVideoUpdater();
		
		break;
		
	case 14: 
	    	
		startFacebookUpdater();
		
		break;
		
	case 15: 
	    	
		startFacebookPhotosUpdater();
		
		break;
	case 16: 
    	
		startGlobalUpdater();
	
		break;
	case 17: 
		
		startTwitterUpdater();
		
		break;
	case 18: 
		
		startCategoriesUpdater();
		
		break;
    	}
    	// t is still empty for codes other than 0 to 9, so only a pushed title gives those codes a
    	// title.
    	if (title.length() > 0)
    	{
    		this.title = title;
    	}
    	else
    	{
    		this.title = t;
    	}
    	
    	this.message = m;
	}
	
	/**
	 * Each start method registers a new receiver for the action its service broadcasts when done,
	 * then starts the service. Registering first means a receiver is already listening when that
	 * broadcast is sent. Any exception is printed and swallowed, so displayNotification still goes
	 * on to post its notification.
	 */
	private void startGlobalUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.global");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		// The full reload uses FirstTimeDownloaderService and is passed the events URL.
    		Intent i = new Intent(context,FirstTimeDownloaderService.class);
    		i.putExtra("url", Constants.getEventsURL(context));
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void startEventUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.events");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,EventsDownloadService.class);
    		i.putExtra("url", Constants.getEventsURL(context));
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startPostUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.posts");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,PostDownloaderService.class);
    		i.putExtra("url", Constants.getPostsURL(context));
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startVideoUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.videos");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,YoutubeVideoDownloaderService.class);
    		// The video and Facebook services get fixed Constants fields as their url, not
    		// context-based getters.
    		i.putExtra("url", Constants.youtubeURL);
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startFacebookUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.facebook");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,FacebookPostsDownloaderService.class);
    		i.putExtra("url", Constants.facebookFeed);
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startTwitterUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.twitter");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		// The Twitter service is started without a url extra.
    		Intent i = new Intent(context,TwitterDownloaderService.class);
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startCategoriesUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.categories");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,CategoryDownloaderService.class);
    		i.putExtra("url", Constants.getCategoriesURL(context));
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startFacebookPhotosUpdater()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.facebook.albums");
    		receiver = new UpdaterBroadcastReceiver();
    		context.registerReceiver(receiver, intentFilter);
    		Intent i = new Intent(context,FacebookAlbumDownloaderService.class);
    		i.putExtra("url", Constants.facebookAlbums);
    		context.startService(i);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Carries the state of the notification that started its download, because by the time the
	 * download completes, Notifier's fields may hold the state of a later call.
	 */
	private class UpdaterBroadcastReceiver extends BroadcastReceiver {
    	
		/** The notification that started the download, set by displayNotification */
		private int id;
		/**
		 * Code of the starting call; codes 11 to 18 make the completion post nothing.
		 */
		private int code;
		/**
		 * The same builder that displayNotification posted, so the completion keeps its icon,
		 * content intent and auto-cancel.
		 */
		private NotificationCompat.Builder builder;
    	
    	@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each receiver hears the end of its own download once.
			context.unregisterReceiver(this);
			// All three fields must be restored before endNotificationProgress runs, because that
			// method reads only Notifier's fields.
			Notifier.this.lastId = id;
			Notifier.this.lastCode = code;
			Notifier.this.builder = builder;
    		Notifier.this.endNotificationProgress();
    		
    	}
    	
    }
    
    /**
     * Builds the stored copy of the current texts, marked unread and stamped with the current date
     * and time; it must run after createMessageTexts has set title and message.
     */
    private GCMMessage createGCMMessage() {
    	
    	GCMMessage message = new GCMMessage();
    	
    	message.setTitle(title);
    	
    	message.setMessage(this.message);
    	
    	message.setReaded(false);
    	
    	String time = DateUtils.getDateTimeNow();
    	
    	message.setReceived(time);
    	
    	return message;
    	
    }
    
    
    
    /**
     * Returns the handler's last inserted id, which becomes the message id passed to MainActivity
     * and the PendingIntent request code.
     */
    private int insertGCMMessage(GCMMessage message) {
    	
    	GCMDatabaseHandler handler = GCMDatabaseHandler.getInstance(context);
    	
    	handler.insertMessage(message);
    	
    	return handler.getLastInsertedMessageId();
    	
    }
	
	/**
	 * Posts the notification for a pushed code. The order matters: createMessageTexts may start a
	 * download and set receiver, the texts must exist before they are stored and built, and the
	 * random id must be chosen before it is handed to the receiver.
	 */
	public void displayNotification(Context context,int code,String message,String title)
	{
		
		this.context = context;
		// Cleared so that only a receiver created during this call gets this notification's id
		// below.
		receiver = null;
		
		int idMessage = -1;
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		createMessageTexts(code,message,title);
		
		// Only visible codes (below 10) are saved, and their id is the one that the next start of
		// MainActivity shows; for silent updates idMessage stays -1 and the stored id is kept.
		if (code < 10)
		{
			GCMMessage gcmMessage = createGCMMessage();
    	
			idMessage = insertGCMMessage(gcmMessage);
			DataStorage.setGcmMessageId(idMessage);
		}
		
			// For silent codes the gcm_message_id extra is -1.
			Intent intent = new Intent(context,MainActivity.class);
			
			intent.putExtra("gcm_message_id", idMessage);
			
			// The message id as request code gives each notification its own PendingIntent to
			// MainActivity, which opens its own message.
			PendingIntent contIntent = PendingIntent.getActivity(context,idMessage,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			// A new builder for each call, so a receiver still holding an earlier builder is left
			// unchanged.
			this.builder = new NotificationCompat.Builder(context);
			
			long[] pattern = {100,100,200,300, 10,141,512,22};
			
			// Jelly Bean and older get an explicit vibration pattern; newer versions use
			// DEFAULT_ALL and a big text style, so long messages can expand.
			if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				this.builder.setContentTitle(this.title)
				.setContentText(this.message)
				.setTicker(this.title + "\n" + this.message)
				.setSmallIcon(R.drawable.ic_stat_ic_launcher)
				.setVibrate(pattern)
		        .setContentIntent(contIntent)
	            .setAutoCancel(true);
			}
			else
			{
				this.builder.setSmallIcon(R.drawable.ic_stat_ic_launcher)
				.setContentTitle(this.title)
				.setTicker(this.title + "\n" + this.message)
				.setContentText(this.message)
				.setContentIntent(contIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(this.message))
				.setAutoCancel(true);
						
			}
			
			/* Las actualizaciones van a mostrar un progreso... */
			switch (code)
	    	{
	    	
	    	
			case 2: 
	    	case 3: 
	    	case 4: 
	    	case 5: 
	    	case 6: 
	    	case 7:
	    	case 8:
	    	case 9:
	    
	    	// An indeterminate bar spins until endNotificationProgress removes it.
	    	this.builder.setProgress(0, 0, true);
	    	
			break;
	    		
	    	}
	    	
	    	/* Dependiendo del codigo se mostrara la notificacion de una manera u otra ... */
			
			
			Random random = new Random();
			// A random id keeps this notification apart from earlier ones, so a new message does
			// not replace one still shown.
			int id = random.nextInt();
			
			this.lastId = id;
			
			this.lastCode = code;
			
			// The end of the download started here replaces this notification.
			if (receiver != null)
			{
				receiver.id = id;
				receiver.code = code;
				receiver.builder = this.builder;
			}
			
			
			// Codes 10 and above are never posted here; any download they started runs silently.
			if (code <= 9)
			{
				
			mNotificationManager.notify(id, builder.build());
			
			}
		
	}

}
