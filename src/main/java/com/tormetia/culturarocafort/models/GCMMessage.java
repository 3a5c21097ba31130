package com.tormetia.culturarocafort.models;

import android.database.DatabaseUtils;

/**
 * 
 * Modelo de un mensaje de android
 * 
 */
public class GCMMessage {

	private int id;
	/** Titulo del mensaje */
	private String title;
	/** Mensaje en cuestion */
	private String message;
	/** Fecha en que se ha recibido el mensaje */
	private String received;
	/** Indica si ha sido leido o no */
	private boolean readed;

	public String toSQL() {
		// sqlEscapeString wraps the text in quotes and doubles the inner ones, e.g. it's → 'it''s'.
		String message = DatabaseUtils.sqlEscapeString(getMessage());
		String title = DatabaseUtils.sqlEscapeString(getTitle());
		/** Escapar las comillas de la fecha */
		String received = getReceived() == null ? null : getReceived().replace("'", "''");

		// id is not part of the insert; readed is written as '1' or '0'.
		String msg = "INSERT INTO gcm_messages (title,message,received,readed)" + " VALUES " + "(" + title
		        + "," + message + ",'" + received + "','" + getReadedToInteger() + "')";

		return msg;
	}

	/** Constructor vacio */
	public GCMMessage() {
	};

	/** Constructor de un mensaje de google cloud messaging */
	public GCMMessage(int id, String title, String message, String received, boolean readed) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.received = received;
		this.readed = readed;
	}

	public String getTitle() {

		return title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean getReaded() {
		return this.readed;
	}

	int getReadedToInteger() {
		return readed ? 1 : 0;
	}

	public String getReceived() {
		return received;
	}

	public void setReceived(String received) {
		this.received = received;
	}

}
