package com.tormetia.culturarocafort.models;

import android.database.DatabaseUtils;

/**
 * Texto de los modelos dentro de las sentencias de toSQL()
 */
final class SQLText {

	private SQLText() {
	}

	// Literal SQL del texto (entre comillas, con las comillas internas duplicadas) o NULL
	static String escape(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
}
