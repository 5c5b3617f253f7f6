/*
 * Keeps a local SQLite store of three tables behind an SQLiteOpenHelper subclass that builds and
 * seeds them: queued messages, one profile settings row and one stored login row. Each data method
 * reopens the database if the field is null or closed, then runs one query, insert, update or
 * delete. It closes the helper in a finally block, so callers never call open or close themselves.
 * Profile values move between the table and the static ProfileEntity, credentials come back as a
 * CredentialsEntity, and messages as MessageEntity objects built from cursor rows.
 */
package com.draderio.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draderio.UI;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.MessageEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	public static final String          ID                       = "id";
	private              DatabaseHelper dbHelper;
	/**
	 * Set by open(); after close() it stays non-null but closed, which is why every method checks
	 * isOpen as well as null.
	 */
	private              SQLiteDatabase db;

	/**
	 * Only builds the helper; no database file is touched until open runs.
	 */
	public DBAdapter(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
		// the stored version is lower than DATABASE_VERSION, before returning.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes through the helper, so db is left as a closed handle rather than set to null.
		dbHelper.close();
	}

	//*/****Messages *///*////////////////*///////////////*/
	private static final String MESSAGES_TABLE       = "messages";
	public static final  String MESSAGE              = "message";
	/**
	 * No key or unique constraint on id, so saving the same id twice stores two rows.
	 */
	private static final String NOTIFICATION_CREATE  = String.format(
			"CREATE TABLE %s (\n\t %s integer NOT NULL,\n\t %s text NOT NULL\n)",
			MESSAGES_TABLE, ID, MESSAGE);
	private static final String MESSAGES_DELETE      = String.format(
			"DROP TABLE IF EXISTS %s", MESSAGES_TABLE);
	/******************************************************/

	//*/****Profile *///*////////////////*///////////////*/
	public static final String SKIP_MAIN_SCREEN = "skip_main_screen";
	public static final String REMEMBER_EMAIL   = "remember_email";
	public static final String FOLDER_DOC_ORDER_BY
			                                                 = "folder_doc_order_by";
	public static final String FOLDER_DOC_ORDER_TYPE
			                                                 = "folder_doc_order_type";
	public static final String TR_ORDER_BY                   = "tr_order_by";
	public static final String TR_ORDER_TYPE                 = "tr_order_type";
	public static final String FOLDER_ORDER_BY               = "folder_order_by";
	public static final String FOLDER_ORDER_TYPE             = "folder_order_type";
	public static final String TR_FILTER                     = "tr_filter";
	public static final String TR_FILTER_SIDE                = "tr_filter_side";
	public static final String TR_FILTER_CLOSE               = "tr_filter_close";
	public static final String TR_PEOPLE_ORDER_BY            = "tr_people_order_by";
	public static final String TR_PEOPLE_ORDER_TYPE          = "tr_people_order_type";
	public static final String PASS_CODE                     = "pass_code";
	public static final String PASS_CODE_TRIES               = "pass_code_tries";
	public static final String VIEW_TYPE                     = "view_type";
	public static final String TRANSACTION_VIEW_TYPE_MAP     = "transaction_view_type_map";
	private static final String PROFILE_TABLE                = "profile";
	public static final String TR_ENVELOPE_ORDER_BY          = "tr_envelope_order_by";
	public static final String TR_ENVELOPE_ORDER_TYPE        = "tr_envelope_order_type";
	public static final String TR_DOC_ORDER_BY               = "tr_doc_order_by";
	public static final String TR_DOC_ORDER_TYPE             = "tr_doc_order_type";
	public static final String INBOX_ORDER_TYPE              = "inbox_order_type";
	public static final String INBOX_ORDER_BY                = "inbox_order_by";
	public static final String PEOPLE_ORDER_BY               = "people_order_by";
	public static final String PEOPLE_ORDER_TYPE             = "people_order_type";
	/**
	 * Declares the columns in the same order as the arguments below; PASS_CODE is the only column
	 * allowed to hold null, which the seed row relies on.
	 */
	private static final String PROFILE_CREATE               = String.format(
			"CREATE TABLE %s (\n" + "\t %s integer NOT NULL,\n" + "\t %s text NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s text,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL,\n" + "\t %s integer NOT NULL\n)",
			PROFILE_TABLE, SKIP_MAIN_SCREEN, REMEMBER_EMAIL, INBOX_ORDER_BY, INBOX_ORDER_TYPE, TR_DOC_ORDER_BY, TR_DOC_ORDER_TYPE, FOLDER_DOC_ORDER_BY, FOLDER_DOC_ORDER_TYPE, TR_ORDER_BY, TR_ORDER_TYPE, FOLDER_ORDER_BY, FOLDER_ORDER_TYPE, TR_FILTER, TR_FILTER_SIDE, TR_FILTER_CLOSE, TR_PEOPLE_ORDER_BY, TR_PEOPLE_ORDER_TYPE, PEOPLE_ORDER_BY, PEOPLE_ORDER_TYPE, TR_ENVELOPE_ORDER_BY, TR_ENVELOPE_ORDER_TYPE, PASS_CODE, PASS_CODE_TRIES, VIEW_TYPE, TRANSACTION_VIEW_TYPE_MAP);
	private static final String PROFILE_DELETE               = String.format(
			"DROP TABLE IF EXISTS %s", PROFILE_TABLE);
	/**
	 * Seeds the single profile row with literals for the first two columns, then the 23 trailing
	 * arguments fill the remaining columns in order, e.g. TR_FILTER gets 20, TR_FILTER_SIDE 100,
	 * VIEW_TYPE 20 and each order-type column UI.DSC. Values are formatted straight into the SQL
	 * text, so Java null becomes the SQL keyword null for PASS_CODE.
	 */
	private static final String PROFILE_FILL                 = String.format(
			"INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s," +
					"%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
					"VALUES(0, \"\", %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s," +
					" %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
			PROFILE_TABLE, SKIP_MAIN_SCREEN, REMEMBER_EMAIL, INBOX_ORDER_BY,
			INBOX_ORDER_TYPE, TR_DOC_ORDER_BY, TR_DOC_ORDER_TYPE,
			FOLDER_DOC_ORDER_BY, FOLDER_DOC_ORDER_TYPE, TR_ORDER_BY,
			TR_ORDER_TYPE, FOLDER_ORDER_BY, FOLDER_ORDER_TYPE, TR_FILTER,
			TR_FILTER_SIDE, TR_FILTER_CLOSE, TR_PEOPLE_ORDER_BY,
			TR_PEOPLE_ORDER_TYPE, PEOPLE_ORDER_BY, PEOPLE_ORDER_TYPE,
			TR_ENVELOPE_ORDER_BY, TR_ENVELOPE_ORDER_TYPE, PASS_CODE,
			PASS_CODE_TRIES, VIEW_TYPE, TRANSACTION_VIEW_TYPE_MAP, -1, UI.DSC, -1, UI.DSC,
			-1, UI.DSC, -1, UI.DSC, -1, UI.DSC, 20, 100, -1,
			-1, UI.DSC, -1, UI.DSC, -1, UI.DSC, null, 0, 20, 0);
	/******************************************************/

	//*/****User *//*/////////////////*///////////////*/
	public static final  String USERNAME    = "username";
	public static final  String PASSWORD    = "password";
	public static final  String LOGIN_TYPE  = "loginType";
	private static final String USER_TABLE  = "user";
	private static final String USER_CREATE = String.format(
			"CREATE TABLE %s (\n" + "\t %s text NOT NULL,\n" + "\t %s text NOT NULL,\n" + "\t %s text NOT NULL\n)",
			USER_TABLE, USERNAME, PASSWORD, LOGIN_TYPE);
	/**
	 * Seeds the single user row that updateUser later overwrites; no method here inserts another.
	 */
	private static final String USER_FILL   = String.format(
			"INSERT INTO %s(%s, %s, %s) VALUES(\"\",\"\",\"\")", USER_TABLE,
			USERNAME, PASSWORD, LOGIN_TYPE);
	private static final String USER_DELETE = String.format("DROP TABLE IF EXISTS %s", USER_TABLE);
	/*******************************************************/

	//*/****DB *//*/////////////////*///////////////*/
	private static final String TAG              = "DBAdapter";
	private static final String DATABASE_NAME    = "draderio";
	/**
	 * Raising this makes the next open run onUpgrade, which drops every table.
	 */
	private static final int DATABASE_VERSION    = 6;
	/*******************************************************/

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created before the two fill statements insert into them.
			db.execSQL(USER_CREATE);
			db.execSQL(NOTIFICATION_CREATE);
			db.execSQL(PROFILE_CREATE);
			db.execSQL(PROFILE_FILL);
			db.execSQL(USER_FILL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.debug(TAG, String.format(
					"Upgrading database from version %d to %d, "
							+ "which will destroy all old data", oldVersion,
					newVersion));
			// Drops all three tables whatever the old and new versions are, then onCreate rebuilds
			// and reseeds them, so stored messages, profile and login are lost.
			db.execSQL(PROFILE_DELETE);
			db.execSQL(USER_DELETE);
			db.execSQL(MESSAGES_DELETE);
			onCreate(db);
		}
	}

	/**
	 * Counts by fetching the id column of every row and reading the cursor size; the finally block
	 * closes the database even if the query throws.
	 */
	public int countMessages() {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			Cursor cursor = db.query(MESSAGES_TABLE, new String[]{ID}, null, null, null, null, null);
			int    count  = cursor.getCount();
			cursor.close();
			return count;
		} finally {
			close();
		}
	}


	/**
	 * Each row becomes a new MessageEntity filled by its own load from the cursor; an empty table
	 * gives an empty list, never null.
	 */
	public List<MessageEntity> findMessages() {
		List<MessageEntity> entities = new ArrayList<>();
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			Cursor cursor = db.query(MESSAGES_TABLE, new String[]{
					ID, MESSAGE
			}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				MessageEntity message = new MessageEntity();
				message.load(cursor);
				entities.add(message);
			}
			cursor.close();
		} finally {
			close();
		}
		return entities;
	}

	/**
	 * Returns the new row ID from insert, or -1 when SQLite reports an error.
	 */
	public long saveMessage(MessageEntity entity) {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID, entity.getId());
			initialValues.put(MESSAGE, entity.getText());
			return db.insert(MESSAGES_TABLE, null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Deletes every row whose id matches, so duplicates saved under one id all go; returns that
	 * count, 0 when none match.
	 */
	public long deleteMessage(long id) {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			return db.delete(MESSAGES_TABLE, " " + ID + " = ? ", new String[]{String.valueOf(id)});
		} finally {
			close();
		}
	}

	/**
	 * Overwrites the profile row with no where clause, which hits every row; onCreate leaves
	 * exactly one, so the usual result is 1.
	 */
	public long updateProfile() {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(SKIP_MAIN_SCREEN,
					ProfileEntity.getSkipMainScreen());
			initialValues.put(REMEMBER_EMAIL, ProfileEntity.getRememberEmail());
			// Only skip, remember email, pass code, tries, view type and the map flag come from
			// ProfileEntity; every sort and filter column set here gets a fixed value on each
			// call.
			initialValues.put(FOLDER_DOC_ORDER_BY, -1);
			initialValues.put(FOLDER_DOC_ORDER_TYPE, -1);
			initialValues.put(FOLDER_ORDER_BY, -1);
			initialValues.put(FOLDER_ORDER_TYPE, -1);
			initialValues.put(TR_ORDER_BY, -1);
			initialValues.put(TR_ORDER_TYPE, -1);
			initialValues.put(TR_FILTER, 20);
			initialValues.put(TR_FILTER_SIDE, 100);
			initialValues.put(TR_FILTER_CLOSE,
					"All");
			initialValues.put(TR_PEOPLE_ORDER_BY, -1);
			initialValues.put(TR_PEOPLE_ORDER_TYPE, -1);
			initialValues.put(PEOPLE_ORDER_BY, -1);
			initialValues.put(PEOPLE_ORDER_TYPE, -1);
			initialValues.put(TR_ENVELOPE_ORDER_BY, -1);
			initialValues.put(TR_ENVELOPE_ORDER_TYPE, -1);
			initialValues.put(INBOX_ORDER_BY, -1);
			initialValues.put(INBOX_ORDER_TYPE, -1);
			initialValues.put(TR_DOC_ORDER_BY, -1);
			initialValues.put(TR_DOC_ORDER_TYPE, -1);
			initialValues.put(PASS_CODE, ProfileEntity.getPassCode());
			initialValues.put(PASS_CODE_TRIES,
					ProfileEntity.getPassCodeTries());
			initialValues.put(VIEW_TYPE, ProfileEntity.getViewType());
			// The boolean is stored as 1 or 0 to fit the integer column.
			initialValues
					.put(TRANSACTION_VIEW_TYPE_MAP, ProfileEntity
							.isTransactionViewTypeMap() ? 1 : 0);
			return db.update(PROFILE_TABLE, initialValues, null, null);
		} finally {
			close();
		}
	}

	/**
	 * Only non-null arguments are written, so passing null keeps that column's stored value; with
	 * all three null the values set is empty, which SQLiteDatabase.update rejects with
	 * IllegalArgumentException.
	 */
	public long updateUser(String username, String password, String loginType) {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			ContentValues initialValues = new ContentValues();
			if (username != null) {
				initialValues.put(USERNAME, username);
			}
			if (password != null) {
				initialValues.put(PASSWORD, password);
			}
			if (loginType != null) {
				initialValues.put(LOGIN_TYPE, loginType);
			}
			return db.update(USER_TABLE, initialValues, null, null);
		} finally {
			close();
		}
	}

	/**
	 * Reads only the first row; if the table has none the returned entity is still a fresh
	 * CredentialsEntity, not null.
	 */
	public CredentialsEntity findCredentials() {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			Cursor            cursor            = db.query(USER_TABLE,
					new String[]{USERNAME, PASSWORD, LOGIN_TYPE}, null, null,
					null, null, null);
			CredentialsEntity credentialsEntity = new CredentialsEntity();
			if (cursor.moveToNext()) {
				credentialsEntity.load(cursor);
			}
			cursor.close();
			return credentialsEntity;
		} finally {
			close();
		}
	}

	/**
	 * Loads into the static ProfileEntity rather than returning a value, so callers read the
	 * settings from ProfileEntity afterwards; with no row, nothing is loaded.
	 */
	public void loadProfile() {
		if (db == null || !db.isOpen()) {
			open();
		}
		try {
			Cursor cursor = db.query(PROFILE_TABLE, new String[]{
					SKIP_MAIN_SCREEN, REMEMBER_EMAIL, INBOX_ORDER_BY,
					INBOX_ORDER_TYPE, TR_DOC_ORDER_BY, TR_DOC_ORDER_TYPE,
					FOLDER_DOC_ORDER_BY, FOLDER_DOC_ORDER_TYPE, TR_ORDER_BY,
					TR_ORDER_TYPE, FOLDER_ORDER_BY, FOLDER_ORDER_TYPE,
					TR_FILTER, TR_FILTER_SIDE, TR_FILTER_CLOSE,
					TR_PEOPLE_ORDER_BY, TR_PEOPLE_ORDER_TYPE, PEOPLE_ORDER_BY,
					PEOPLE_ORDER_TYPE, TR_ENVELOPE_ORDER_BY,
					TR_ENVELOPE_ORDER_TYPE, PASS_CODE, PASS_CODE_TRIES,
					VIEW_TYPE, TRANSACTION_VIEW_TYPE_MAP
			}, null, null, null, null, null);
			if (cursor.moveToNext()) {
				ProfileEntity.load(cursor);
			}
			cursor.close();
		} finally {
			close();
		}
	}
}
