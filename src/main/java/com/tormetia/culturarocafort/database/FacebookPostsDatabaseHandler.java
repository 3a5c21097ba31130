package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tormetia.culturarocafort.models.FacebookPost;
import com.tormetia.culturarocafort.views.facebook.FacebookLinkView;
import com.tormetia.culturarocafort.views.facebook.FacebookPictureView;
import com.tormetia.culturarocafort.views.facebook.FacebookStatusView;
import com.tormetia.culturarocafort.views.facebook.FacebookVideoView;
import com.tormetia.culturarocafort.views.facebook.IListFacebookPostViewItem;

import java.util.ArrayList;

/**
 *
 * Esta clase se encarga de manejar todo lo relacionado con los posts de facebook
 * almacenados en la base de datos.
 *
 * Posee un puntero a la clase de acceso a base de datos, que se obtendra a traves del singleton,
 * y dicha clase sera usada para las consultas SQL almacenadas en este manejador.
 *
 * @see com.tormetia.culturarocafort.models.FacebookPost
 * @see com.tormetia.culturarocafort.database.DatabaseHandler
 *
 */
public class FacebookPostsDatabaseHandler {


    // Instancia estatica del objeto (implementación del patrón Singleton)
    private static FacebookPostsDatabaseHandler instance = null;
    // Puntero al manejador general de base de datos (instancia unica)
    private DatabaseHandler db;

    /**
     * Devuelve el singleton de la clase de acceso a base de datos para la gestión de post de facebook
     *
     * @param context Context
     *
     * @return FacebookPostsDatabaseHandler instance
     */
    public static FacebookPostsDatabaseHandler getInstance(Context context) {
        // Created on the first call only. Later calls return the same instance and ignore the
        // context they pass.
        if (instance == null)
            instance = new FacebookPostsDatabaseHandler(context);
        return instance;
    }

    /**
     * Constructor
     * @param context Context
     */
    private FacebookPostsDatabaseHandler(Context context){
        // Every table handler shares the one DatabaseHandler instance, so they all work on the
        // same local database.
        this.db = DatabaseHandler.getInstance(context);
    }

    /**
     *
     * Realiza una consulta sobre la base de datos local, para obtener todos los posts de facebook que han ido almacenados, y los parsea
     * a una lista de objetos FacebookPost tal que [FacebookPost,FacebookPost,FacebookPost]
     *
     * @return ArrayList<FacebookPost>
     *
     */
    public ArrayList<FacebookPost> getPostsSimple(){

        // Array de objetos FacebookPost
        ArrayList<FacebookPost> posts = new ArrayList<FacebookPost>();

        // Posts come back newest first, ordered by the date and then the time of published. Any
        // exception is swallowed, and the caller gets the posts read up to that point, possibly
        // none.
        try {

            // Consulta que recorre todos los posts
            String select = "SELECT * FROM facebook_posts " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Variable donde se almacenara el resultado
            Cursor c = this.db.query(select);

            // moveToFirst is false for an empty result, so the do-while body only runs when at
            // least one row exists. The cursor is then already on the first row, which is why the
            // loop checks at the end.
            if(c != null && c.moveToFirst()) {
                // Columns are read by position 0 to 10 from SELECT *. The column order of
                // facebook_posts must match the argument order of the FacebookPost constructor.
                do {

                    // Creamos el objeto FacebookPost parseando los items obtenidos desde la consulta
                    FacebookPost item = new FacebookPost(
                            c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9),
                            c.getString(10));

                    // Añadimos el post a la lista de posts
                    posts.add(item);

                } while (c.moveToNext());
            }

            // En cualquier caso, liberamos recursos
            c.close();
        }
        catch(Exception ex){}

        // Never null. An empty list means either no rows or a failed query.
        return posts;
    }

    /**
     *
     * Realiza una consulta sobre la base de datos local, para obtener todos los posts de facebook que han ido almacenados, y los parsea
     * a una lista de la interfaz IListFacebookPostViewItem tal que [IListFacebookPostViewItem,IListFacebookPostViewItem,IListFacebookPostViewItem]
     *
     * @return ArrayList<IListFacebookPostViewItem>
     *
     */
    public ArrayList<IListFacebookPostViewItem> getPosts(){

        // Array de objetos FacebookPost
        ArrayList<IListFacebookPostViewItem> posts = new ArrayList<IListFacebookPostViewItem>();

        try {

            // Consulta que recorre todos los posts
            String select = "SELECT * FROM facebook_posts " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Variable donde se almacenara el resultado
            Cursor c = this.db.query(select);

            if(c != null && c.moveToFirst()) {
                do {

                    // Creamos el objeto FacebookPost parseando los items obtenidos desde la consulta
                    FacebookPost item = new FacebookPost(
                            c.getString(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8),
                            c.getString(9),
                            c.getString(10));

                    // A null type matches none of the types below.
                    String type = item.getType();

                    // Creamos un IListFacebookPostViewItem segun el tipo de post (photo,video,status,link)
                    // La clase concreta (FacebookStatusView,FacebookLinkView,FacebookVideoView,FacebookPictureView) implementa el interfaz
                    if("status".equals(type))
                        posts.add((new FacebookStatusView(item)));

                    // The types are exclusive, so each post adds at most one view. A post of any
                    // other type adds nothing, so the list can be shorter than the row count.
                    if("link".equals(type))
                        posts.add((new FacebookLinkView(item)));

                    if("video".equals(type))
                        posts.add((new FacebookVideoView(item)));

                    if("photo".equals(type))
                        posts.add((new FacebookPictureView(item)));

                } while (c.moveToNext());
            }

            c.close();

        }
        catch(Exception ex){}

        return posts;
    }

    /**
     *
     * Realiza una consulta sobre la base de datos para obtener un post concreto a traves de su id.
     *
     * @param id String
     * @return FacebookPost
     *
     */
    public FacebookPost getPost(String id){

        // Returned as is when no row matches or the query fails, so the caller never gets null.
        FacebookPost post =  new FacebookPost();

        // sqlEscapeString wraps the id in quotes and doubles inner quotes, so O'x becomes 'O''x'.
        // String.valueOf turns a null id into the text null, which is then searched for literally.
        try {

            // Creamos el select para obtener el post concreto
            String select = "SELECT * FROM facebook_posts WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " " +
                            "ORDER BY DATE(published) DESC, TIME(published) DESC";

            // Almacena el resultado de la consulta
            Cursor c = db.query(select);

            // Only the first row is used. If an id repeats, the ORDER BY makes that the newest
            // one.
            if(c != null && c.moveToFirst()) {

                post = new FacebookPost(
                        c.getString(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getString(4),
                        c.getString(5),
                        c.getString(6),
                        c.getString(7),
                        c.getString(8),
                        c.getString(9),
                        c.getString(10));
            }

            c.close();

        }
        catch(Exception ex){}

        return post;
    }

    /**
     *
     * Elimina todos los posts de la base de datos local.
     *
     */
    public void clearPosts(){

        // Deletes every stored post. A failure leaves the table as it was, and the caller is not
        // told.
        try { db.exec("DELETE FROM facebook_posts" ); }
        catch(Exception ex){}
    }

    /**
     *
     * Inserta una lista de objetos FacebookPost en la base de datos. Para cada uno de ellos ejecuta el proceso
     * de insercion uno a uno desde el metodo privado insertPost(FacebookPost post).
     *
     * @param posts A list of FacebookPost
     */
    public void insertPosts(ArrayList<FacebookPost> posts){
        // posts must not be null. Each post is inserted on its own, so one failing insert does not
        // stop the rest.
        if(posts.size() > 0)
            for(FacebookPost post : posts)
                insertPost(post);
    }

    /**
     *
     * Metodo para insertar en la base de datos un objeto FacebookPost.
     *
     * @param post A object FacebookPost
     */
    private void insertPost(FacebookPost post){

        // The SQL text comes entirely from post.toSQL(). Unlike videos, posts are not checked for
        // an existing row first.
        try{

                        // Obtenemos la sentencia SQL necesario para insertar el item en la BD
                        String insert = post.toSQL();

                        // Ejecutamos la transaccion contra la base de datos local
                        db.exec(insert);
        }
        catch(Exception ex){}
    }

    /**
     * Comprueba si existen posts almacenados en la base de datos local.
     *
     * @return database has posts
     */
    public boolean havePosts(){

        boolean result = false;

        try {
            // Consulta que almacena la cuenta total de elementos en la tabla de posts (facebook_posts)
            String select = "SELECT COUNT(*) FROM facebook_posts";

            // Ejecutamos la transaccion contra la base de datos local
            Cursor c = db.query(select);

            // COUNT(*) always yields exactly one row. The result is true only when that count is
            // at least 1.
            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) {
                    c.close();
                    result = true;
                }
            }

            c.close();
        }
        catch(Exception ex){}

        // Also false when the query throws.
        return result;
    }
}
