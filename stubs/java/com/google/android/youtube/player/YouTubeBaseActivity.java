/*
 * STAND-IN for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which is not served
 * by any package registry and plays through the YouTube app. Own code, called members only: the
 * activity that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
