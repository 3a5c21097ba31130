package com.tormetia.culturarocafort.models;


/**
 * 
 * Modelo de una publicación de la página de Facebook (tabla facebook_posts)
 * 
 */
public class FacebookPost {

	private String id;
	private String caption;
	private String link;
	/** Fechas de publicación y de actualización, "yyyy-MM-dd HH:mm:ss" */
	private String published;
	private String updated;
	/** Descripción del enlace o contenido */
	private String contents;
	private String image;
	private String thumbnail;
	/** Tipo de publicación: status, link, video o photo */
	private String type;
	/** Texto escrito en la publicación */
	private String message;
	private String name;

	/** Constructor vacio */
	public FacebookPost() {
	}

	/** Constructor con las columnas de la tabla facebook_posts, en su orden */
	public FacebookPost(String id, String caption, String link, String published, String updated, String contents,
			String image, String thumbnail, String type, String message, String name) {
		this.id = id;
		this.caption = caption;
		this.link = link;
		this.published = published;
		this.updated = updated;
		this.contents = contents;
		this.image = image;
		this.thumbnail = thumbnail;
		this.type = type;
		this.message = message;
		this.name = name;
	}

	/**
	 * Sentencia INSERT de la publicación en la tabla facebook_posts.
	 */
	public String toSQL() {
		return "INSERT INTO facebook_posts (id,caption,link,published,updated,contents,image,thumbnail,type,message,name)"
				+ " VALUES (" + SQLText.escape(id) + "," + SQLText.escape(caption) + "," + SQLText.escape(link) + "," + SQLText.escape(published) + ","
				+ SQLText.escape(updated) + "," + SQLText.escape(contents) + "," + SQLText.escape(image) + "," + SQLText.escape(thumbnail) + ","
				+ SQLText.escape(type) + "," + SQLText.escape(message) + "," + SQLText.escape(name) + ")";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setContent(String contents) {
		this.contents = contents;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
