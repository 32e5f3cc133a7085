/*
 * Checks MainActivity under Robolectric against setups.db and results.db. The two seeded setups
 * and any stored results are listed. Tapping a row launches GameActivity with that setup's extras,
 * and a long press offers deletion. Results show newest first, with their date and drum colours,
 * and both lists reload on resume. The helpers start the activity, find a list row by adapter
 * position, and insert rows straight through DBManager or DBManager2.
 */
package oops.lottomachine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for every row to be laid out
public class MainActivityTest {

    /**
     * setup() runs the activity through onResume, where both lists are filled from the databases.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View row(MainActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // getChildAt counts only the laid-out rows, starting from the first visible one, so the
        // adapter position is shifted by getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static void addSetup(String title, int sel1, int from1, int bonus, int sel2, int from2, int sel5, int from5, int drawcase, int include1, int include2) {
        // Closing the helper after the insert leaves the row in the file for the activity's own
        // DBManager to read.
        try (DBManager setups = new DBManager(RuntimeEnvironment.getApplication())) {
            // sel3/from3 and sel4/from4 are fixed at 3/30 and 4/40, and include3 to include5 at 0.
            // Rows added here follow the two seeded ones, at positions 2, 3 and so on.
            setups.getWritableDatabase().execSQL(
                    "INSERT INTO OWN_LIST3 (title, sel1, from1, bonus, sel2, from2, sel3, from3, sel4, from4, sel5, from5, drawcase, include1, include2, include3, include4, include5) VALUES (?, ?, ?, ?, ?, ?, 3, 30, 4, 40, ?, ?, ?, ?, ?, 0, 0, 0)",
                    new Object[] {title, sel1, from1, bonus, sel2, from2, sel5, from5, drawcase, include1, include2});
        }
    }

    private static Intent open(int position) {
        MainActivity main = start();
        // The click's started intent is read back from the shadow activity; it is null when
        // nothing was started.
        row(main, R.id.setupList, position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startListsTheSavedSetupsAndTheStoredResults() {
        try (DBManager2 results = new DBManager2(RuntimeEnvironment.getApplication())) {
            // The result row exists before start, so the first onResume lists it.
            results.insertResult(1700000000000L, "Lotto", "3 9 14 22 31 40 + 7", 1);
        }
        MainActivity main = start();

        assertEquals(2, ((ListView) main.findViewById(R.id.setupList)).getCount());
        // Row text is the title, a newline, then sel/from for each drum joined by ", ". When bonus
        // is non-zero, "+bonus" follows the first drum.
        assertEquals("Lotto\n6/45+1", text(row(main, R.id.setupList, 0), R.id.text));
        assertEquals("Two drums\n5/50, 2/12", text(row(main, R.id.setupList, 1), R.id.text));
        assertEquals(1, ((ListView) main.findViewById(R.id.resultList)).getCount());
        assertEquals("3 9 14 22 31 40 + 7", text(row(main, R.id.resultList, 0), R.id.textFirst));
    }

    @Test
    public void tappingASetupOpensTheDrawWithItsValues() {
        Intent intent = open(1);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

        // create() alone is enough, because the extras are already in the activity's fields after
        // it.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).create().get();
        assertEquals("Two drums", game.title);
        assertEquals(5, game.select1);
        assertEquals(50, game.from1);
        assertEquals(0, game.bonusball);
        assertEquals(2, game.select2);
        assertEquals(12, game.from2);
        assertEquals(2, game.drawCase);
        assertFalse(game.isPhaseIncludeZero1);
    }

    @Test
    public void onlyAnIncludeOfOneNumbersFromZero() {
        // Setup Zero is the third row, after the two seeded ones. Its include1 is 1 and its
        // include2 is 2, and only the first of these numbers its drum from zero.
        addSetup("Zero", 2, 10, 0, 1, 5, 0, 0, 2, 1, 2);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, open(2)).create().get();
        assertTrue(game.isPhaseIncludeZero1);
        assertFalse(game.isPhaseIncludeZero2);
        // These come from the fixed values addSetup writes, so the third and fourth drums' extras
        // also reach the activity.
        assertEquals(30, game.from3);
        assertEquals(4, game.select4);
    }

    @Test
    public void longPressDeletesASetupOnlyThroughTheDeleteButton() {
        MainActivity main = start();
        View adView = main.findViewById(R.id.adView);
        ListView list = main.findViewById(R.id.setupList);

        // cancel, then back: the setup stays, and the ad comes back each time
        for (int exit = 0; exit < 2; exit++) {
            // A long press shows the confirm dialog, hides the ad view and sets the static
            // isShowingMessage flag. Every way out of the dialog must undo both.
            row(main, R.id.setupList, 0).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, adView.getVisibility());
            assertTrue(MainActivity.isShowingMessage);
            if (exit == 0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // Idling the main looper lets the dismissal work run before the visibility and the
            // flag are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(View.VISIBLE, adView.getVisibility());
            assertFalse(MainActivity.isShowingMessage);
            assertEquals(2, list.getCount());
        }

        row(main, R.id.setupList, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button removes the first seeded setup, Lotto, from both the list and
        // OWN_LIST3, which leaves Two drums at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, list.getCount());
        assertEquals("Two drums\n5/50, 2/12", text(row(main, R.id.setupList, 0), R.id.text));
        assertEquals(1, DatabaseUtils.queryNumEntries(main.dbManager.getReadableDatabase(), "OWN_LIST3"));
        assertEquals(0, DatabaseUtils.queryNumEntries(main.dbManager.getReadableDatabase(), "OWN_LIST3", "title = ?", new String[] {"Lotto"}));
    }

    @Test
    public void resultsShowTheNewestFirstWithTheirDateAndColouredDrums() {
        // MainActivity loads results in id order and CustomAdapter2 reverses that, so the larger
        // id is row 0.
        try (DBManager2 results = new DBManager2(RuntimeEnvironment.getApplication())) {
            results.insertResult(1700000000000L, "Lotto", "1 2 3 4 5 6", 1);
            results.insertResult(1700000600000L, "Three drums", "1 2, 3 4, 5 6", 3);
        }
        MainActivity main = start();

        View newest = row(main, R.id.resultList, 0);
        assertEquals("Three drums", text(newest, R.id.textTitle));
        assertEquals("1 2, 3 4, 5 6", text(newest, R.id.textFirst));
        Date date = new Date(1700000600000L);
        // The date is the default locale's short date, then ", ", then 12-hour time with AM/PM,
        // all derived from the id as milliseconds.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date) + ", " + new SimpleDateFormat("hh:mm a").format(date), text(newest, R.id.textDate));
        Spanned drums = (Spanned) ((TextView) newest.findViewById(R.id.textFirst)).getText();
        // In "1 2, 3 4, 5 6" the first drum at offset 0 has no colour span, the second drum at
        // offset 5 is red, and the third at offset 10 is magenta.
        assertEquals(0, drums.getSpans(0, 1, ForegroundColorSpan.class).length);
        assertEquals(Color.RED, drums.getSpans(5, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.MAGENTA, drums.getSpans(10, 11, ForegroundColorSpan.class)[0].getForegroundColor());

        View oldest = row(main, R.id.resultList, 1);
        assertEquals("Lotto", text(oldest, R.id.textTitle));
        // A one-drum result is set as plain text, not as a Spanned.
        assertFalse(((TextView) oldest.findViewById(R.id.textFirst)).getText() instanceof Spanned);
    }

    @Test
    public void aResultStoredWhileAwayShowsOnReturn() {
        // setup() leaves the activity resumed, and the result is inserted after that, so only the
        // later resume can list it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try (DBManager2 results = new DBManager2(controller.get())) {
            results.insertResult(1700000000000L, "Lotto", "1 2 3 4 5 6 + 7", 1);
        }
        // This cycle ends in onResume, which clears and reloads both adapters; a setup count of 2
        // shows that rows are not appended twice.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ListView) controller.get().findViewById(R.id.resultList)).getCount());
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.setupList)).getCount());
    }

    @Test
    public void rowTextFollowsTheDrawcase() {
        // Drawcase 5 lists all five drums, 1/10, 2/20, 3/30, 4/40 and 5/50, with the bonus after
        // the first.
        addSetup("Five", 1, 10, 2, 2, 20, 5, 50, 5, 0, 0);
        addSetup("Odd", 1, 10, 2, 2, 20, 5, 50, 7, 0, 0);
        MainActivity main = start();
        assertEquals("Five\n1/10+2, 2/20, 3/30, 4/40, 5/50", text(row(main, R.id.setupList, 2), R.id.text));
        // a drawcase outside 1..5 shows the first drum alone, without the bonus
        assertEquals("Odd\n1/10", text(row(main, R.id.setupList, 3), R.id.text));
    }
}
