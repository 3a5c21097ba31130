package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;

import com.tormetia.culturarocafort.models.FacebookAlbum;
import com.tormetia.culturarocafort.models.FacebookPhoto;

import java.util.ArrayList;

/**
 * Clase encargada de gestionar las fotos y albumes, provenientes de Facebook, en la base de datos
 *
 */
public class FacebookPhotosDatabaseHandler {

    /**
     * Instancia única
     */
    private static FacebookPhotosDatabaseHandler instance;

    /**
     * Obtenemos una instancia única de la clase
     * @param ctx Contexto de la aplicación
     * @return FacebookPhotosDatabaseHandler
     */
    public static FacebookPhotosDatabaseHandler getInstance(Context ctx) {
        // Lazily created shared instance. The constructor is public, so other instances can still
        // be made directly.
        if (instance == null)
            instance = new FacebookPhotosDatabaseHandler(ctx);
        return instance;
    }

    // database handler
    private DatabaseHandler db;

    // constructor
    public FacebookPhotosDatabaseHandler(Context ctx) {
        db = DatabaseHandler.getInstance(ctx);
    }

    // Duplica las comillas simples para poder incluir el valor dentro de un literal SQL
    private static String escapeSql(String value) {
        // Used for the string ids below, which go inside quoted literals. Example: it's becomes
        // it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Photos in facebook_photos are not removed here. clearPhotos does that.
     */
    public void clearAlbums() {
        try {

            db.exec("DELETE FROM facebook_albums");
        } catch (Exception ex) {
        }

    }

    public void clearPhotos() {
        try {

            db.exec("DELETE FROM facebook_photos");
        } catch (Exception ex) {
        }

    }

    /**
     * Recoge todos los albumes existentes en la base de datos almacenados desde Facebook
     * @return ArrayList<FacebookAlbum>
     */
    public ArrayList<FacebookAlbum> getAlbums() {

        ArrayList<FacebookAlbum> Albums = new ArrayList<>();
        try {

            // Inner join, so an album with no photos is left out. COUNT(b.id_album) per group is
            // the album's photo count, read as column 6.
            String sql = "SELECT a.id,a.name,a.description,a.link,a.cover,a.created_time,COUNT(b.id_album) FROM facebook_albums a JOIN facebook_photos b ON(b.id_album=a.id) GROUP BY(b.id_album) ORDER BY DATE(a.created_time) DESC, TIME(a.created_time) DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        FacebookAlbum album = new FacebookAlbum(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5));

                        album.setCount(cursor.getInt(6));
                        Albums.add(album);
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return Albums;
    }

    /**
     * Recoge un album en concreto especificado por su id
     * @param id ID del album
     * @return FacebookAlbum
     */
    public FacebookAlbum getAlbum(String id) {
        // Returns an empty FacebookAlbum when the id is not found or the query fails.
        FacebookAlbum Album = new FacebookAlbum();
        try {

            String sql = "SELECT * FROM facebook_albums WHERE id='" + escapeSql(id) + "' ORDER BY DATE(created_time) DESC, TIME(created_time) DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Six columns are read by position, in the order the facebook_albums table
                    // holds them.
                    Album = new FacebookAlbum(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5));
                }
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return Album;
    }

    /**
     * Recoge una foto en concreto
     * @param id ID de la foto a recuperar
     * @return FacebookPhoto
     */
    public FacebookPhoto getPhoto(String id) {
        // Returns an empty FacebookPhoto when the id is not found or the query fails.
        FacebookPhoto Photo = new FacebookPhoto();
        try {

            String sql = "SELECT * FROM facebook_photos WHERE id='" + escapeSql(id) + "' ORDER BY DATE(created_time) DESC, TIME(created_time) DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Seven columns are read by position. The table order must match the
                    // FacebookPhoto constructor.
                    Photo = new FacebookPhoto(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(6));
                }
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return Photo;
    }

    /**
     * Inserta una lista de albumes desde Facebook dentro de la base de datos
     * @param Albums Lista de FacebookAlbum a insertar
     */
    public void insertAlbums(ArrayList<FacebookAlbum> Albums) {
        // Each album is stored in its own try, so one failure does not stop the rest. A null list
        // throws.
        if (Albums.size() > 0)
            for (FacebookAlbum album : Albums)
                insertAlbum(album);
    }

    /**
     * Inserta un album en concreto en la base de datos
     * @param album Objeto FacebookAlbum a insertar
     */
    public void insertAlbum(FacebookAlbum album) {
        try {
            String sql = album.toSQL();
            db.exec(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserta un colección de fotos provenientes de Facebook en la base de datos
     * @param photos Lista de FacebookPhoto
     */
    public void insertPhotos(ArrayList<FacebookPhoto> photos) {
        if (photos.size() > 0) {
            for (FacebookPhoto photo : photos)
                insertPhoto(photo);
        }
    }

    /**
     * Inserta una foto en concreto en la base de datos
     * @param photo FacebookPhoto a insertar en la BD
     */
    public void insertPhoto(FacebookPhoto photo) {
        try {
            String sql = photo.toSQL();
            db.exec(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Comprueba si existe algún album en nuestra base de datos local, devolviendo true o false
     */
    public boolean haveAlbums() {
        // Counts albums only. An album without photos counts here but is dropped by getAlbums, so
        // this can be true while getAlbums returns nothing.
        try {
            String sql = "SELECT COUNT(*) FROM facebook_albums";
            Cursor cursor = db.query(sql);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Recoge todas las fotografías dependiendo de un albume
     * @param id_album ID del album en Facebook
     * @return ArrayList<FacebookPhoto>
     */
    public ArrayList<FacebookPhoto> getAlbumPhotos(String id_album) {
        // Newest first. Empty when the album has no photos or the query fails.
        ArrayList<FacebookPhoto> photos = new ArrayList<>();
        try {
            String sql = "SELECT * FROM facebook_photos WHERE id_album='" + escapeSql(id_album) + "' ORDER BY DATE(created_time) DESC, TIME(created_time) DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FacebookPhoto photo = new FacebookPhoto(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5), cursor.getString(6));
                        photos.add(photo);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return photos;
    }


}
