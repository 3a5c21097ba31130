package com.tormetia.culturarocafort.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 
 * Modelo de un post (noticia) de la web. Se guarda en la tabla post, donde el extracto va en la
 * columna description, y sus categorías en post_has_category.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Post {

	@JsonProperty(value = "id")
	private int id;

	@JsonProperty(value = "title")
	private String title;

	@JsonProperty(value = "url")
	private String url;

	/** Fecha de publicación, "yyyy-MM-dd HH:mm:ss" */
	@JsonProperty(value = "date")
	private String date;

	@JsonProperty(value = "excerpt")
	private String excerpt;

	@JsonProperty(value = "content")
	private String content;

	/** Imagen y miniatura; sin ellas (clave ausente o null) los getters dan "" */
	@JsonProperty(value = "image")
	private String image;

	@JsonProperty(value = "thumbnail")
	private String thumbnail;

	/** Categorías del post; solo vienen del JSON */
	@JsonProperty(value = "categories")
	private ArrayList<PostCategory> categories = new ArrayList<PostCategory>();

	/** Constructor vacio (Jackson) */
	public Post() {
	}

	/** Constructor con las columnas de la tabla post, en su orden */
	public Post(int id, String title, String url, String date, String excerpt, String content, String image,
			String thumbnail) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.date = date;
		this.excerpt = excerpt;
		this.content = content;
		this.image = image;
		this.thumbnail = thumbnail;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image == null ? "" : image;
	}

	public String getThumbnail() {
		return thumbnail == null ? "" : thumbnail;
	}

	public ArrayList<PostCategory> getCategories() {
		return categories;
	}

}
