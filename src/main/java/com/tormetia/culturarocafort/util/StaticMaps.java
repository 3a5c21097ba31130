package com.tormetia.culturarocafort.util;

import android.content.Context;

import com.tormetia.culturarocafort.Constants;
import com.tormetia.culturarocafort.database.GeocoderDatabaseHandler;
import com.tormetia.culturarocafort.models.LatLng;

/**
 * Utility Class for the map image of an event: the position of its address, from the geocoder
 * cache, and the address of a static map image centred on it.
 * 
 */
public class StaticMaps {

	/** Zoom de calle */
	private static final int ZOOM = 16;

	/**
	 * Position of an address cached in the geocoder_cache table; (0,0) when it is not cached.
	 */
	public static LatLng getLatLongFromAddress(Context context, String address) {
		return GeocoderDatabaseHandler.getInstance(context).getPosition(address);
	}

	/**
	 * Address of a static map image of width x height pixels, centred on the position and with a
	 * marker on it.
	 */
	public String getURLForImageAtPosition(LatLng position, int width, int height) {
		String center = position.latitude() + "," + position.longitude();
		return Constants.staticMapsURL + "?center=" + center + "&zoom=" + ZOOM + "&size=" + width + "x" + height
				+ "&markers=" + center;
	}
}
