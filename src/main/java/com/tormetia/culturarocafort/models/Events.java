package com.tormetia.culturarocafort.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 
 * Modelo de un listado de posts json
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Events {
	/** Listado de post en forma de JSON */
	@JsonProperty(value = "posts")
	private ArrayList<Event> events;

	/** Status de si ha funcionado */
	@JsonProperty(value = "status")
	public String status;

	/** Total # de posts */
	@JsonProperty(value = "count_total")
	public int count_total;

	/** Total # de paginas */
	@JsonProperty(value = "pages")
	public int pages;

	public ArrayList<Event> getPosts() {
		return events;
	}

	public void setPosts(ArrayList<Event> events) {
		this.events = events;

	}

}
