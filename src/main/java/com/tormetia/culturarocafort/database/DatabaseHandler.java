/*
 * Owns the app's single SQLite database: it creates the schema on first open, and on a version
 * change it drops and recreates every table, discarding stored data. Other classes call exec for
 * statements and query for cursors; both open the writable database lazily and catch every
 * exception, so failures show up only as a printed stack trace or a null cursor. During onCreate
 * and onUpgrade the database handed in by SQLiteOpenHelper is stored first, because exec would
 * otherwise ask for the writable database while it is still being opened.
 */
package com.tormetia.culturarocafort.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table instead of
	 * migrating.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "culturaRocafortV2";
	/**
	 * Handle shared by exec and query; set in onCreate or onUpgrade, otherwise on first use.
	 */
	private SQLiteDatabase database = null;
	private FirstDownloadReceiver receiver;
	private static boolean isRegistered = false;
	private static DatabaseHandler instance = null;
	/**
	 * Overwritten with the application context on every getInstance call.
	 */
	private static Context context = null;
	
	public static DatabaseHandler getInstance(Context ctx){
		 context = ctx.getApplicationContext();
		// Only the first call builds the helper; later contexts do not change which database it
		// opens.
		if(instance==null){
			// The application context is kept so the long-lived singleton does not hold on to an
			// Activity.
			instance = new DatabaseHandler(ctx.getApplicationContext());
		}
		return instance;
	}
	
	private DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Calling getWritableDatabase from inside onCreate would recurse, so exec must use this
		// handle.
		database = db;
		createTables();
	}

	// Creamos las tablas de la base de datos //
	public void createTables() {
		// The category tables' column order (id, title, slug, description, parent) is read by
		// position in CategoryDatabaseHandler, so it must stay as is.
		String query = "CREATE TABLE post ( id INTEGER NOT NULL PRIMARY KEY, title TEXT, url TEXT, date TEXT, description TEXT, content TEXT, image TEXT, thumbnail TEXT);";
		exec(query);
		query = "CREATE TABLE event_category ( id INTEGER NOT NULL PRIMARY KEY,title TEXT, slug TEXT, description TEXT, parent INTEGER NULL DEFAULT 0);";
		exec(query);
		query = "CREATE TABLE post_category ( id INTEGER NOT NULL PRIMARY KEY,title TEXT, slug TEXT, description TEXT, parent INTEGER NULL DEFAULT 0);";
		exec(query);
		query = "CREATE TABLE event ( id INTEGER NOT NULL PRIMARY KEY, title TEXT, url TEXT, date TEXT, excerpt TEXT, content TEXT, image TEXT, thumbnail TEXT, venue TEXT, address TEXT, price TEXT, start_date DATETIME, end_date DATETIME );";
		exec(query);
		// Composite keys let one event belong to several categories but repeat no pair.
		query = "CREATE TABLE event_has_category (id_event INTEGER NOT NULL, id_category INTEGER NOT NULL, PRIMARY KEY(id_event,id_category) )";
		exec(query);
		query = "CREATE TABLE post_has_category (id_post INTEGER NOT NULL, id_category INTEGER NOT NULL, PRIMARY KEY(id_post,id_category) )";
		exec(query);
		query = "CREATE TABLE favorite_event (id_event INTEGER NOT NULL PRIMARY KEY, created_at DATETIME)";
		exec(query);
		// No primary key, so the same address can be stored more than once.
		query = "CREATE TABLE geocoder_cache (address TEXT NOT NULL, lat TEXT, lng TEXT)";
		exec(query);
		query = "CREATE TABLE facebook_albums (id TEXT NOT NULL PRIMARY KEY, name TEXT, description TEXT, link TEXT, cover TEXT, created_time DATETIME);";
		exec(query);
		query = "CREATE TABLE facebook_photos (id TEXT NOT NULL PRIMARY KEY, id_album TEXT NOT NULL, name TEXT, link TEXT, thumbnail TEXT, image TEXT, created_time DATETIME);";
		exec(query);
		query = "CREATE TABLE facebook_posts (id TEXT NOT NULL PRIMARY KEY, caption TEXT, link TEXT, published DATETIME, updated DATETIME, contents TEXT, image TEXT, thumbnail TEXT, type TEXT, message TEXT, name TEXT)";
		exec(query);
		query = "CREATE TABLE videos (id TEXT NOT NULL PRIMARY KEY, title TEXT, description TEXT,  url TEXT, published DATETIME, thumbnail TEXT, in_playlist INTEGER NOT NULL DEFAULT 0)";
		exec(query);
		query = "CREATE TABLE video_playlist (id TEXT NOT NULL PRIMARY KEY, title TEXT, description TEXT,  url TEXT, published DATETIME, thumbnail TEXT)";
		exec(query);
		query = "CREATE TABLE video_in_playlist(id_video VARCHAR(255), id_playlist VARCHAR(255), PRIMARY KEY(id_video,id_playlist))";
		exec(query);
		
		// AUTOINCREMENT ids are assigned by SQLite and not reused after deletion.
		query = "CREATE TABLE gcm_messages(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, received DATETIME, readed INTEGER NOT NULL DEFAULT 0)";
		exec(query);

		query = "CREATE TABLE instagram_images (id VARCHAR(255) NOT NULL PRIMARY KEY, caption TEXT, url VARCHAR(255), created_at DATETIME, thumbnail VARCHAR(255), image VARCHAR(255),type INTEGER(1) NOT NULL DEFAULT 0,username VARCHAR(255) NOT NULL)";
		exec(query);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Store the handle before dropTables, for the same reason as in onCreate.
		database = db;
		// Borramos la base de datos //
		dropTables();
		// Recreamos las tablas de la base de datos //
		createTables();
	}

	// Funcion para borrar las tablas de la base de datos //
	public void dropTables() {
		// IF EXISTS lets this run on a schema missing some tables; the list matches the sixteen
		// tables createTables builds.
		exec("DROP TABLE IF EXISTS post");
		exec("DROP TABLE IF EXISTS event_category");
		exec("DROP TABLE IF EXISTS post_category");
		exec("DROP TABLE IF EXISTS event");
		exec("DROP TABLE IF EXISTS event_has_category");
		exec("DROP TABLE IF EXISTS post_has_category");
		exec("DROP TABLE IF EXISTS favorite_event");
		exec("DROP TABLE IF EXISTS geocoder_cache");
		exec("DROP TABLE IF EXISTS facebook_albums");
		exec("DROP TABLE IF EXISTS facebook_photos");
		exec("DROP TABLE IF EXISTS facebook_posts");
		exec("DROP TABLE IF EXISTS videos");
		exec("DROP TABLE IF EXISTS video_playlist");
		exec("DROP TABLE IF EXISTS video_in_playlist");
		exec("DROP TABLE IF EXISTS gcm_messages");
		exec("DROP TABLE IF EXISTS instagram_images");
	}

	// Ejecutamos cualquier consulta de la base de datos //
	public void exec(String query) {
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			// Any SQL error is printed and dropped, so callers cannot tell a failed statement from
			// a successful one.
			database.execSQL(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Hacemos una consulta y nos devuelve un cursor //
	public Cursor query(String query) {
		Cursor cursor = null;
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			// The empty argument array means the text must carry its values inline, with no ?
			// placeholders; null is returned when the query fails.
			cursor = database.rawQuery(query, new String[] {});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	// Funcion que cerrara la base de datos //
	@Override
	public void close() {
		// Closes only the handle this object holds.
		if (database != null) {
			database.close();
		}
	}

	// Clase para registrar que se ha producido la descarga inicial de datos //
	private class FirstDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sacamos un mensaje indicando que se ha descargado el primer //
			// update.
			Intent intentResponse = new Intent();
			// Answers every received broadcast by sending a new one with the startup action,
			// carrying no extras.
			intentResponse
					.setAction("com.tormetia.culturarocafort.startup");
			context.sendBroadcast(intentResponse);
			
		}
	}

}
