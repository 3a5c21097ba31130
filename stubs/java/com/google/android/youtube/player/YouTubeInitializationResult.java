/*
 * STAND-IN for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar): why a player could
 * not be initialized.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/** No developer key was given. */
	INVALID_KEY
}
