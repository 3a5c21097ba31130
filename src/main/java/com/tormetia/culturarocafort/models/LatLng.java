/*
 * Immutable latitude and longitude pair in degrees; the constructor stores both values as given,
 * without checking their range.
 */
package com.tormetia.culturarocafort.models;

/**
 * 
 * Posición geográfica (latitud y longitud en grados)
 * 
 */
public class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

}
