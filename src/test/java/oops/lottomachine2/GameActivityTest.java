/*
 * Drives GameActivity under Robolectric through whole draws. Each test builds the launch intent
 * CustomAdapter would send, runs the activity to resumed, and then plays the GL thread's part by
 * calling onSurfaceCreated, onSurfaceChanged and onDrawFrame by hand. Taps are turned from world
 * rectangles into view pixels and dispatched to the view, so they pass through TouchHandler as on
 * a device. Assertions read the screen's fields, the numbers on the ball bodies, the result text
 * view and the stored RESULTS row.
 */
package oops.lottomachine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import gl.GLStandIn;
import math.Rectangle;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import oops.framework.impl.GLGame;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    GameActivity game;
    GameActivity.GameScreen screen;
    GL10 gl = GLStandIn.create();

    /** The extras that CustomAdapter puts on the intent. */
    static Intent setup(String title, int drawcase, int bonus, int[] sel, int[] from, boolean[] zero) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        for (int i = 0; i < 5; i++) {
            // All five drums are always written, so a one-drum setup still carries every extra.
            // Drums past the given arrays get 0 for sel and fr and false for phazero.
            intent.putExtra("sel" + (i + 1), i < sel.length ? sel[i] : 0);
            intent.putExtra("fr" + (i + 1), i < from.length ? from[i] : 0);
            intent.putExtra("phazero" + (i + 1), i < zero.length && zero[i]);
        }
        return intent.putExtra("bon", bonus).putExtra("drawcase", drawcase).putExtra("tit", title);
    }

    void start(Intent intent) throws Exception {
        start(Robolectric.buildActivity(GameActivity.class, intent));
    }

    void start(ActivityController<GameActivity> controller) throws Exception {
        // setup() runs the activity through resume, but the screen is only made by
        // onSurfaceCreated, which the next lines call.
        game = controller.setup().get();
        // as GLSurfaceView's thread does on a device
        game.onSurfaceCreated(gl, null);
        game.onSurfaceChanged(gl, game.getGLGraphics().view.getWidth(), game.getGLGraphics().view.getHeight());
        // GLGame keeps the screen in a package-private field of another package, so it is read by
        // reflection. The cast assumes the start screen is a GameScreen.
        Field current = GLGame.class.getDeclaredField("screen");
        current.setAccessible(true);
        screen = (GameActivity.GameScreen) current.get(game);
    }

    void tap(Rectangle button) {
        View view = game.getGLGraphics().view;
        // World to view pixels: x scales by view width over world width. y is flipped because
        // world y grows upwards and view y downwards. For example, a centre at y 2 in a world 10
        // tall on a 500-pixel view lands at (1 - 0.2) * 500 = 400.
        float x = (button.x + button.width / 2) / screen.worldWidth * view.getWidth();
        float y = (1 - (button.y + button.height / 2) / screen.worldHeight) * view.getHeight();
        // A down and then an up at the same point are both buffered by TouchHandler, so only a
        // frame run afterwards takes them in.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the bottom button and runs frames until the balls of that phase are drawn. */
    void drawPhase() {
        tap(screen.bottomButtonRect);
        // One frame takes in the tap, and after it the screen must report isLocked.
        game.onDrawFrame(gl);
        assertTrue(screen.isLocked);
        // The 20000-frame cap keeps a draw that never settles from hanging the test; the assertion
        // after the loop then fails instead.
        for (int frame = 0; screen.isSettling && frame < 20000; frame++) {
            game.onDrawFrame(gl);
        }
        assertFalse(screen.isSettling);
    }

    /** The numbers of the balls in the drum, from the given place in its list on. */
    Set<Integer> numbers(int from) {
        Set<Integer> numbers = new TreeSet<>();
        // Balls before index from are skipped, and each ball body carries its number as user data.
        for (Body ball : screen.balls.subList(from, screen.balls.size())) {
            numbers.add((Integer) ball.getUserData());
        }
        return numbers;
    }

    String shown() {
        // Idling the main looper lets queued UI work finish before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The content frame's first child is the GL view that GLGame set as content view, and its
        // second child is read as the result text.
        return ((TextView) content.getChildAt(1)).getText().toString();
    }

    @Test
    public void aDrawRunsFromTheSetupToAStoredResult() throws Exception {
        // Two drums: 2 from 5 with a bonus, then 1 from 4. This takes three phases: the main
        // balls, the bonus, then the second drum. The screen stays locked only after the last.
        start(setup("Small", 2, 1, new int[] {2, 1}, new int[] {5, 4}, new boolean[0]));
        drawPhase();
        assertFalse(screen.isLocked);
        drawPhase();
        assertFalse(screen.isLocked);
        drawPhase();
        assertTrue(screen.isLocked);

        // The expected text is the main balls in rising order, then " + " and the bonus, then ", "
        // and the second drum's ball. The checks below hold main and bonus distinct within 1..5
        // and the last ball within 1..4.
        Matcher result = Pattern.compile("(\\d) (\\d) \\+ (\\d), (\\d)").matcher(shown());
        assertTrue(shown(), result.matches());
        int first = Integer.parseInt(result.group(1));
        int second = Integer.parseInt(result.group(2));
        int bonus = Integer.parseInt(result.group(3));
        int nextDrum = Integer.parseInt(result.group(4));
        assertTrue(1 <= first && first < second && second <= 5);
        assertTrue(1 <= bonus && bonus <= 5 && bonus != first && bonus != second);
        assertTrue(1 <= nextDrum && nextDrum <= 4);

        // Exactly one row is stored for the draw, with the setup's title, the text shown and the
        // drawcase.
        Cursor stored = game.dbManager.getReadableDatabase().rawQuery("SELECT title, result, drawcase FROM RESULTS", null);
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("Small", stored.getString(0));
        assertEquals(shown(), stored.getString(1));
        assertEquals(2, stored.getInt(2));
        stored.close();
    }

    @Test
    public void theTopButtonRestartsTheDrawFromTheFirstDrum() throws Exception {
        // One drum, 2 from 5 with a bonus. One phase shows both main balls and leaves " + "
        // waiting for the bonus.
        start(setup("Single", 1, 1, new int[] {2}, new int[] {5}, new boolean[0]));
        drawPhase();
        assertTrue(shown().matches("\\d \\d \\+ "));

        tap(screen.topButtonRect);
        game.onDrawFrame(gl);
        assertEquals("", shown());
        assertEquals(1, screen.drawStage);
        assertEquals(2, screen.remaining);
        assertEquals(Set.of(1, 2, 3, 4, 5), numbers(0));
        for (Body ball : screen.balls) {
            assertEquals(0, ball.getLinearVelocity().length(), 0f);
        }

        drawPhase();
        assertTrue(shown().matches("\\d \\d \\+ "));
        // After the restart the first phase runs again, and remaining drops from 2 to 1 just as in
        // the first run.
        assertEquals(1, screen.remaining);
    }

    @Test
    public void tiltTurnsGravityUntilTheDrawStarts() throws Exception {
        // The accelerometer is added to the shadow sensor manager before setup, so AndroidInput
        // finds it and registers when the activity is created.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, setup("Small", 1, 0, new int[] {2}, new int[] {5}, new boolean[0]));
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        start(controller);

        SensorEvent reading = SensorEventBuilder.newBuilder(accelerometer, new float[] {3, -4, 0}).build();
        // A reading of x 3, y -4 becomes gravity (-3, 4) on the next frame, with both axes
        // negated.
        sensors.sendSensorEventToListeners(reading);
        game.onDrawFrame(gl);
        assertEquals(new Vec2(-3, 4), screen.world.getGravity());

        // Once the bottom button starts the draw, the same reading no longer moves gravity, and it
        // stays at (0, -9.8).
        tap(screen.bottomButtonRect);
        game.onDrawFrame(gl);
        sensors.sendSensorEventToListeners(reading);
        game.onDrawFrame(gl);
        assertEquals(new Vec2(0, -9.8f), screen.world.getGravity());
    }

    @Test
    public void eachDrumNumbersItsBallsAndKeepsTheBallsDrawnBefore() throws Exception {
        // Three drums of one ball each, drawn from 3, 2 and 2. Only the second numbers from zero,
        // so its balls are 0 and 1, while the third drum's are 1 and 2.
        start(setup("Three", 3, 0, new int[] {1, 1, 1}, new int[] {3, 2, 2}, new boolean[] {false, true, false}));
        assertEquals(Set.of(1, 2, 3), numbers(0));
        drawPhase();
        // The drawn ball stays in the world at index 0, and the next drum's two balls are appended
        // after it, three in all.
        assertEquals(3, screen.balls.size());
        assertEquals(screen.mainPicks[0], screen.balls.get(0).getUserData());
        assertEquals(Set.of(0, 1), numbers(1));
        drawPhase();
        assertEquals(4, screen.balls.size());
        assertEquals(screen.secondPicks[0], screen.balls.get(1).getUserData());
        assertEquals(Set.of(1, 2), numbers(2));
        drawPhase();
        // With drawcase 3 the text is each drum's pick joined by ", ", with no bonus part.
        assertEquals(screen.mainPicks[0] + ", " + screen.secondPicks[0] + ", " + screen.thirdPicks[0], shown());

        // a restart with several drums fills the drum of the first again
        tap(screen.topButtonRect);
        game.onDrawFrame(gl);
        assertEquals(Set.of(1, 2, 3), numbers(0));
        assertEquals(3, screen.balls.size());
    }
}
