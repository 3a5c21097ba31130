/*
 * Refreshes the stored YouTube videos and playlists from the network on an IntentService worker
 * thread, then publishes the video list through DataStorage and announces it with a broadcast.
 * onHandleIntent drives the flow: hasExpired and hasExpiredPlaylists compare the ETag saved in
 * Preferences with a fresh one from HttpUtil, downloadData and downloadVideoPlayLists fetch, parse
 * and save the new ETag, and VideosDatabaseHandler stores the results. The url field must be set
 * from the intent before hasExpired runs, because hasExpired reads it.
 */
package com.tormetia.culturarocafort.services;

import android.app.IntentService;
import android.content.Intent;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.models.VideoPlayList;
import com.tormetia.culturarocafort.parsers.YoutubeJSONParser;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.Downloader;
import com.tormetia.culturarocafort.util.HttpUtil;
import com.tormetia.culturarocafort.util.Preferences;

import java.util.ArrayList;

public class YoutubeVideoDownloaderService extends IntentService {
	/**
	 * Taken from the intent's "url" extra at the start of each onHandleIntent; hasExpired checks
	 * this address.
	 */
	private String url;
	

	public YoutubeVideoDownloaderService() {
		super("YoutubeVideoDownloaderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		ArrayList<Video> videos = new ArrayList<Video>();
		url = intent.getStringExtra("url");
		
	
			// Downloads when online and the feed's ETag differs from the stored one. hasExpired
			// makes its own HTTP request before the download.
			if (Connection.getConnectionStatus(getApplicationContext()) && hasExpired()) {
				videos = downloadData(url);
				VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
				// Cleared before inserting, so the table holds only the latest feed. A feed that gave
				// no videos leaves the stored ones, which are read below.
				if (videos.size() > 0) {
					handler.clearVideos();
				}
				handler.insertVideos(videos);		
			} else if (!haveVideos() && Connection.getConnectionStatus(getApplicationContext())) {
				videos = downloadData(url);
				VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
				handler.clearVideos();
				handler.insertVideos(videos);
			}
			// When nothing was downloaded (offline, unchanged ETag or empty feed), the stored
			// videos are read back so the broadcast still carries data. For example, online with a
			// matching ETag leaves videos empty, so they come from the database.
			if (videos.isEmpty() && haveVideos()) {
				VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
				videos = handler.getVideos();
			}
			
			
			// Playlists follow the same rule as videos but use their own ETag key; the returned
			// list is not needed here.
			if (Connection.getConnectionStatus(getApplicationContext()) && hasExpiredPlaylists()) {
				downloadVideoPlayLists();
			} else if (!havePlayLists() && Connection.getConnectionStatus(getApplicationContext())) {
				downloadVideoPlayLists();
			} 				
		
		// Runs on every path; offline with an empty database it publishes an empty list.
		onServiceReturn(videos);
	}


	/**
	 * Saves the playlist feed's ETag before parsing, so even a feed that parses to nothing counts
	 * as current. It then fetches each playlist's videos with the same Downloader pointed at a new
	 * URL, and stores the videos and their links one playlist at a time.
	 */
	private ArrayList<VideoPlayList> downloadVideoPlayLists() {			
			
			VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
			
			
			String url = Constants.youtubePlayListFeedURL;
			Downloader downloader = new Downloader(url);
			downloader.invoke();

			String eTag = downloader.getETag();
			String result = downloader.getResult();

			YoutubeJSONParser parser = new YoutubeJSONParser(
					getApplicationContext());
			
			setEtag("videosPlayListsETag", eTag);
			
			ArrayList<VideoPlayList> playLists =  parser
					.parsePlayListFeedJSON(result);
			
			// Playlists and their video links are wiped and rebuilt from the feed; a feed that gave
			// no playlists leaves the stored ones.
			if (playLists.size() > 0) {
				handler.clearPlayLists();	
				handler.clearPlayListVideos();									
			}
			
			for (int i = 0; i < playLists.size(); i++) {
					String playListURL = Constants.youtubePlayListURL;
					// The constant holds a PLAYLIST_ID placeholder that each playlist's id
					// replaces.
					playListURL = playListURL.replace("PLAYLIST_ID", playLists.get(i).getId());				
					
					downloader.setURL(playListURL);
					downloader.invoke();

					String playListJSONData = downloader.getResult();
					ArrayList<Video> videosInPlayList = parser.parsePlayListJSONData(playListJSONData);
					
					handler.insertVideos(videosInPlayList);
					handler.insertVideosInPlayList(playLists.get(i), videosInPlayList);
			}
			
			// Playlist rows are written only after every playlist's videos are stored.
			handler.insertPlaylists(playLists);		
			return playLists;
		}

	private boolean haveVideos() {
		VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
		return handler.haveVideos();
	}

	private boolean havePlayLists() {
		VideosDatabaseHandler handler = VideosDatabaseHandler.getInstance(getApplicationContext());
		return handler.havePlaylists();
	}
	
	/**
	 * Saves the ETag under "videosETag", the key hasExpired compares against.
	 */
	private ArrayList<Video> downloadData(String url) {
		Downloader downloader = new Downloader(url);
		downloader.invoke();

		String eTag = downloader.getETag();
		String result = downloader.getResult();

		YoutubeJSONParser parser = new YoutubeJSONParser(
				getApplicationContext());
		ArrayList<Video> videos = parser.parseJSON(result);

		setEtag("videosETag", eTag);	
		return videos;
	}

	/**
	 * True only when online and the stored ETag differs from the current one, e.g. stored "abc" vs
	 * server "abd". HttpUtil returns "" when its request fails, so a failed check against a stored
	 * non-empty ETag also counts as expired.
	 */
	private boolean hasExpired() {

		boolean isExpired = false;

		if (Connection.getConnectionStatus(getApplicationContext())) {
			String lastEtag = Preferences.getInstance(getApplicationContext())
							.getValue("videosETag");
			String eTag = HttpUtil.getETag(url);

			if (!lastEtag.equals(eTag)) {
				isExpired = true;
			}
		}
		return isExpired;
	}
	
	private boolean hasExpiredPlaylists() {

		boolean isExpired = false;

		if (Connection.getConnectionStatus(getApplicationContext())) {
		
			String lastEtag = Preferences.getInstance(getApplicationContext())
					.getValue("videosPlayListsETag");
			String eTag = HttpUtil.getETag(Constants.youtubePlayListFeedURL);

			if (!lastEtag.equals(eTag)) {
				isExpired = true;
			}
		}
		return isExpired;
	}	

	private void setEtag(String name, String value) {
		Preferences pref = Preferences.getInstance(getApplicationContext());
		pref.setValue(name, value);
	}

	/**
	 * The list goes into DataStorage before the broadcast, so receivers of the action can read it
	 * there.
	 */
	public void onServiceReturn(ArrayList<Video> videos) {
		DataStorage.setVideos(videos);
		Intent intentResponse = new Intent();
		intentResponse.setAction("com.tormetia.culturarocafort.downloaded.videos");
		sendBroadcast(intentResponse);
	}

}
