package com.tormetia.culturarocafort.models;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Modelo de un evento de la web (tabla event). Jackson lo lee dentro de Events.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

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

	/** Lugar del evento */
	@JsonProperty(value = "venue")
	private String venue;

	/** Dirección del lugar, la que se geocodifica para el mapa */
	@JsonProperty(value = "address")
	private String address;

	@JsonProperty(value = "price")
	private String price;

	/** Inicio y fin, "yyyy-MM-dd HH:mm:ss" */
	@JsonProperty(value = "start_date")
	private String start_date;

	@JsonProperty(value = "end_date")
	private String end_date;

	/** Categorías del evento; solo vienen del JSON, la tabla event no las guarda */
	@JsonProperty(value = "categories")
	private ArrayList<EventCategory> categories = new ArrayList<EventCategory>();

	/** Constructor vacio (Jackson) */
	public Event() {
	}

	/** Constructor con las columnas de la tabla event, en su orden */
	public Event(int id, String title, String url, String date, String excerpt, String content, String image,
			String thumbnail, String venue, String address, String price, String start_date, String end_date) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.date = date;
		this.excerpt = excerpt;
		this.content = content;
		this.image = image;
		this.thumbnail = thumbnail;
		this.venue = venue;
		this.address = address;
		this.price = price;
		this.start_date = start_date;
		this.end_date = end_date;
	}

	/**
	 * Sentencia INSERT del evento en la tabla event; los textos van escapados con sqlEscapeString.
	 */
	public String toSQL() {
		return "INSERT INTO event (id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date)"
				+ " VALUES ('" + id + "'," + SQLText.escape(title) + "," + SQLText.escape(url) + "," + SQLText.escape(date) + ","
				+ SQLText.escape(excerpt) + "," + SQLText.escape(content) + "," + SQLText.escape(image) + "," + SQLText.escape(thumbnail) + ","
				+ SQLText.escape(venue) + "," + SQLText.escape(address) + "," + SQLText.escape(price) + "," + SQLText.escape(start_date) + ","
				+ SQLText.escape(end_date) + ")";
	}

	// Fecha "yyyy-MM-dd HH:mm:ss" como Date; null si no se puede leer
	private static Date toDate(String value) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}

	public Date getStartAsDate() {
		return toDate(start_date);
	}

	public Date getEndAsDate() {
		return toDate(end_date);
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

	public String getVenue() {
		return venue;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public ArrayList<EventCategory> getCategories() {
		return categories;
	}

}
