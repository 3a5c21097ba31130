/*
 * STAND-IN for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
 * by any package registry and plays through the YouTube app. Own code, called members only: the
 * view that hands out a YouTubePlayer. getPlayer gives the player to a test.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private YouTubePlayer player;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Answers on the main thread after the caller returns, as the player is set up
	 * asynchronously: a new player without restored state, or INVALID_KEY when the key is empty.
	 */
	@Override
	public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (developerKey == null || developerKey.length() == 0) {
					listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.INVALID_KEY);
				} else {
					player = new YouTubePlayer();
					listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
				}
			}
		});
	}

	/** The player handed out by initialize, or null before it answered. */
	public YouTubePlayer getPlayer() {
		return player;
	}
}
