package com.tormetia.culturarocafort.activities.video;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.R;
import com.tormetia.culturarocafort.database.VideosDatabaseHandler;
import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.util.Downloader;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one video with its title, description and date, and fetches its view, like and dislike
 * counts in the background. Player set-up results come back through the OnInitializedListener
 * methods below.
 */
public class VideoPlayerActivity extends YouTubeBaseActivity
                                    implements YouTubePlayer.OnInitializedListener {

	private YouTubePlayerView youTubePlayerView;
	
	private YouTubePlayer player;
	
	private TextView videoViews;
	private TextView videoLikes;
	private TextView videoDislikes;
	
	/**
	 * Every callback is empty, so playback events have no effect on this screen.
	 */
	private YouTubePlayer.PlaybackEventListener playbackEventListener =
			new YouTubePlayer.PlaybackEventListener() {
		
		@Override
		public void onSeekTo(int newPositionMillis) {}
		@Override
		public void onPlaying() {}
		@Override
		public void onPaused() {}
		@Override
		public void onStopped() {}
		@Override
		public void onBuffering(boolean isBuffering) {}
	};
	
	/**
	 * Every callback is empty, so player state changes and errors have no effect here.
	 */
	private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener =
			new YouTubePlayer.PlayerStateChangeListener() {
		@Override
		public void onLoaded(String videoId) {}
		@Override
		public void onVideoStarted() {}
		@Override
		public void onAdStarted() {}
		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {}
		@Override
		public void onLoading() {}
		@Override
		public void onVideoEnded() {}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// Initialization is asynchronous: the outcome arrives later in onInitializationSuccess or
		// onInitializationFailure.
		youTubePlayerView.initialize(Constants.youtubeAPIKey, this);
		
		// The text fields are filled from the database record for the intent's "videoID" extra.
		Video video = getVideoFromIntent();
		
		TextView title = (TextView) findViewById(R.id.video_title);
		title.setText(video.getTitle());
		
		TextView description = (TextView) findViewById(R.id.video_description);
		description.setText(video.getDescription());
		
		TextView published = (TextView) findViewById(R.id.video_date);
		published.setText(DateUtils.convertToNotificationDate(video.getPublished()));
		
		videoViews = (TextView) findViewById(R.id.video_views);
		videoLikes = (TextView) findViewById(R.id.video_likes);
		videoDislikes = (TextView) findViewById(R.id.video_dislikes);
		
		// Let's retreive socials stats for this video
		new GetVideoInformationTask().execute(video.getId());
		
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		Toast.makeText(this, "Failured to Initialize!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, 
										YouTubePlayer player,
										boolean wasRestored) {
		
		this.player = player;
		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);
		// If no state was restored, let's cue the current video
		if ( !wasRestored ) {
			// The player cues the video of the intent's id, the one the text fields show.
			Video video = getVideoFromIntent();
			player.cueVideo(video.getId());
		}
			
	}
	
	/**
	 * Extract statistics from the JSON response and fill UI widgets
	 * @param result the parsed response
	 */
	private void updateVideoStats(JSONObject result){
		
		// A missing "items" array throws here, so all three counts keep their previous text.
		try {
			
			// The information of the video starts right on the 'items' element:
			// {"items": [{ "statistics": { "viewCount": "...",
			//                              "likeCount": "...",
			//                              "dislikeCount": "..."}
			//           }]}
			JSONArray item = result.getJSONArray("items");
			// and it is only going to be a single element (first and only one)
			if ( item.length() > 0 ) {
				// Let's retrieve the 'statistics' element of the first item
				JSONObject statistics = item.getJSONObject(0).getJSONObject("statistics");
				
				/** Extract view count stats*/
				videoViews.setText(statistics.getString("viewCount") + " visitas");
				
				/** Extract like / dislike stats */
				videoLikes.setText(statistics.getString("likeCount") + " likes");
				// Each count is set as soon as it is read. If only "dislikeCount" is missing,
				// views and likes are still shown and dislikes stay unchanged. Counts are shown as
				// returned, without formatting.
				videoDislikes.setText(statistics.getString("dislikeCount") + " dislikes");
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Task to obtain socials activity statistics from 
	 * a YouTUbe video.
	 * 
	 * (Views / Likes / Dislikes)
	 *
	 */
	private class GetVideoInformationTask extends AsyncTask<String, Void, JSONObject> {
		
		public GetVideoInformationTask() {
			super();
		}

		/**
		 * The set up for doInBackground().
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Manually execute HTTP GET request.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			// First of all we build our endpoint with GET params
			String url = Constants.youtubeVideoInfoURL;
			// and replace the VIDEO_ID with the actual video ID retrieve statistics from
			String endpoint = url.replace("VIDEO_ID", params[0]);
			
			// Then we create our Downloader to perform HTTP request
			Downloader downloader = new Downloader(endpoint);
			downloader.invoke();
			String result = downloader.getResult();
			
			JSONObject object = null;
			
			// If we got result, let's parse the JSON response
			try {
				// A response that is not a JSON object throws JSONException, and null is returned.
				object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Null signals failure; onPostExecute then leaves the counts untouched.
			return object;

		}

		/**
		 * Update our UI once the task has been finished.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			// Nothing to show when the response could not be parsed
			if (result != null) {
				updateVideoStats(result);
			}
		}

	}
	
	/**
	 * The caller must put the id under the "videoID" extra.
	 */
	public Video getVideoFromIntent(){
		
		String id = getIntent().getStringExtra("videoID");
		
		VideosDatabaseHandler database = VideosDatabaseHandler.getInstance(getApplicationContext());
		Video video = database.getVideo(id);
		
		return video;
	}

}
