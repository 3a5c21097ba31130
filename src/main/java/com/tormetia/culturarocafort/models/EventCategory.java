package com.tormetia.culturarocafort.models;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * Modelo de una categoría de eventos (tabla event_category)
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCategory {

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

	/** Número de eventos de la categoría; no se guarda en la tabla */
	@JsonProperty(value = "post_count")
	private int post_count;

	/** Constructor vacio */
	public EventCategory() {
	}

	public EventCategory(int id, String title, String slug, String description, int parent, int post_count) {
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.description = description;
		this.parent = parent;
		this.post_count = post_count;
	}

	/**
	 * Sentencia INSERT de la categoría en la tabla event_category.
	 */
	public String toSQL() {
		return "INSERT INTO event_category (id,title,slug,description,parent) VALUES ('" + id + "'," + SQLText.escape(title)
				+ "," + SQLText.escape(slug) + "," + SQLText.escape(description) + ",'" + parent + "')";
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPost_count() {
		return post_count;
	}

	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}

}
