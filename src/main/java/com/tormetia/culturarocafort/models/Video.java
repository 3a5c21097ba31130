package com.tormetia.culturarocafort.models;


/**
 * 
 * Modelo de un video de YouTube (tabla videos)
 * 
 */
public class Video {

	/** Id del video en YouTube */
	private String id;
	private String title;
	private String description;
	private String url;
	/** Fecha de publicación, "yyyy-MM-dd HH:mm:ss" */
	private String published;
	private String thumbnail;
	/** 1 si el video viene de una lista de reproducción, 0 si es del canal */
	private int in_playlist;

	/** Constructor vacio */
	public Video() {
	}

	/** Constructor con las columnas de la tabla videos, en su orden */
	public Video(String id, String title, String description, String url, String published, String thumbnail,
			int in_playlist) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.published = published;
		this.thumbnail = thumbnail;
		this.in_playlist = in_playlist;
	}

	/**
	 * Sentencia INSERT del video en la tabla videos.
	 */
	public String toSQL() {
		return "INSERT INTO videos (id,title,description,url,published,thumbnail,in_playlist) VALUES (" + SQLText.escape(id)
				+ "," + SQLText.escape(title) + "," + SQLText.escape(description) + "," + SQLText.escape(url) + "," + SQLText.escape(published) + ","
				+ SQLText.escape(thumbnail) + ",'" + in_playlist + "')";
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

	public String getUrl() {
		return url;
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

	public void setIn_playlist(int in_playlist) {
		this.in_playlist = in_playlist;
	}

}
