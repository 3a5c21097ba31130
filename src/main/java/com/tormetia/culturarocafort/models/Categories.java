package com.tormetia.culturarocafort.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 
 * Modelo del JSON de categorías: las de posts y las de eventos
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Categories {
	/** Categorías de posts; vacías hasta que se leen o se asignan */
	@JsonProperty(value = "categories")
	private ArrayList<PostCategory> categories = new ArrayList<PostCategory>();

	/** Categorías de eventos */
	@JsonProperty(value = "event_categories")
	private ArrayList<EventCategory> eventCategories = new ArrayList<EventCategory>();

	public ArrayList<PostCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<PostCategory> categories) {
		this.categories = categories;
	}

	public ArrayList<EventCategory> getEventCategories() {
		return eventCategories;
	}

	public void setEventCategories(ArrayList<EventCategory> eventCategories) {
		this.eventCategories = eventCategories;
	}

}
