package com.tormetia.culturarocafort.models;


/**
 * 
 * Modelo de una foto de un álbum de Facebook (tabla facebook_photos)
 * 
 */
public class FacebookPhoto {

	private String id;
	/** Álbum al que pertenece la foto */
	private String id_album;
	private String name;
	private String link;
	private String thumbnail;
	private String image;
	private String created_time;

	/** Constructor vacio */
	public FacebookPhoto() {
	}

	/** Constructor con las columnas de la tabla facebook_photos, en su orden */
	public FacebookPhoto(String id, String id_album, String name, String link, String thumbnail, String image,
			String created_time) {
		this.id = id;
		this.id_album = id_album;
		this.name = name;
		this.link = link;
		this.thumbnail = thumbnail;
		this.image = image;
		this.created_time = created_time;
	}

	/**
	 * Sentencia INSERT de la foto en la tabla facebook_photos.
	 */
	public String toSQL() {
		return "INSERT INTO facebook_photos (id,id_album,name,link,thumbnail,image,created_time) VALUES ("
				+ SQLText.escape(id) + "," + SQLText.escape(id_album) + "," + SQLText.escape(name) + "," + SQLText.escape(link) + ","
				+ SQLText.escape(thumbnail) + "," + SQLText.escape(image) + "," + SQLText.escape(created_time) + ")";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlbum_id() {
		return id_album;
	}

	public void setAlbum_id(String id_album) {
		this.id_album = id_album;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getThumb() {
		return thumbnail;
	}

	public void setThumb(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

}
