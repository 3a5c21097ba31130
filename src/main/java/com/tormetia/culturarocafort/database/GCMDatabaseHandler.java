package com.tormetia.culturarocafort.database;

import android.content.Context;
import android.database.Cursor;

import com.tormetia.culturarocafort.models.GCMMessage;

import java.util.ArrayList;

/**
 *
 * Esta clase se encarga de manejar todo lo relacionado con los mensajes de GCM
 * almacenados en la base de datos. Posee un puntero a la clase de acceso a base de datos, que se obtendra
 * a traves del singleton, y dicha clase sera usada para las consultas SQL almacenadas en este manejador.
 *
 * @see com.tormetia.culturarocafort.database.DatabaseHandler
 * @see com.tormetia.culturarocafort.models.GCMMessage
 *
 */
public class GCMDatabaseHandler {

    // Instancia estatica del objeto (implementación del patrón Singleton)
    private static GCMDatabaseHandler instance = null;
    // Puntero al manejador general de base de datos (instancia unica)
    private DatabaseHandler db;

    /**
     * Devuelve el singleton de la clase de acceso a base de datos para la gestión de mensajes GCM
     *
     * @param context Context
     *
     * @return GCMDatabaseHandler instance
     */
    public static GCMDatabaseHandler getInstance(Context context) {
        // Created on the first call only. Later calls return the same instance and ignore the
        // context they pass.
        if (instance == null)
            instance = new GCMDatabaseHandler(context);
        return instance;
    }

    /**
     *
     * Constructor
     *
     * @param context Context
     */
    private GCMDatabaseHandler(Context context){
        this.db = DatabaseHandler.getInstance(context);
    }

    /**
     *
     * Obtiene todos los mensajes de GCM alamcenados en la base de datos local.
     *
     * @return ArrayList<GcmMessage>
     */
    public ArrayList<GCMMessage> getMessages(){

        // Array donde se almacenaran el listado de mensajes
        ArrayList<GCMMessage> messages = new ArrayList<GCMMessage>();

        // Messages come back newest received first. A failure returns the messages read so far.
        try {

            // Creamos el select para recuperar todos los mensajes
            String select = "SELECT * FROM gcm_messages " +
                            "ORDER BY DATE(received) DESC, TIME(received) DESC";

            // Almacenamos el resultado de la consulta al select
            Cursor c = db.query(select);

            // Column 0 is read as the int id, columns 1 to 3 as text, and column 4 as the read
            // flag. This matches the argument order of the GCMMessage constructor.
            if(c != null && c.moveToFirst()) {
                do {

                    // The mark methods store '1', which getInt reads as 1. Any non-zero value
                    // counts as read.
                    boolean readed = c.getInt(4) != 0;

                    // Creamos el item parseando el resultado de la consulta SELECT
                    GCMMessage item = new GCMMessage(c.getInt(0),c.getString(1),c.getString(2), c.getString(3), readed);

                    // Añadimos dicho mensaje a la lista de mensajes
                    messages.add(item);

                } while (c.moveToNext());
            }
            c.close();
        }
        catch(Exception ex){}

        return messages;
    }

    /**
     *
     * Obtiene un mensaje a través de la id con la que fue almacenado
     *
     * @param id Message id
     *
     * @return GCMMessage
     */
    public GCMMessage getMessage(int id){

        // Returned unchanged when the id is not found or the query fails.
        GCMMessage message =  new GCMMessage();

        // The int id is placed inside quotes, so id 7 gives WHERE id='7'.
        try {

            // Creamos el select para recuperar el mensaje concreto
            String select = "SELECT * FROM gcm_messages " +
                    "WHERE id='" + id + "' " +
                    "ORDER BY DATE(received) DESC, TIME(received) DESC";

            // Almacenamos el resultado de la consulta al select
            Cursor c = db.query(select);

            if(c != null && c.moveToFirst()) {

                boolean readed = c.getInt(4) != 0;

                // Creamos el item parseando el resultado de la consulta SELECT
                message = new GCMMessage(c.getInt(0),c.getString(1),c.getString(2),c.getString(3), readed);
            }
            c.close();
        }
        catch(Exception ex){}

        return message;
    }

    /**
     *
     * Borra todos los mensajes recibidos por GCM de la base de datos local.
     *
     */
    public void clearMessages(){

        try{ db.exec("DELETE FROM gcm_messages"); }
        catch(Exception ex){}
    }

    /**
     *
     * Almacena en la base de datos local el mensaje recibido por GCM.
     *
     * @param message GCMMEssage
     *
     */
    public void insertMessage(GCMMessage message){

        // The statement comes from message.toSQL(). No check for an existing message is made
        // before inserting.
        try{
            // Almacenamos en la SQL
            String insert = message.toSQL();

            // Lanzamos el INSERT
            db.exec(insert);
        }
        catch(Exception ex){}
    }

    /**
     * Metodo que permite comprobar si existen o no mensajes recibidos por GCM.
     *
     * @return bool hasMessages
     */
    public boolean hasMessages(){

        boolean result = false;

        try {

            // Creamos la consulta para comprobar si existen o no mensajes
            String select = "SELECT COUNT(*) FROM gcm_messages";

            // Ejecutamos la transacción contra la base de datos local
            Cursor c = db.query(select);

            // COUNT(*) always yields one row. The result is true only for a count of 1 or more,
            // and false on any error.
            if (c.moveToFirst()) {
                int count = c.getInt(0);
                if (count > 0) { c.close(); result = true; }
            }
            c.close();
        }
        catch(Exception ex){}

        return result;
    }

    /**
     * Devuelve la última ID de mensaje GCM insertado en la base de datos
     * @return id or -1 if not exists any id
     */
    public int getLastInsertedMessageId(){

        // Stays -1 when the table is empty or the query fails.
        int result = -1;

        // Text select
        String select = "SELECT id from gcm_messages order by id DESC limit 1";

        try {

            // Ejecutamos la consulta y obtenemos el ultimo mensaje insertado
            Cursor c = db.query(select);

            if (c != null && c.moveToFirst())
                result = c.getInt(0);

            // The null check lets a null cursor fall through to -1 without throwing.
            if (c != null) c.close();
        }
        catch (Exception ex){ ex.printStackTrace(); }

        return result;
    }

    /**
     *
     * Borra el mensaje de GCM de la base de datos
     *
     * @param id Message id
     *
     */
    public void deleteMessage(int id){

        // Deleting an id that does not exist changes nothing and raises nothing.
        try{

            // Creamos la consulta para borrar un mensaje en concreto
            String delete = "DELETE FROM gcm_messages WHERE id='" + id + "'";

            // Ejecutamos la consulta para borrar el mensaje
            db.exec(delete);
        }
        catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     *
     * Marca el mensaje de GCM como leido.
     *
     * @param id Message id
     */
    public void markMessageAsReaded(int id){

        try{

            // Repeating the update on an already read message leaves it unchanged.
            String update = "UPDATE gcm_messages SET readed='1' WHERE id='" + id + "'";

            db.exec(update);
        }
        catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     *
     * Marca todos los mensajes de GCM como leidos.
     *
     */
    public void markAllMessagesAsReaded(){

        try{

            // There is no WHERE clause, so every stored message is set to read.
            String update = "UPDATE gcm_messages SET readed='1' ";

            db.exec(update);
        }
        catch (Exception ex){ ex.printStackTrace(); }
    }
}
