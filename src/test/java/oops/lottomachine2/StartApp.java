/*
 * Starts the app's launcher activity under Robolectric, prints every row of its lists, then draws
 * the screen to a PNG file. The start method finds the launcher activity, runs it through setup to
 * the resumed state, and passes the decor view to printRows. printRows recurses into view groups
 * until it reaches a ListView, then asks that list's adapter for each row. collectText joins each
 * row's text views into one line.
 */
package oops.lottomachine2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, its host here: launches the manifest's launcher activity as the
 * host would, prints each row of its lists and saves a picture of the screen into target/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // the getComponent call then throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        printRows(decor);
        // createBitmap throws if the decor view's width or height is zero.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist,
        // as it does in a Maven test run.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }

    private static void printRows(View view) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // getResourceEntryName throws for a list that has no id.
            System.out.println("-- list " + view.getResources().getResourceEntryName(view.getId()) + ": " + adapter.getCount() + " rows");
            for (int i = 0; i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Passing null as the convert view builds a fresh row for each position, including
                // rows off screen.
                collectText(adapter.getView(i, null, (ViewGroup) view), row);
                // Two text views holding "7" and "12" print as "7 | 12 |".
                System.out.println(row.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collectText(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
