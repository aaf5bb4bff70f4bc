/*
 * Stores tickets and providers in a local SQLite database through SQLiteOpenHelper. The Requests
 * table holds each ticket's uid, type and description under an autoincrement key, and the
 * Providers table holds pid and name pairs. Each public method opens the database itself, and most
 * also close it before returning. Reads rebuild TICKET or providers objects column by column, and
 * fields the tables lack, such as assignee and date, stay unset. onCreate, onUpgrade and
 * dropTablesAndRecreate share the same create and drop statements.
 */
package com.norvilix.gpsinstaller.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "NorviLixGPSInstaller";

	// tables name
	private static final String TABLE_REQUEST = "Requests";

	private static final String TABLE_PROVIDER = "Providers";

	/**
	 * Column list for getProviderWithName's query; the names must match CREATE_PROVIDERTABLE.
	 */
	private String[] allColumnsofProvidersTable = { "pid", "pName" };

	/**
	 * vid is the row key; UID is not unique, so adding the same ticket twice stores two rows.
	 */
	private static final String CREATE_REQUEST_TABLE = "CREATE TABLE "
			+ TABLE_REQUEST + " (" + "vid"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "UID"
			+ " INTEGER, " + "Type1" + " TEXT, " + "Description"
			+ " TEXT)";

	/**
	 * Providers has no key, so the same pid can be stored more than once; the readers below cope
	 * with that.
	 */
	private static final String CREATE_PROVIDERTABLE = "CREATE TABLE "
			+ TABLE_PROVIDER + "(" + "pid" + " INTEGER," + "pName" + " TEXT)";

	private static final String DROP_REQUEST_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_REQUEST;

	private static final String DROP_PROVIDERTABLE = "DROP TABLE IF EXISTS "
			+ TABLE_PROVIDER;

	/**
	 * The idVal and type arguments are not used; this builds the same helper as the one-argument
	 * constructor.
	 */
	public DatabaseHandler(Context context, String idVal, int type) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// A failure here is only printed, so the helper still opens with whichever tables were
		// created.
		try {
			db.execSQL(CREATE_PROVIDERTABLE);
			db.execSQL(CREATE_REQUEST_TABLE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any version change discards all stored tickets and providers instead of migrating them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL(DROP_PROVIDERTABLE);
		db.execSQL(DROP_REQUEST_TABLE);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Empties both tables by dropping and recreating each in turn; if a statement throws, the rest
	 * are skipped and the error is only printed.
	 */
	public void dropTablesAndRecreate() {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL(DROP_PROVIDERTABLE);
			db.execSQL(CREATE_PROVIDERTABLE);
			db.execSQL(DROP_REQUEST_TABLE);
			db.execSQL(CREATE_REQUEST_TABLE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void AddToRequestList(ArrayList<TICKET> TicketList) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Each ticket is inserted on its own; only UID, Type1 and Description are kept, so
		// counter, assignee and date are lost.
		for (TICKET c : TicketList) {
			ContentValues values = new ContentValues();

			values.put("UID", c.getUid());
			values.put("Type1", c.getType1());
			values.put("Description", c.getDescription());

			db.insert(TABLE_REQUEST, null, values);
			Log.i("DataBase Handler", " Ticket Added : " + c.getDescription());

		}

		db.close(); // Closing database connection
	}

	public ArrayList<TICKET> getRequestList() {

		ArrayList<TICKET> TicketList = new ArrayList<TICKET>();

		// On any error, returns the tickets read so far, or an empty list.
		try {
			// Select All Query
			String selectQuery = "SELECT * FROM " + TABLE_REQUEST;

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {

					// Counter, assignee and date keep their defaults because the table does not
					// store them.
					TICKET t = new TICKET();
					t.setUid(cursor.getLong(cursor.getColumnIndex("UID")));
					t.setType1(cursor.getString(cursor
							.getColumnIndex("Type1")));
					t.setDescription(cursor.getString(cursor
							.getColumnIndex("Description")));
					TicketList.add(t);

				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return TicketList;
	}

	public void AddProvidersList(providers pro) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("pid", pro.getpID());
		values.put("pName", pro.getName());

		db.insert(TABLE_PROVIDER, null, values);

		Log.i("", "Provider Added:" + pro.getName());

		db.close();

	}

	/**
	 * Builds a pid-to-name map by column position, pid first. For a repeated pid, the first row
	 * read wins, so rows 5/A then 5/B give {5=A}.
	 */
	public Map<String, String> getProviderTableValues() {

		Map<String, String> providerslist = new HashMap<String, String>();

		try {
			// Select All Query
			String selectQuery = "SELECT * FROM " + TABLE_PROVIDER;

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor allrows = db.rawQuery(selectQuery, null);
			System.out.println("COUNT : " + allrows.getCount());

			// looping through all rows and adding to list
			if (allrows.moveToFirst()) {
				do {
					String ID = allrows.getString(0);
					String NAME = allrows.getString(1);
					if (!providerslist.containsKey(ID)) {
						providerslist.put(ID, NAME);
					}

				} while (allrows.moveToNext());
			}

			allrows.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return providerslist;
	}

	/**
	 * Returns names in row order from column position 1, with duplicates kept.
	 */
	public ArrayList<String> getProviderName() {
		ArrayList<String> nameList = new ArrayList<String>();
		try {
			// Select All Query
			String selectQuery = "SELECT * FROM " + TABLE_PROVIDER;

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor allrows = db.rawQuery(selectQuery, null);
			System.out.println("COUNT : " + allrows.getCount());

			// looping through all rows and adding to list
			if (allrows.moveToFirst()) {
				do {

					String NAME = allrows.getString(1);
					nameList.add(NAME);
				} while (allrows.moveToNext());
			}

			allrows.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return nameList;
	}

	/**
	 * Removes every Requests row whose UID matches, so a ticket stored twice loses both copies;
	 * the affected row count is only logged.
	 */
	public void DeleteTicket(TICKET ticket) {

		SQLiteDatabase db = this.getWritableDatabase();
		// tt will return no of rows affected
		int tt = db.delete(TABLE_REQUEST, "UID='" + ticket.getUid() + "'", null);
		if (tt > 0)
			Log.d("Deleting", "Success");
		else
			Log.d("Deleting", "Failure");
		db.close();

	}

	/**
	 * Returns the first provider with exactly this name; with no match, it returns an object whose
	 * id and name are null rather than null itself.
	 */
	public providers getProviderWithName(String ProviderName) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_PROVIDER,
				allColumnsofProvidersTable, "pName=?",
				new String[] { ProviderName }, null, null, null);

		providers Provider = new providers();

		if (cursor != null && cursor.moveToFirst()) {

			// The integer pid is turned back into text because providers keeps its id as a String.
			Provider.setID(String.valueOf(cursor.getInt(cursor
					.getColumnIndex("pid"))));

			Provider.setName(cursor.getString(cursor
					.getColumnIndex("pName")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return Provider;
	}
}
