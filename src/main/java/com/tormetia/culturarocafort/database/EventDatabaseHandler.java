/*
 * Reads and writes the local event tables through the shared DatabaseHandler, turning cursor rows
 * into Event objects and, for list screens, into a flat sequence of date headers each followed by
 * that day's events. Callers get the single instance from getInstance. A bulk refresh is
 * clearEvents followed by insertEvents, which writes each event row and then its category links.
 * Every query is built by string concatenation; the cursor is walked from the first row, closed,
 * and whatever was gathered is returned. Exceptions are caught inside each method, so a failure
 * yields an empty list, false, null or a default Event instead of propagating, and favorites sit
 * in their own table keyed by event id and joined back to event for display.
 */
package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;

import com.tormetia.culturarocafort.models.Event;
import com.tormetia.culturarocafort.models.EventCategory;
import com.tormetia.culturarocafort.util.DateUtils;
import com.tormetia.culturarocafort.views.events.EventHeaderView;
import com.tormetia.culturarocafort.views.events.EventItemView;
import com.tormetia.culturarocafort.views.events.IListViewItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clase gestora de la tabla event
 * Contiene métodos útiles para la gestión de datos
 *
 */

public class EventDatabaseHandler {


    private static EventDatabaseHandler instance;

    /**
     * The first call creates the handler with the given context; later calls ignore their argument
     * and return that same object.
     */
    public static EventDatabaseHandler getInstance(Context context){
        if (instance==null) instance = new EventDatabaseHandler(context);
        return instance;
    }

    /**
     * Shared wrapper obtained from DatabaseHandler.getInstance; every query and exec in this class
     * goes through it.
     */
    private DatabaseHandler db;
    private Context context;

    /**
     * Returns an Event built with the no-arg constructor when the id has no row or the query
     * throws, so this method never returns null, unlike getNextEvent.
     */
    public Event getEvent(int id) {
        Event event = new Event();
        try {
            String sql = "SELECT * FROM event WHERE id='" + id + "'";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                // SELECT * relies on the event table's column order matching the Event
                // constructor: an int id at index 0, then twelve strings at indices 1 to 12.
                if (cursor.moveToFirst())
                    event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return event;
    }

    public void clearEvents() {
        try {
            // Both deletes share one try, so if the first throws, the second is skipped and the
            // category links are left in place.
            db.exec("DELETE FROM event");
            db.exec("DELETE FROM event_has_category");
        } catch (Exception ex) {
        }
    }

    public void insertEvents(ArrayList<Event> events) {

        // Each event is inserted on its own; a failure is caught inside insertEvent, and the loop
        // goes on with the next item.
        if (events.size() > 0) for (Event item : events) insertEvent(item);

    }

    /**
     * Writes the event row from Event.toSQL, then one event_has_category row of (event id,
     * category id) for each category the event carries.
     */
    private void insertEvent(Event item) {
        try {
            String sql = item.toSQL();
            db.exec(sql);

            ArrayList<EventCategory> cats = item.getCategories();
            // A null category list stores the event with no link rows, so it shows up in the date
            // lists but never in getEventsByCategoryId or getSpecialEvents.
            if (cats != null) for (EventCategory category : cats) {
                int cat = category.getId();
                int id = item.getId();
                String queryCat = "INSERT INTO event_has_category VALUES ('" + id + "','" + cat + "'); ";
                db.exec(queryCat);
            }
        } catch (Exception ex) {
            // An exception after the event row was written leaves the event stored with only the
            // links inserted up to that point.
            ex.printStackTrace();
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private EventDatabaseHandler(Context ctx) {
        db = DatabaseHandler.getInstance(ctx);
        this.context = ctx;
    }

    private String getDateNow() {
        // Formats the current moment in the device's default time zone, in the same text layout
        // that SQLite's DATE and TIME functions read.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        String date = sdf.format(d);
        return date;
    }

    // Duplica las comillas simples para poder incluir el valor dentro de un literal SQL
    private static String escapeSql(String value) {
        // Doubling a quote keeps it inside the literal: O'Neil becomes O''Neil, which SQLite reads
        // back as O'Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *
     * @return boolean Indica si tenemos eventos guardados en la base de datos o no
     */
    public boolean haveEvents() {
        // Stays false when the cursor is null, empty or the query throws; only a count above zero
        // sets it to true.
        boolean result = false;
        try {
            String sql = "SELECT COUNT(*) FROM event";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    int count = cursor.getInt(0);
                    if (count > 0) result = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Obtiene todos los eventos (clase Event) almacenados en la db
     */
    public ArrayList<Event> getEvents() {

        ArrayList<Event> Events = new ArrayList<>();
        try {


            // Newest day first, and within a day the latest start time first.
            String sql = "SELECT * FROM event ORDER BY DATE(start_date) DESC,TIME(start_date)  DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                        Events.add(event);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception cause) {
        }

        return Events;
    }


    /**
     * Obtiene todos los eventos ordenados por fecha de inicio descendente
     */
    public ArrayList<Event> getEventsListView() {

        // Runs the same query and builds the same list as getEvents.
        ArrayList<Event> Events = new ArrayList<>();
        try {


            String sql = "SELECT * FROM event ORDER BY DATE(start_date) DESC, TIME(start_date) DESC";
            Cursor cur = db.query(sql);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        Event event = new Event(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12));
                        Events.add(event);
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        } catch (Exception cause) {
        }

        return Events;
    }


    /**
     * Obtiene los eventos de una categoría por fecha para pintarlo en el listview junto con la cabezera.
     * @param IdCategory
     */
    public ArrayList<IListViewItem> getEventsByCategoryId(int IdCategory) {

        // Result alternates header and event rows in display order; headers holds the dates from
        // the first pass only.
        ArrayList<IListViewItem> items = new ArrayList<IListViewItem>();
        ArrayList<EventHeaderView> headers = new ArrayList<>();

        try {
            // First pass: one row per distinct start day among events linked to the category,
            // newest day first; only column 0, the day text, is read.
            String sql = "SELECT DATE(start_date), COUNT(*) FROM event INNER JOIN event_has_category ON (id_event=id) WHERE (id_category='" + IdCategory +  "') GROUP BY DATE(start_date)  ORDER BY DATE(start_date) DESC";
            Cursor cur = db.query(sql);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        EventHeaderView header = new EventHeaderView(cur.getString(0));
                        headers.add(header);

                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // Second pass: for each day, the header is added and then that day's events. With two
            // events on the later day and one on the earlier day, items becomes header, item,
            // item, header, item.
            for (EventHeaderView header : headers) {
                items.add(header);
                String date_event = header.getDate();
                // The explicit column list keeps the indices that the Event constructor reads free
                // of the joined table's columns, which SELECT * would add.
                sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event INNER JOIN event_has_category ON (id_event=id) WHERE (id_category='" + IdCategory + "' AND DATE(start_date)='" + date_event + "') ORDER BY DATE(start_date) DESC,TIME(start_date)  DESC";
                cur = db.query(sql);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            Event e = new Event(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12));
                            // Each event is wrapped in an EventItemView so headers and events
                            // share the IListViewItem list.
                            EventItemView item = new EventItemView(e);
                            items.add(item);
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            }
        } catch (Exception ex) {
        }
        return items;
    }

    /**
     * Obtiene los eventos especiales
     * @param IdCategory
     */
    public ArrayList<Event> getSpecialEvents(int IdCategory) {

        ArrayList<Event> events = new ArrayList<>();
        try {
            // Same category join as getEventsByCategoryId, but it returns plain Events in one list
            // with no date headers.
            String sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event INNER JOIN event_has_category ON (id_event=id) WHERE (id_category='" + IdCategory + "') ORDER BY DATE(start_date) DESC,TIME(start_date)  DESC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                        events.add(event);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return events;
    }

    /**
     * Obtiene los eventos que coincidan con un título
     * @param title String Título que se busca en los eventos
     */
    public ArrayList<IListViewItem> getEventsByTitle(String title) {

        ArrayList<IListViewItem> items = new ArrayList<>();
        ArrayList<EventHeaderView> headers = new ArrayList<>();

        try {
            // Escaped once and reused in both passes; the LIKE pattern matches the text anywhere
            // in the title, ignoring ASCII letter case by SQLite's default.
            String safeTitle = escapeSql(title);
            // Header days are taken only from events whose titles match, so a day with no match
            // gets no header.
            String sql = "SELECT DATE(start_date), COUNT(*) FROM event WHERE title LIKE '%" + safeTitle + "%' GROUP BY DATE(start_date)  ORDER BY DATE(start_date) DESC";
            Cursor cur = db.query(sql);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        EventHeaderView header = new EventHeaderView(cur.getString(0));
                        headers.add(header);
                    } while (cur.moveToNext());
                }
                cur.close();
            }
            for (EventHeaderView header : headers) {
                items.add(header);
                String date_event = header.getDate();
                sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event WHERE (title LIKE '%" + safeTitle + "%' AND DATE(start_date)='" + date_event + "') ORDER BY DATE(start_date) DESC,TIME(start_date)  DESC";
                cur = db.query(sql);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            Event e = new Event(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12));
                            EventItemView item = new EventItemView(e);
                            items.add(item);
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            }
        } catch (Exception ex) {
        }

        return items;
    }

    /**
     * Obtiene los eventos para su visualización en el listview.
     */
    public ArrayList<IListViewItem> getEventsForListView() {
        ArrayList<IListViewItem> items = new ArrayList<IListViewItem>();
        ArrayList<EventHeaderView> headers = new ArrayList<>();

        try {
            // Same two-pass grouping as the category and title searches, applied to every event.
            String sql = "SELECT DATE(start_date), COUNT(*) FROM event GROUP BY DATE(start_date)  ORDER BY DATE(start_date) DESC";
            Cursor cur = db.query(sql);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        EventHeaderView header = new EventHeaderView(cur.getString(0));
                        headers.add(header);
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // With no headers the loop is skipped, and an empty list is returned.
            if (headers.size()>0){
                for (EventHeaderView header : headers) {
                    items.add(header);
                    String date_event = header.getDate();
                    sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event WHERE (DATE(start_date)='" + date_event + "') ORDER BY DATE(start_date) DESC,TIME(start_date)  DESC";
                    cur = db.query(sql);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            do {
                                Event e = new Event(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12));
                                EventItemView item = new EventItemView(e);
                                items.add(item);
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
            }


        } catch (Exception ex) {
        }
        return items;
    }

    /**
     * Recoge todos los eventos que esten marcados como favorito para su representación
     */
    public ArrayList<Event> getFavoriteEvents() {

        ArrayList<Event> events = new ArrayList<>();
        try {
            // Favorites are ordered earliest start first, the reverse of the other lists in this
            // class.
            String sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM favorite_event INNER JOIN event ON (id_event=id) ORDER BY DATE(start_date) ASC,TIME(start_date)  ASC";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                        events.add(event);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return events;
    }

    /**
     * Obtiene el siguiente evento a celebrarse
     * Si se esta celebrando un evento devolverá el siguiente
     */
    public Event getNextEvent() {
        // Stays null when no event qualifies or the query throws.
        Event event = null;
        try {
            String queryDate = DateUtils.getDateNow();
            String queryTime = DateUtils.getMinutesNowMinusFifteen();
            // An event qualifies while its end date is after the DateUtils date, or falls on that
            // date with an end time at or after the DateUtils time value. The earliest start among
            // those is returned, which can be an event that has already begun but not ended.
            String sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event WHERE (DATE(end_date)>'" + queryDate + "') OR (DATE(end_date)='" + queryDate + "' AND TIME(end_date)>='" + queryTime + "' ) ORDER BY DATE(start_date) ASC,TIME(start_date) ASC LIMIT 1";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * Obtiene los siguientes eventos que se celebraran en fechas próximas
     */
    public ArrayList<Event> getNextEvents() {

        ArrayList<Event> events = new ArrayList<>();
        try {
            String queryDate = DateUtils.getDateNow();
            String queryTime = DateUtils.getMinutesNowMinusFifteen();

            // Same filter and order as getNextEvent, returning at most ten events.
            String sql = "SELECT id,title,url,date,excerpt,content,image,thumbnail,venue,address,price,start_date,end_date FROM event WHERE (DATE(end_date)>'" + queryDate + "') OR (DATE(end_date)='" + queryDate + "' AND TIME(end_date)>='" + queryTime + "' ) ORDER BY DATE(start_date) ASC,TIME(start_date) ASC LIMIT 10";
            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = new Event(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
                        events.add(event);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return events;
    }

    /**
     * Inserta un nuevo evento como favorito
     * @param id 
     */
    public void insertFavoriteEvent(int id) {
        try {
            String date = getDateNow();
            // Stores the event id together with the moment it was marked, taken from getDateNow.
            String sql = "INSERT INTO favorite_event VALUES ('" + id + "','" + date + "' );";
            db.exec(sql);
        } catch (Exception ex) {
        }
    }

    /**
     * Elimina un evento como favorito
     *
     * @param id
     */
    public void deleteFavoriteEvent(int id) {
        try {
            // Removes every favorite_event row for this id.
            String sql = "DELETE FROM favorite_event WHERE id_event='" + id + "'";
            db.exec(sql);
        } catch (Exception ex) {
        }
    }

    /**
     * Consulta si un evento es favorito
     * @param id
     */
    public boolean isFavorited(int id) {
        try {
            String sql = "SELECT * FROM favorite_event WHERE id_event='" + id + "'";
            Cursor cursor = db.query(sql);
            // Any row counts as favorited; any exception while querying falls through to the
            // catch, and the method returns false.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }cursor.close();
        } catch (Exception ex) {
        }
        return false;
    }
}
