/*
 * Holds no code except SQL text fragments in Keywords, for building SQLite statements, mostly with
 * String.format. The private constructor stops instances from being made.
 */
package com.brilara.utils.sql;

/**
 * Utils for generating SQL statements.
 *
 */
public class SQLUtils {

	private SQLUtils() {
		// Do nothing!
	}
	
	/**
	 * SQL Keywords.
	 *
	 */
	public interface Keywords {
		/**
		 * Starts a CREATE TABLE statement; for table "notes" it gives "create table notes (". The
		 * column definitions follow, and END_CREATE_STATEMENT closes it.
		 */
		String CREATE_STATEMENET_TO_BE_FORMATTED = "create table %s (";		
		String TYPE_STRING = "TEXT";
		String TYPE_DOUBLE = "REAL";
		String TYPE_INT = "INTEGER";
		String UPDATE_TO_BE_FORMATTED = "update %s set %s where %s";
		String ALTER_TABLE_TO_BE_FORMATTED = "ALTER TABLE %s ADD COLUMN %s";
		/**
		 * Carries its own trailing ", " and goes straight after the id column name, so the next
		 * column can be added directly.
		 */
		String PRIMARY_KEY_STATEMENT = " integer primary key autoincrement, ";
		String INSERT_TO_BE_FORMATTED = "INSERT INTO %s (%s) VALUES (%s)";
		String DELETE_TO_BE_FORMATTED = "delete from %s where %s";
		String UNIQUE_TO_BE_FORMATTED = "UNIQUE(%s)";
		String FOREIGN_KEY_TO_BE_FORMATTED = "FOREIGN KEY (%s) REFERENCES %s (%s)";
		String CASE_INSENSITIVE = "collate nocase";
		String DEFAULT_TAG = " DEFAULT ";
		String START_FOREIGN_KEY = " FOREIGN KEY (";
		String END_CREATE_STATEMENT = ");";
		String CONSTRAINT_NOT_NULL = "NOT NULL";
		String CONSTRAINT_UNIQUE = " UNIQUE NOT NULL";
		String COMMA = ", ";
		String SPACE = " ";
	}
}
