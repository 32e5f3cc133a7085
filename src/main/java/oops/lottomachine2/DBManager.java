/*
 * A setup is a title, then up to five drums, each a count drawn (selN) from a pool (fromN). After
 * that come a bonus value tied to the first drum, a drawcase, and five include flags. Later setups
 * read these columns by position, so their order matters.
 */
package oops.lottomachine2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved setups, table OWN_LIST3. Its columns follow the order of CustomAdapter.add, and a new
 * database starts with two setups to draw from.
 */
public class DBManager extends SQLiteOpenHelper {

	public DBManager(Context context) {
		super(context, "setups.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE OWN_LIST3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, sel1 INTEGER, from1 INTEGER, bonus INTEGER, sel2 INTEGER, from2 INTEGER, sel3 INTEGER, from3 INTEGER, sel4 INTEGER, from4 INTEGER, sel5 INTEGER, from5 INTEGER, drawcase INTEGER, include1 INTEGER, include2 INTEGER, include3 INTEGER, include4 INTEGER, include5 INTEGER);");
		// Every column but _id is named, and SQLite fills in _id, so in a new database the two
		// seeded rows get ids 1 and 2 in this order.
		String insert = "INSERT INTO OWN_LIST3 (title, sel1, from1, bonus, sel2, from2, sel3, from3, sel4, from4, sel5, from5, drawcase, include1, include2, include3, include4, include5) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// Lotto is one drum, 6 from 45 with bonus 1, drawcase 1. Two drums is 5 from 50, then 2
		// from 12, with drawcase 2.
		db.execSQL(insert, new Object[] {"Lotto", 6, 45, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0});
		db.execSQL(insert, new Object[] {"Two drums", 5, 50, 0, 2, 12, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void delete(String _query) {
		getWritableDatabase().execSQL(_query);
	}
}
