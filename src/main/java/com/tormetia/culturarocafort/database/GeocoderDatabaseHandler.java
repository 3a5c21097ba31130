package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tormetia.culturarocafort.models.LatLng;

/**
 *
 * Esta clase se encarga de manejar todo lo relacionado con las direcciones
 * almacenadas en la base de datos. Guarda las direcciones y sus coordenadas en una cache local
 * (tabla geocoder_cache) para poder consultarlas sin volver a pedirlas.
 *
 * @see com.tormetia.culturarocafort.database.DatabaseHandler
 * @see com.tormetia.culturarocafort.models.LatLng
 *
 */
public class GeocoderDatabaseHandler {

    // Instancia estatica del objeto (implementación del patrón Singleton)
    private static GeocoderDatabaseHandler instance = null;
    // Puntero al manejador general de base de datos (instancia unica)
    private DatabaseHandler db;

    /**
     * Devuelve el singleton de la clase de acceso a base de datos para la gestión de direcciones
     *
     * @param context Context
     *
     * @return GeocoderDatabaseHandler instance
     */
    public static GeocoderDatabaseHandler getInstance(Context context) {
        // Created on the first call only. Later calls return the same instance and ignore the
        // context they pass.
        if (instance == null)
            instance = new GeocoderDatabaseHandler(context);
        return instance;
    }

    /**
     *
     * Constructor
     *
     * @param context Context
     */
    public GeocoderDatabaseHandler(Context context){
        // The constructor is public, so separate instances can be made besides the singleton. All
        // of them still share the single DatabaseHandler.
        this.db = DatabaseHandler.getInstance(context);
    }

    /**
     *
     * Borra todas las direcciones almacenadas en la base de datos local.
     *
     */
    public void clearPositions(){

        try { db.exec("DELETE FROM geocoder_cache" );} catch(Exception ex){}
    }

    /**
     *
     * Inserta una nueva localización en la base de datos local.
     *
     * @param address String
     * @param position LatLng
     *
     */
    public void insertAddress(String address,LatLng position){

        // sqlEscapeString adds surrounding quotes and doubles inner ones, and the replace then
        // removes every quote. For example, d'Alt becomes 'd''Alt' and then dAlt. getPosition and
        // hasPosition strip addresses the same way, so stored keys and lookups match.
        try{

            // Realizamos un escape de la cadena y eliminamos las posibles '
            address = DatabaseUtils.sqlEscapeString(address).replace("'","");

            // Creamos la instrucción SQL para insertar en la base de datos
            String insert = "INSERT INTO geocoder_cache (address,lat,lng) VALUES ('" +
                    address + "','" + position.latitude() + "','" + position.longitude() + "' )";

            // Ejecutamos la transacción contra la base de datos local
            db.exec(insert);
        }
        catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     *
     * Obtiene de la base de datos local la posición (LatLng sean lat , lng) de la dirección (address);
     * en caso de que la base de datos no tenga la posición de la dirección, devuelve (0,0).
     *
     * @param address String
     * @return LatLng
     */
    public LatLng getPosition(String address){

        // Realizamos un escape de la cadena y eliminamos las posibles '
        String escapedAddress = DatabaseUtils.sqlEscapeString(address).replace("'","");

        // (0,0) is returned when the address is not cached, when either coordinate is empty, or
        // when reading fails. Callers cannot tell this apart from a stored (0,0).
        LatLng result = new LatLng(0.0, 0.0);

        try {

            // Creamos el select para consultar acerca de una posicion
            String select = "SELECT * FROM geocoder_cache WHERE address='" + escapedAddress  + "' ;";

            // Ejecutamos la transacción contra la base de datos local
            Cursor cs = db.query(select);

            // Columns 1 and 2 are read by position as latitude and longitude text.
            if(cs != null && cs.moveToFirst()) {

                String lat = cs.getString(1);
                String lng = cs.getString(2);

                // Empty strings skip parsing. A null or non-numeric value throws, and the catch
                // leaves the result at (0,0).
                if(lat.length() > 0 && lng.length() > 0)
                    result = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            }

            cs.close();
        }
        catch(Exception ex){ ex.printStackTrace(); }

        return result;
    }

    /**
     *
     * Método que nos permite saber si una dirección existe o no en la base de datos local.
     *
     * @param address  String
     * @return bool hasPosition(String)
     */
    public boolean hasPosition(String address){

            boolean result = false;

            // Realizamos un escape de la cadena y eliminamos las posibles '
            String escapedAddress = DatabaseUtils.sqlEscapeString(address).replace("'","");

            try {

                    // Consulta para comprobar si existe o no una dirección
                    String select = "SELECT * FROM geocoder_cache WHERE address='" + escapedAddress  + "' ;";

                    // Ejecutamos la transacción contra la base de datos local
                    Cursor cs = db.query(select);

                    // True for one or more matching rows. insertAddress does not check for
                    // duplicates, so one address can have several rows.
                    if(cs.getCount() > 0) { cs.close(); result = true; }
                    else cs.close();
            }
            catch(Exception ex){ ex.printStackTrace(); }

            return result;
    }

}
