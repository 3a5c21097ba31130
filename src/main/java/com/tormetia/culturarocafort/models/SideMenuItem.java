package com.tormetia.culturarocafort.models;

/**
 * 
 * Elemento del menú lateral: su título y el id del drawable de su icono
 * 
 */
public class SideMenuItem {

	private String title;
	private int image;

	public SideMenuItem(String title, int image) {
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public int getImage() {
		return image;
	}

}
