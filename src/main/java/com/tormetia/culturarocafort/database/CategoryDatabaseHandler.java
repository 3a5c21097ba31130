/*
 * Reads and writes the post and event category tables through the shared DatabaseHandler, using a
 * single instance built on first use. Listing calls load every category row sorted by title, then
 * run one COUNT query per row against the matching link table to fill in its count. Single lookups
 * read a row by id with SELECT *, relying on the column order set in DatabaseHandler.createTables.
 * Errors are caught inside each method, so callers get an empty list, a default object or zero
 * instead of an exception.
 */
package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;

import com.tormetia.culturarocafort.models.EventCategory;
import com.tormetia.culturarocafort.models.PostCategory;

import java.util.ArrayList;

public class CategoryDatabaseHandler {
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	private static CategoryDatabaseHandler instance = null;
	/**
	 * Shared helper from DatabaseHandler.getInstance; every query and statement here goes through
	 * it.
	 */
	private DatabaseHandler db = null;

	public static CategoryDatabaseHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryDatabaseHandler(context);
		}
		return instance;
	}

	private CategoryDatabaseHandler(Context context) {
		db = DatabaseHandler.getInstance(context);
	}

	// ---------------------------------------------------------------//
	// CONSULTAS SOBRE LAS CATEGORIAS DE POSTS //
	// ---------------------------------------------------------------//
	// Obtenemos todas las categorias de posts //
	public ArrayList<PostCategory> getPostCategories() {
		ArrayList<PostCategory> categories = new ArrayList<PostCategory>();
		try {
			String query = "SELECT c.id,c.title,c.slug,c.description,c.parent FROM post_category c ORDER BY title ASC";
			Cursor cursor = null;
			cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Columns arrive in the order named in the SELECT; the last constructor
						// argument is a zero count that the next two lines replace.
						PostCategory item = new PostCategory(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getInt(4), 0);
						// One extra query per category, so N categories cost N+1 queries; a
						// category with no links gets 0.
						int numPosts = getPostCount(item.getId());
						item.setPostCount(numPosts);
						categories.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The list may be empty or partly filled after an error, but it is never null.
		return categories;
	}

	// Obtenemos una categoria de post especifica //
	public PostCategory getPostCategory(int id) {
		// Returned unchanged when no row has this id or the query fails, so callers must tell a
		// default object from a real one.
		PostCategory category = new PostCategory();
		try {
			// The id is quoted; SQLite applies the column's integer affinity to the text, so id 5
			// still matches '5'. SELECT * maps by position as id, title, slug, description,
			// parent.
			String query = "SELECT * FROM post_category WHERE id='" + id + "'";
			Cursor cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					category = new PostCategory(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getInt(4), 0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage().toString();
		}
		return category;
	}

	// ---------------------------------------------------------------//
	// CONSULTAS SOBRE LAS CATEGORIAS DE EVENTOS //
	// ---------------------------------------------------------------//

	// Obtenemos todas las categorias de eventos //
	public ArrayList<EventCategory> getEventCategories() {
		ArrayList<EventCategory> categories = new ArrayList<EventCategory>();
		try {
			String query = "SELECT c.id,c.title,c.slug,c.description,c.parent FROM event_category c ORDER BY title ASC";
			Cursor cursor = null;
			cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						EventCategory item = new EventCategory(
								cursor.getInt(0), cursor.getString(1),
								cursor.getString(2), cursor.getString(3),
								cursor.getInt(4), 0);
						int numEvents = getEventCount(item.getId());
						// Event categories store their count through setPost_count, filled from
						// event_has_category.
						item.setPost_count(numEvents);
						categories.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.getMessage().toString();
		}
		return categories;
	}

	// Obtenemos una categoria de evento especifica //
	public EventCategory getEventCategory(int id) {
		EventCategory category = new EventCategory();
		try {
			String query = "SELECT * FROM event_category WHERE id='" + id + "'";
			Cursor cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					category = new EventCategory(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getInt(4), 0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage().toString();
		}
		return category;
	}

	// ---------------------------------------------------------- //
	// INSERCION DE CATEGORIAS //
	// ---------------------------------------------------------- //
	// Funcion para eliminar las categorias de la base de datos //
	public void clearCategories() {
		// Only the category tables are emptied; rows in post_has_category and event_has_category
		// stay, so counts for a re-inserted id still see the old links.
		db.exec("DELETE FROM event_category");
		db.exec("DELETE FROM post_category");
	}

	// Insertamos las categorias de eventos que se nos pasan //
	public void insertEventCategories(ArrayList<EventCategory> categories) {
		// An empty list does nothing; a null list throws from size().
		if (categories.size() > 0) {
			for (EventCategory category : categories) {
				insertEventCategory(category);
			}
		}
	}

	// Insertamos una categoria de post en la base de datos //
	private void insertPostCategory(PostCategory category) {
		try {
			// The INSERT text comes from the model itself; exec logs a failing statement, and any
			// other exception here is swallowed, so the caller's loop goes on with the next
			// category.
			String query = category.toSQL();
			db.exec(query);
		} catch (Exception ex) {
			ex.getMessage().toString();
		}
	}

	// Insertamos las categorias de post que se nos pasan //
	public void insertPostCategories(ArrayList<PostCategory> categories) {
		if (categories.size() > 0) {
			for (PostCategory category : categories) {
				insertPostCategory(category);
			}
		}
	}

	// Insertamos una categoria de evento en la base de datos //
	private void insertEventCategory(EventCategory category) {
		try {
			String query = category.toSQL();
			db.exec(query);
		} catch (Exception ex) {
			ex.getMessage().toString();
		}
	}

	// Obtenemos el numero de posts de una categoria //
	public int getPostCount(int id) {
		int count = 0;
		try {
			// COUNT(*) yields exactly one row even when nothing matches, giving 0; any error also
			// leaves count at 0.
			String query = "SELECT COUNT(*) FROM post_has_category WHERE id_category='"
					+ id + "' ;";
			Cursor cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return count;
	}

	// Obtenemos el numero de eventos de una categoria //
	public int getEventCount(int id) {
		int count = 0;
		try {
			String query = "SELECT COUNT(*) FROM event_has_category WHERE id_category='"
					+ id + "' ;";
			Cursor cursor = db.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return count;
	}

	// Comprobamos si hay categorias guardadas en la base de datos //
	public boolean haveCategories() {
		boolean result = false;
		try {
			// The two tables are cross-joined, so COUNT(*) is the product of their row counts: 4
			// post and 3 event categories give 12 and true, but 4 and 0 give 0 and false.
			String query = "SELECT COUNT(*) FROM post_category, event_category";
			Cursor cursor = db.query(query);
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					cursor.close();
					result = true;
				}
			}
			cursor.close();
		} catch (Exception ex) {

		}
		return result;
	}
}
