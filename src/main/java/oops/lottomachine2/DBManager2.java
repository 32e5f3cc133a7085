package oops.lottomachine2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored results, table RESULTS. A result's id is the time of its draw in milliseconds.
 */
public class DBManager2 extends SQLiteOpenHelper {

	public DBManager2(Context context) {
		super(context, "results.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so a second result in the same millisecond makes the insert throw
		// SQLException.
		db.execSQL("CREATE TABLE RESULTS (id INTEGER PRIMARY KEY, title TEXT, result TEXT, drawcase INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertResult(long id, String title, String result, int drawcase) {
		// Values are bound as arguments, so a title with quotes is stored as written.
		getWritableDatabase().execSQL("INSERT INTO RESULTS (id, title, result, drawcase) VALUES (?, ?, ?, ?);", new Object[] {id, title, result, drawcase});
	}
}
