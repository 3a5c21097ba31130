package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tormetia.culturarocafort.models.Video;
import com.tormetia.culturarocafort.models.VideoPlayList;

import java.util.ArrayList;

/**
 *
 * Esta clase se encarga de manejar todo lo relacionado con los videos de youtube almacenados en la
 * base de datos.
 *
 * Posee un puntero a la clase de acceso a base de datos, que se obtendra a traves del singleton,
 * y dicha clase sera usada para las consultas SQL almacenadas en este manejador.
 *
 * @see com.tormetia.culturarocafort.models.Video
 * @see com.tormetia.culturarocafort.models.VideoPlayList
 * @see com.tormetia.culturarocafort.database.DatabaseHandler
 *
 */
public class VideosDatabaseHandler {

    // Instancia estatica del objeto (implementación del patrón Singleton)
    private static VideosDatabaseHandler instance = null;
    // Puntero al manejador general de base de datos (instancia unica)
    private DatabaseHandler db;

    /**
     * Devuelve el singleton de la clase de acceso a base de datos para la gestión de videos
     *
     * @param context Context
     *
     * @return VideosDatabaseHandler instance
     */
    public static VideosDatabaseHandler getInstance(Context context) {
        // Created on the first call only. Later calls return the same instance and ignore the
        // context they pass.
        if (instance == null)
            instance = new VideosDatabaseHandler(context);
        return instance;
    }

    /**
     * Constructor
     *
     * @param context Context
     */
    private VideosDatabaseHandler(Context context) {
        this.db = DatabaseHandler.getInstance(context);
    }

    /**
     * Realiza una consulta sobre la base de datos local, para obtener todos los videos que no pertenecen a ninguna lista de reproducción,
     * y los parsea a una lista de objetos Video tal que [Video, Video, Video]
     *
     * @return ArrayList<Video>
     */
    public ArrayList<Video> getVideos(){

        // Array de objetos Video
        ArrayList<Video> videos = new ArrayList<Video>();

        // Only videos flagged in_playlist='0' are returned, newest published first. A failure
        // returns what was read so far.
        try {

            // Creamos el select de los videos fuera de listas de reproducción
            String select = "SELECT * FROM videos WHERE in_playlist='0' " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            /// Variable donde se almacenara el resultado
            Cursor c = this.db.query(select);

            // Columns 0 to 5 are read by position and must match the argument order of the Video
            // constructor.
            if(c != null && c.moveToFirst()) {
                do {

                    // Creamos el objeto Video parseando los items obtenidos desde la consulta
                    Video item = new Video(
                            c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5), 0);

                    // Añadimos el video a la lista de videos
                    videos.add(item);

                } while (c.moveToNext());
            }

            // En cualquier caso, liberamos recursos
            c.close();
        }
        catch(Exception ex){}

        return videos;
    }

    /**
     * Realiza una consulta sobre la base de datos local, para obtener todos los videos almacenados en una lista de reproducción concreta,
     * y los parsea a una lista de objetos Video tal que [Video, Video, Video]
     *
     * @param playlistId String playlist id
     * @return ArrayList<Video>
     */
    public ArrayList<Video> getPlayListVideos(String playlistId){

        // Array de objetos Video
        ArrayList<Video> videos = new ArrayList<Video>();

        // A video is listed only if it is flagged in_playlist='1' and also has a link row for this
        // playlist in video_in_playlist.
        try {

            // Creamos el select con la subconsulta sobre la tabla de relación video_in_playlist
            String select = "SELECT * FROM videos WHERE in_playlist='1' " +
                            "AND id IN (SELECT id_video FROM video_in_playlist WHERE id_playlist=" + DatabaseUtils.sqlEscapeString(String.valueOf(playlistId)) + ") " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Variable donde se almacenara el resultado
            Cursor c = this.db.query(select);

            if(c != null && c.moveToFirst()) {
                do {

                    // Creamos el objeto Video parseando los items obtenidos desde la consulta
                    Video item = new Video(
                            c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5), 0);

                    // Añadimos el video a la lista de videos
                    videos.add(item);

                } while (c.moveToNext());
            }

            // En cualquier caso, liberamos recursos
            c.close();
        }
        catch(Exception ex){}

        return videos;
    }

    /**
     * Devuelve todas las listas de reproducción que se almacenan en la base de datos local
     * @return ArrayList<VideoPlayList>
     */
    public ArrayList<VideoPlayList> getPlayLists(){

        // Array de objetos VideoPlayList
        ArrayList<VideoPlayList> playLists = new ArrayList<VideoPlayList>();

        // Playlists come back newest published first.
        try {

            // Creamos el select
            String select = "SELECT * FROM video_playlist ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Variable donde se almacenara el resultado
            Cursor c = this.db.query(select);

            if(c != null && c.moveToFirst()) {
                do {

                    // Creamos el objeto VideoPlayList parseando los items obtenidos desde la consulta
                    VideoPlayList item = new VideoPlayList(
                            c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5));

                    // Añadimos la lista a las listas de reproducción
                    playLists.add(item);

                } while (c.moveToNext());
            }

            // En cualquier caso, liberamos recursos
            c.close();
        }
        catch(Exception ex){}

        return playLists;
    }

    /**
     *
     * Retorna un objeto Video concreto a través de su "id" YouTube.
     *
     * @param id String
     * @return Video
     *
     */
    public Video getVideo(String id){

        // Returned unchanged when the id is not found or the query fails.
        Video video = new Video();

        try {

            // Creamos el select para obtener el video concreto
            String select = "SELECT * FROM videos WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Variable donde se almacenara el resultado
            Cursor c = db.query(select);

            if(c != null && c.moveToFirst()) {

                video = new Video(
                        c.getString(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getString(4),
                        c.getString(5), 0);
            }

            c.close();
        }
        catch(Exception ex){}

        return video;
    }

    /**
     *
     * Elimina de la base de datos local todos los videos que no pertenecen a una lista de reproducción.
     *
     */
    public void clearVideos(){

        // <>'1' removes every video not flagged as a playlist video. Rows whose in_playlist is
        // NULL are kept, because a comparison with NULL is never true.
        try { db.exec("DELETE FROM videos WHERE in_playlist<>'1' " ); }
        catch(Exception ex){}
    }

    /**
     * Limpia la tabla de listas de reproducción
     */
    public void clearPlayLists(){

        try { db.exec("DELETE FROM video_playlist"); }
        catch(Exception ex){}
    }

    /**
     * Limpia la tabla que vincula una lista de reproducción y un video, y borra los videos que pertenecen a listas de reproducción
     */
    public void clearPlayListVideos(){

        // The link rows are deleted first. If that exec throws, the delete of playlist videos is
        // skipped and those videos remain.
        try {
            db.exec("DELETE FROM video_in_playlist");
            db.exec("DELETE FROM videos WHERE in_playlist='1' ");
        }
        catch(Exception ex){}
    }

    /**
     *
     * Inserta una lista de objetos Video en la base de datos. Para cada uno de ellos ejecuta el proceso
     * de insercion uno a uno desde el metodo privado insertVideo(Video video).
     *
     * @param videos A list of Video
     */
    public void insertVideos(ArrayList<Video> videos){
        // videos must not be null. Each video is inserted on its own, so one failure does not stop
        // the rest.
        if(videos.size() > 0)
            for(Video video : videos)
                insertVideo(video);
    }

    /**
     *
     * Metodo para insertar en la base de datos un objeto Video
     *
     * @param video A object Video
     */
    private void insertVideo(Video video){
        try{
            // The check matches the id across the whole table, whatever its in_playlist flag. A
            // video already stored under one flag is not inserted again under the other.
            if(!existsInsertedVideo(video)) {
                String insert = video.toSQL();
                db.exec(insert);
            }
        }
        catch(Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Comprueba si existe o no el video en la base de datos, para evitar duplicados
     *
     * @param video Video
     * @return boolean
     */
    private boolean existsInsertedVideo(Video video)  {

        // Any exception leaves this false, so insertVideo goes on to attempt the insert.
        boolean result = false;

        try{

            // Text select
            String select = "SELECT COUNT(*) FROM videos WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(video.getId()));

            // Ejecutamos la transaccion contra la base de datos local
            Cursor c = db.query(select);

            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) result = true;
            }

            c.close();
        }
        catch(Exception ex){}

        return result;
    }

    /**
     *
     * Inserta una lista de videos en la tabla de relación (tabla inversa) video_in_playlist, esta relación nos indica que una playlist, identificada
     * por un determinado id de YouTube, contiene los videos "[Video,Video...]"
     *
     * @param playList VideoPlayList
     * @param videos   ArrayList<Video>
     */
    public void insertVideosInPlayList(VideoPlayList playList, ArrayList<Video> videos){
        // Only link rows are written here, all with the id of the given playlist. The videos and
        // the playlist themselves are inserted elsewhere.
        if(videos.size() > 0)
            for(Video video : videos)
                insertVideoIntoPlayList(playList.getId(), video.getId());
    }

    /**
     * Crea una instrucción SQL para crear una entrada en la tabla video_in_playlist, empleada para establecer el vinculo entre video-playlist
     * @param id_playlist String playlist id
     * @param id_video String video id
     */
    private void insertVideoIntoPlayList(String id_playlist, String id_video){
        try{
            // Skipping an existing pair keeps each playlist and video pair at most once in
            // video_in_playlist.
            if(!existsInsertedInPlayList(id_playlist, id_video)) {
                String insert = "INSERT INTO video_in_playlist(id_playlist,id_video) VALUES (" + DatabaseUtils.sqlEscapeString(String.valueOf(id_playlist)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(id_video)) + ")";
                db.exec(insert);
            }
        }
        catch(Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Comprueba si existe o no la tupla playlist_id-video_id en la tabla de relación video_in_playlist
     *
     * @param id_playlist String playlist id
     * @param id_video String video id
     *
     * @return boolean
     */
    private boolean existsInsertedInPlayList(String id_playlist, String id_video)  {

        // False on any exception, which lets the link insert proceed.
        boolean result = false;

        try{

            // Text select
            String select = "SELECT COUNT(*) FROM video_in_playlist WHERE (id_playlist=" + DatabaseUtils.sqlEscapeString(String.valueOf(id_playlist)) + " AND id_video=" + DatabaseUtils.sqlEscapeString(String.valueOf(id_video)) + " )";

            // Ejecutamos la transaccion contra la base de datos local
            Cursor c = db.query(select);

            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) result = true;
            }

            c.close();
        }
        catch(Exception ex){}

        return result;
    }

    /**
     *
     * Comprueba si existen videos almacenados en la base de datos local.
     *
     * @return database has videos
     */
    public boolean haveVideos(){

        // Counts videos of both flags, standalone and in playlists.
        boolean result = false;

        try {
            // Consulta que almacena la cuenta total de elementos en la tabla de videos
            String select = "SELECT COUNT(*) FROM videos";

            // Ejecutamos la transacción contra la base de datos local
            Cursor c = db.query(select);

            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0)
                    result = true;
            }

            c.close();
        }
        catch(Exception ex){}

        return result;
    }

    /**
     * Comprueba si existen vinculos video-playlist almacenados en la BD local
     * @return boolean havePlayLists
     */
    public boolean havePlaylists(){

        // Counts link rows, not video_playlist rows. The result stays false after playlists are
        // inserted until their links are stored.
        boolean result = false;

        try {
            String select = "SELECT COUNT(*) FROM video_in_playlist";

            Cursor c = db.query(select);

            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0)
                    result = true;
            }

            c.close();
        }
        catch(Exception ex){}

        return result;
    }

    /**
     * Inserta listas de reproducción en la base de datos
     *
     * @param playlists ArrayList<VideoPlayList>
     */
    public void insertPlaylists(ArrayList<VideoPlayList> playlists) {

        // playlists must not be null. Unlike videos, playlists are not checked for an existing row
        // before each insert.
        if(playlists.size() > 0)
            for(VideoPlayList playlist : playlists)
                insertPlayList(playlist);
    }

    /**
     * Obtiene la sentencia SQL de la lista de reproducción y la inserta en la base de datos
     * @param playlist VideoPlayList
     */
    private void insertPlayList(VideoPlayList playlist){
        try{
            String insert = playlist.toSQL();
            db.exec(insert);
        }
        catch(Exception ex){}
    }

    /**
     * Devuelve una lista de reproducción concreta a través de su id
     * @param id String playlist id
     * @return VideoPlayList
     */
    public VideoPlayList getPlayList(String id){

        VideoPlayList playList = new VideoPlayList();

        // This method has no try block, so exceptions from the query reach the caller.
        String select = "SELECT * FROM video_playlist WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " ";

        Cursor c = db.query(select);

        // A null cursor or no matching row returns the empty default VideoPlayList.
        if(c != null) {
            if (c.moveToFirst())
                playList = new VideoPlayList(
                        c.getString(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getString(4),
                        c.getString(5));

            c.close();
        }
        return playList;
    }
}
