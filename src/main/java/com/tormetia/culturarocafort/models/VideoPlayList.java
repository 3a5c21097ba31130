package com.tormetia.culturarocafort.models;

import android.content.Context;

import com.tormetia.culturarocafort.database.VideosDatabaseHandler;

import java.util.ArrayList;

/**
 * 
 * Modelo de una lista de reproducción de YouTube (tabla video_playlist). Sus videos se leen de la
 * base de datos (video_in_playlist).
 * 
 */
public class VideoPlayList {

	/** Id de la lista en YouTube */
	private String id;
	private String title;
	private String description;
	private String url;
	/** Fecha de publicación, "yyyy-MM-dd HH:mm:ss" */
	private String published;
	private String thumbnail;

	/** Constructor vacio */
	public VideoPlayList() {
	}

	/** Constructor con las columnas de la tabla video_playlist, en su orden */
	public VideoPlayList(String id, String title, String description, String url, String published,
			String thumbnail) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.published = published;
		this.thumbnail = thumbnail;
	}

	/**
	 * Sentencia INSERT de la lista en la tabla video_playlist.
	 */
	public String toSQL() {
		return "INSERT INTO video_playlist (id,title,description,url,published,thumbnail) VALUES (" + SQLText.escape(id) + ","
				+ SQLText.escape(title) + "," + SQLText.escape(description) + "," + SQLText.escape(url) + "," + SQLText.escape(published) + ","
				+ SQLText.escape(thumbnail) + ")";
	}

	/**
	 * Videos de la lista guardados en la base de datos, el más reciente primero
	 */
	public ArrayList<Video> getVideos(Context context) {
		return VideosDatabaseHandler.getInstance(context).getPlayListVideos(id);
	}

	/**
	 * Número de videos de la lista guardados en la base de datos
	 */
	public int getVideoCount(Context context) {
		return getVideos(context).size();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
