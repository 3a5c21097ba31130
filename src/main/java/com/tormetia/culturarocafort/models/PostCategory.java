package com.tormetia.culturarocafort.models;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * Modelo de una categoría de posts (tabla post_category)
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostCategory {

	@JsonProperty(value = "id")
	private int id;

	@JsonProperty(value = "title")
	private String title;

	@JsonProperty(value = "slug")
	private String slug;

	@JsonProperty(value = "description")
	private String description;

	/** Categoría padre, 0 si no tiene */
	@JsonProperty(value = "parent")
	private int parent;

	/** Número de posts de la categoría; no se guarda en la tabla */
	@JsonProperty(value = "post_count")
	private int postCount;

	/** Constructor vacio */
	public PostCategory() {
	}

	public PostCategory(int id, String title, String slug, String description, int parent, int postCount) {
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.description = description;
		this.parent = parent;
		this.postCount = postCount;
	}

	/**
	 * Sentencia INSERT de la categoría en la tabla post_category.
	 */
	public String toSQL() {
		return "INSERT INTO post_category (id,title,slug,description,parent) VALUES ('" + id + "'," + SQLText.escape(title)
				+ "," + SQLText.escape(slug) + "," + SQLText.escape(description) + ",'" + parent + "')";
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

}
