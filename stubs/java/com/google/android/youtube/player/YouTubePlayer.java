/*
 * STAND-IN for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
 * by any package registry and plays through the YouTube app. Own code, called members only: the
 * player keeps the id of the video it was given to cue (getCuedVideoId) and plays nothing.
 */
package com.google.android.youtube.player;

public class YouTubePlayer {

	public interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	public interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	public interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	/** The stand-in plays nothing, so it reports no errors. */
	public enum ErrorReason {
	}

	private PlayerStateChangeListener playerStateChangeListener;
	private String cuedVideoId;

	YouTubePlayer() {
	}

	/** Keeps the video id and reports it loaded; nothing is played. */
	public void cueVideo(String videoId) {
		cuedVideoId = videoId;
		if (playerStateChangeListener != null) {
			playerStateChangeListener.onLoading();
			playerStateChangeListener.onLoaded(videoId);
		}
	}

	/** The id of the last video cued, or null. */
	public String getCuedVideoId() {
		return cuedVideoId;
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		playerStateChangeListener = listener;
	}

	/** Nothing plays, so there are no playback events to report. */
	public void setPlaybackEventListener(PlaybackEventListener listener) {
	}
}
