package com.tormetia.culturarocafort;

import android.content.Context;

import com.tormetia.culturarocafort.util.LocaleUtil;

/**
 * Addresses and ids of the outside services that the app reads.
 *
 * When the Java system property "culturarocafort.server" is set (for example
 * http://127.0.0.1:8080), it takes the place of every outside host, and the host's name becomes
 * the first part of the path: http://127.0.0.1:8080/graph.facebook.com/... Unset, the real hosts
 * are used.
 */
public class Constants {

	private static final String server = System.getProperty("culturarocafort.server", "");

	// Web del servicio de cultura
	private static final String siteURL = host("http://cultura.rocafort.es");

	// Categorías
	public static final int news_category_id = 2;
	public static final int special_events_category_id = 7;

	// Facebook
	public static final String facebookId = "154012934669497";
	private static final String facebookGraphURL = host("https://graph.facebook.com") + "/v2.3/";
	public static final String facebookAlbums = facebookGraphURL + facebookId + "/albums?limit=50";
	public static final String facebookPhotos = facebookGraphURL + "ALBUM_ID/photos?limit=100";
	public static final String facebookFeed = facebookGraphURL + facebookId + "/feed?limit=25";

	// Twitter
	public static final String twitterURL = host("https://api.twitter.com")
			+ "/1.1/statuses/user_timeline.json?screen_name=culturarocafort&count=25";

	// YouTube
	public static final String youtubeAPIKey = "YOUR_YOUTUBE_API_KEY";
	private static final String youtubeChannelId = "UCculturarocafort";
	private static final String youtubeAPIURL = host("https://www.googleapis.com") + "/youtube/v3/";
	public static final String youtubeURL = youtubeAPIURL + "search?part=snippet&order=date&maxResults=25&channelId="
			+ youtubeChannelId + "&key=" + youtubeAPIKey;
	public static final String youtubePlayListFeedURL = youtubeAPIURL + "playlists?part=snippet&maxResults=25&channelId="
			+ youtubeChannelId + "&key=" + youtubeAPIKey;
	public static final String youtubePlayListURL = youtubeAPIURL
			+ "playlistItems?part=snippet&maxResults=50&playlistId=PLAYLIST_ID&key=" + youtubeAPIKey;
	public static final String youtubeVideoInfoURL = youtubeAPIURL + "videos?part=statistics&id=VIDEO_ID&key="
			+ youtubeAPIKey;

	// Mapas
	public static final String geocoderURL = host("http://maps.google.com") + "/maps/api/geocode/json?address=";
	public static final String staticMapsURL = host("http://maps.googleapis.com") + "/maps/api/staticmap";

	// Contenidos de la web, en el idioma elegido en los ajustes
	public static String getCategoriesURL(Context context) {
		return siteURL + "/api/get_categories/?lang=" + new LocaleUtil(context).getLocale();
	}

	public static String getEventsURL(Context context) {
		return siteURL + "/api/get_events/?count=50&lang=" + new LocaleUtil(context).getLocale();
	}

	public static String getPostsURL(Context context) {
		return siteURL + "/api/get_posts/?count=50&lang=" + new LocaleUtil(context).getLocale();
	}

	private static String host(String url) {
		return server.length() == 0 ? url : server + "/" + url.substring(url.indexOf("//") + 2);
	}
}
