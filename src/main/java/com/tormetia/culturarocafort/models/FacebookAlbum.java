package com.tormetia.culturarocafort.models;


/**
 * 
 * Modelo de un álbum de fotos de Facebook (tabla facebook_albums)
 * 
 */
public class FacebookAlbum {

	private String id;
	private String name;
	private String description;
	private String link;
	/** Id de la foto de portada */
	private String cover;
	/** Fecha de creación, "yyyy-MM-dd HH:mm:ss" */
	private String created_time;
	/** Número de fotos; no se guarda en la tabla, se cuenta al leer */
	private int count;

	/** Constructor vacio */
	public FacebookAlbum() {
	}

	/** Constructor con las columnas de la tabla facebook_albums, en su orden */
	public FacebookAlbum(String id, String name, String description, String link, String cover,
			String created_time) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.link = link;
		this.cover = cover;
		this.created_time = created_time;
	}

	/**
	 * Sentencia INSERT del álbum en la tabla facebook_albums.
	 */
	public String toSQL() {
		return "INSERT INTO facebook_albums (id,name,description,link,cover,created_time) VALUES (" + SQLText.escape(id) + ","
				+ SQLText.escape(name) + "," + SQLText.escape(description) + "," + SQLText.escape(link) + "," + SQLText.escape(cover) + ","
				+ SQLText.escape(created_time) + ")";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
