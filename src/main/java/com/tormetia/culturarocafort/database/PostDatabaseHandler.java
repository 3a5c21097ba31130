package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetia.culturarocafort.models.Post;
import com.tormetia.culturarocafort.models.PostCategory;

import java.util.ArrayList;

/**
 * Clase gestora de las tablas post y post_has_category
 * Contiene métodos útiles para la gestión de datos
 *
 * Las consultas con valores los pasan como parámetros a la base de datos del DatabaseHandler.
 */
public class PostDatabaseHandler {

    /**
     * Shared instance created on the first getInstance call.
     */
    private static PostDatabaseHandler instance;

    public static PostDatabaseHandler getInstance(Context context) {
        if (instance == null) instance = new PostDatabaseHandler(context);
        return instance;
    }

    /** Número de noticias de getLatestNews */
    private static final int LATEST_NEWS = 5;

    // Columnas del post en el orden del constructor de Post; el extracto está en description
    private static final String COLUMNS = "p.id,p.title,p.url,p.date,p.description,p.content,p.image,p.thumbnail";

    // Del más reciente al más antiguo
    private static final String ORDER = " ORDER BY DATE(p.date) DESC, TIME(p.date) DESC";

    private DatabaseHandler db;

    private PostDatabaseHandler(Context ctx) {
        db = DatabaseHandler.getInstance(ctx);
    }

    /**
     * @return el post con ese id, o null si no está guardado
     */
    public Post getPost(int id) {
        ArrayList<Post> posts = getPosts("SELECT " + COLUMNS + " FROM post p WHERE p.id=?", String.valueOf(id));
        return posts.size() > 0 ? posts.get(0) : null;
    }

    /**
     * Obtiene las últimas noticias (las 5 más recientes) de una categoría
     * @param category id de la categoría
     */
    public ArrayList<Post> getLatestNews(int category) {
        return getPosts("SELECT " + COLUMNS + " FROM post p INNER JOIN post_has_category c ON (c.id_post=p.id)"
                + " WHERE c.id_category=?" + ORDER + " LIMIT " + LATEST_NEWS, String.valueOf(category));
    }

    /**
     * Obtiene los posts de una categoría, el más reciente primero
     * @param category id de la categoría
     */
    public ArrayList<Post> getPostsByCategoryId(int category) {
        return getPosts("SELECT " + COLUMNS + " FROM post p INNER JOIN post_has_category c ON (c.id_post=p.id)"
                + " WHERE c.id_category=?" + ORDER, String.valueOf(category));
    }

    /**
     * Obtiene los posts que tienen alguna de las categorías, una vez cada uno, el más reciente
     * primero
     * @param categories ids de las categorías
     */
    public ArrayList<Post> getPostsByCategoriesId(int[] categories) {
        StringBuilder marks = new StringBuilder();
        String[] args = new String[categories.length];
        for (int i = 0; i < categories.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(categories[i]);
        }
        return getPosts("SELECT " + COLUMNS + " FROM post p WHERE p.id IN (SELECT id_post FROM post_has_category"
                + " WHERE id_category IN (" + marks + "))" + ORDER, args);
    }

    /**
     * Lee los posts de la consulta; vacía si no hay ninguno o si la consulta falla
     */
    private ArrayList<Post> getPosts(String sql, String... args) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            Cursor cursor = getDatabase().rawQuery(sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        posts.add(new Post(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return posts;
    }

    /**
     *
     * @return boolean Indica si tenemos posts guardados en la base de datos o no
     */
    public boolean havePosts() {
        boolean result = false;
        try {
            Cursor cursor = db.query("SELECT COUNT(*) FROM post");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) result = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Borra los posts y sus vínculos con las categorías
     */
    public void clearPosts() {
        db.exec("DELETE FROM post");
        db.exec("DELETE FROM post_has_category");
    }

    /**
     * Guarda los posts con sus categorías. Cada post va en su propio try, así que uno que falla no
     * detiene el resto.
     */
    public void insertPosts(ArrayList<Post> posts) {
        for (Post item : posts) insertPost(item);
    }

    /**
     * El post va primero y después sus vínculos en post_has_category.
     */
    private void insertPost(Post item) {
        try {
            SQLiteDatabase database = getDatabase();
            database.execSQL("INSERT INTO post (id,title,url,date,description,content,image,thumbnail) VALUES (?,?,?,?,?,?,?,?)",
                    new Object[]{item.getId(), item.getTitle(), item.getUrl(), item.getDate(), item.getExcerpt(), item.getContent(), item.getImage(), item.getThumbnail()});

            ArrayList<PostCategory> cats = item.getCategories();
            if (cats != null) for (PostCategory category : cats) {
                database.execSQL("INSERT INTO post_has_category (id_post,id_category) VALUES (?,?)",
                        new Object[]{item.getId(), category.getId()});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // La base de datos abierta del DatabaseHandler, para las consultas con parámetros
    private SQLiteDatabase getDatabase() {
        return db.getWritableDatabase();
    }
}
