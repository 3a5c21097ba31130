/*
 * Process-wide static holder that lets screens and services share loaded data without passing it
 * in intents; the video service, for instance, sets videos just before broadcasting. Each value
 * has a static setter that keeps the given reference as is, not a copy, and a getter that returns
 * it. Values last only as long as the process, and unset ones read as null, false or 0. A stack
 * serves as a counter of running processes through pushProcess, popProcess and isStackEmpty.
 */
package com.tormetia.culturarocafort.util;

import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.EventCategory;
import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.models.PostCategory;
import com.tormetia.culturarocafort.models.Video;

import java.util.ArrayList;
import java.util.Stack;

import twitter4j.Status;

public class DataStorage {
	private static ArrayList<Post> posts;
	private static ArrayList<Event> events;
	private static ArrayList<EventCategory> eventCategories;
	/**
	 * Starts false until setFirstRunRunning is called.
	 */
	private static boolean isFirstRunRunning;
	private static ArrayList<FacebookPost> facebookPosts;
	private static FacebookPost facebookPost;
	private static ArrayList<Video> videos;
	private static Video video;
	private static ArrayList<Status> twitterData;
	private static ArrayList<FacebookAlbum> facebookAlbums;
	/**
	 * Only its size matters: pushProcess always pushes 1 and nothing reads the values back.
	 */
	private static Stack stack = new Stack();
	private static ArrayList<PostCategory> postCategories;
	/**
	 * Defaults to 0 until set.
	 */
	private static int gcmMessageId;
	private static int gcmMessageToView;
	private static Post selectedPost;

	public static ArrayList<Post> getPosts() {
		return posts;
	}

	public static void setPosts(ArrayList<Post> posts) {
		DataStorage.posts = posts;
	}

	public static ArrayList<Event> getEvents() {
		return events;
	}

	public static void setEvents(ArrayList<Event> events) {
		DataStorage.events = events;
	}

	public static void setEventCategories(ArrayList<EventCategory> eventCategories) {
		DataStorage.eventCategories = eventCategories;
	}

	public static ArrayList<EventCategory> getEventCategories() {
		return eventCategories;
	}

	public static boolean isFirstRunRunning() {
		return isFirstRunRunning;
	}

	public static void setFirstRunRunning(boolean isFirstRunRunning) {
		DataStorage.isFirstRunRunning = isFirstRunRunning;
	}

	public static void setFacebookPosts(ArrayList<FacebookPost> facebookPosts) {
		DataStorage.facebookPosts = facebookPosts;
	}

	public static ArrayList<FacebookPost> getFacebookPosts() {
		return facebookPosts;
	}

	public static void setFacebookPost(FacebookPost post) {
		DataStorage.facebookPost = post;
	}

	public static FacebookPost getFacebookPost() {
		return facebookPost;
	}

	/**
	 * Readers get the same list object, so later changes to it by the caller show up for them.
	 */
	public static void setVideos(ArrayList<Video> videos) {
		DataStorage.videos = videos;
	}

	public static ArrayList<Video> getVideos() {
		return videos;
	}

	public static void setVideo(Video video) {
		DataStorage.video = video;
	}

	public static Video getVideo() {
		return video;
	}

	public static void setTwitterData(ArrayList<Status> twitterData) {
		DataStorage.twitterData = twitterData;
	}

	public static ArrayList<Status> getTwitterData() {
		return twitterData;
	}

	public static void setFacebookAlbums(ArrayList<FacebookAlbum> facebookAlbums) {
		DataStorage.facebookAlbums = facebookAlbums;
	}

	public static ArrayList<FacebookAlbum> getFacebookAlbums() {
		return facebookAlbums;
	}

	/**
	 * Recreates the stack if it is null, then records one more running process.
	 */
	public static void pushProcess() {
		if (stack == null) {
			stack = new Stack();
		}

		stack.push(1);
	}

	/**
	 * Ignores pops on a null or empty stack, so an unmatched pop never throws EmptyStackException.
	 * For example, push, pop, pop leaves the stack empty with no error.
	 */
	public static void popProcess() {
		if (!(stack == null)) {
			if (!isStackEmpty()) {
				stack.pop();
			}
		}
	}

	/**
	 * Has no null guard, unlike push and pop; the stack is created when the class loads, and
	 * nothing here sets it to null.
	 */
	public static boolean isStackEmpty() {
		return stack.empty();
	}

	public static ArrayList<PostCategory> getPostCategories() {
		return postCategories;
	}

	public static void setPostCategories(ArrayList<PostCategory> postCategories) {
		DataStorage.postCategories = postCategories;
	}

	public static int getGcmMessageId() {
		return gcmMessageId;
	}

	public static void setGcmMessageId(int gcmMessageId) {
		DataStorage.gcmMessageId = gcmMessageId;
	}

	public static int getGcmMessageToView() {
		return gcmMessageToView;
	}

	public static void setGcmMessageToView(int gcmMessageToView) {
		DataStorage.gcmMessageToView = gcmMessageToView;
	}

	public static void setSelectedPost(Post selectedPost) {
		DataStorage.selectedPost = selectedPost;
	}

	public static Post getSelectedPost() {
		return selectedPost;
	}
}
