package oops.lottomachine2;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

/**
 * The start: the saved setups above, the stored results below. Both lists are loaded again each
 * time the activity comes to the front, so a draw's result shows on return.
 */
public class MainActivity extends Activity {

	/**
	 * True while the delete dialog is up; static, so every instance shares it.
	 */
	static boolean isShowingMessage = false;

	DBManager dbManager;
	DBManager2 dbManager2;
	CustomAdapter adapter;
	CustomAdapter2 adapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		dbManager = new DBManager(this);
		dbManager2 = new DBManager2(this);
		adapter = new CustomAdapter(dbManager);
		// The adapter hides this view while its dialog shows and brings it back afterwards.
		adapter.setAdView(findViewById(R.id.adView));
		((ListView) findViewById(R.id.setupList)).setAdapter(adapter);
		adapter2 = new CustomAdapter2(dbManager2);
		((ListView) findViewById(R.id.resultList)).setAdapter(adapter2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first, so each resume rebuilds the list rather than appending to it.
		adapter.clear();
		// Columns by position from DBManager's table: 0 is _id, 1 title, 2 sel1 and so on up to 18
		// include5.
		Cursor cursor = dbManager.getReadableDatabase().rawQuery("SELECT * FROM OWN_LIST3 ORDER BY _id;", null);
		while (cursor.moveToNext()) {
			adapter.add(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));
		}
		// The adapter got values, not the cursor, so closing it here is fine.
		cursor.close();
		adapter.notifyDataSetChanged();

		// oldest first: CustomAdapter2 shows the newest first itself
		adapter2.clear();
		cursor = dbManager2.getReadableDatabase().rawQuery("SELECT id, title, result, drawcase FROM RESULTS ORDER BY id;", null);
		while (cursor.moveToNext()) {
			// Indices follow this SELECT's own column list.
			adapter2.add(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
		}
		cursor.close();
		adapter2.notifyDataSetChanged();
	}
}
