/*
 * Runs an animated lottery drum. The activity reads the draw settings from its starting intent.
 * Its nested screen simulates numbered balls in a JBox2D world, draws them with OpenGL ES 1.0
 * calls and records the picks. A draw has one to five stages: each stage fills a pool of balls,
 * tilts the drum by accelerometer until the lower panel button is tapped, then lifts balls out one
 * at a time until the stage's count is reached, with an optional bonus round after stage 1. Picks
 * build up in numberResult1, and the screen messages mHandler so the overlaid text view shows them
 * on the main thread. The full result is stored through dbManager when the last stage ends, the
 * upper panel button restarts from stage 1 at any time, and resume must run before present because
 * it builds the texture and frames that drawing uses.
 */
package oops.lottomachine2;

import gl.Camera2D;
import gl.GLTexture;
import gl.SpriteBatcher;
import gl.TextureRegion;
import gl.VertexArray;

import math.OverlapTester;
import math.Point2D;
import math.Rectangle;

import util.MathUtil;

import org.jbox2d.common.Vec2;

import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.collision.shapes.CircleShape;

import io.AssetFileIO;

import core.FileIO;
import core.Game;
import core.Input;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import oops.framework.impl.AndroidInput;
import oops.framework.impl.GLGame;
import oops.framework.impl.GLGraphics;
import oops.framework.impl.TouchHandler;
import oops.framework.models.Screen;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Holds one run's draw settings plus the shared result string and handler; the non-static inner
 * GameScreen reads and writes these fields directly.
 */
public class GameActivity extends GLGame {

    /**
     * Balls to draw in stages 1 to 5; stage N draws selectN balls into an array of exactly that
     * size.
     */
    public int select1, select2, select3, select4, select5;
    /**
     * Pool size for each stage: stage N spawns fromN balls, labelled 0 to fromN-1 or 1 to fromN
     * depending on the matching isPhaseIncludeZeroN flag.
     */
    public int from1, from2, from3, from4, from5;
    /**
     * Number of bonus balls drawn after stage 1's main picks; 0 turns the bonus round off.
     */
    public int bonusball;
    /**
     * Number of stages in the draw; the screen handles 1 to 5, and the intent default is 1.
     */
    public int drawCase;
    public String title;
    /**
     * When true the stage's balls are labelled from 0, otherwise from 1; the label is also the
     * ball's sprite index into frames.
     */
    public boolean isPhaseIncludeZero1, isPhaseIncludeZero2, isPhaseIncludeZero3, isPhaseIncludeZero4, isPhaseIncludeZero5;
    /**
     * Result text so far, extended stage by stage by the screen and read by mHandler when it
     * handles a message.
     */
    public String numberResult1;
    public DBManager2 dbManager;
    /**
     * Main-thread handler for result updates, using the message codes described in onCreate.
     */
    public Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the extras that CustomAdapter puts on the intent
        Intent intent = getIntent();
        // A missing extra falls back to 0, which gives an empty pool or no picks for that stage.
        select1 = intent.getIntExtra("sel1", 0);
        select2 = intent.getIntExtra("sel2", 0);
        select3 = intent.getIntExtra("sel3", 0);
        select4 = intent.getIntExtra("sel4", 0);
        select5 = intent.getIntExtra("sel5", 0);
        from1 = intent.getIntExtra("fr1", 0);
        from2 = intent.getIntExtra("fr2", 0);
        from3 = intent.getIntExtra("fr3", 0);
        from4 = intent.getIntExtra("fr4", 0);
        from5 = intent.getIntExtra("fr5", 0);
        bonusball = intent.getIntExtra("bon", 0);
        drawCase = intent.getIntExtra("drawcase", 1);
        // getStringExtra gives null when the extra is absent; the title is only passed on to
        // insertResult.
        title = intent.getStringExtra("tit");
        isPhaseIncludeZero1 = intent.getBooleanExtra("phazero1", false);
        isPhaseIncludeZero2 = intent.getBooleanExtra("phazero2", false);
        isPhaseIncludeZero3 = intent.getBooleanExtra("phazero3", false);
        isPhaseIncludeZero4 = intent.getBooleanExtra("phazero4", false);
        isPhaseIncludeZero5 = intent.getBooleanExtra("phazero5", false);
        // The screen calls insertResult on this manager once the last stage finishes.
        dbManager = new DBManager2(this);
        // the result so far, over the top of the drum
        final TextView resultView = new TextView(this);
        resultView.setTextColor(Color.WHITE);
        resultView.setTextSize(24);
        resultView.setGravity(Gravity.CENTER_HORIZONTAL);
        // addContentView adds the label over the content that super.onCreate set, instead of
        // replacing it, so the drum stays visible below the text.
        addContentView(resultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // GameScreen sends 1 when a drum has finished and 0 when the draw restarts
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The text is read when the message is handled, not when it is sent, so the label
                // shows the latest numberResult1; any code other than 1 clears it.
                resultView.setText(msg.what == 1 ? numberResult1 : "");
            }
        };
    }

    @Override
    public final Screen getStartScreen() {
        return new GameScreen(this);
    }

    /**
     * Owns the physics world, the ball bodies and the draw state machine: update advances the
     * simulation and the draw, present renders balls, panel and drum outlines, and resume loads
     * the sprite sheet.
     */
    public final class GameScreen extends Screen {
        public GLTexture texture;
        public TextureRegion[] frames;
        public TextureRegion flashFrameA;
        public TextureRegion flashFrameB;
        public TextureRegion headerFrame;
        public int textureCount;
        /**
         * Set by the upper button; the next update puts the stage-1 pool back in its starting
         * slots and clears the draw.
         */
        public boolean needReset                            = false;
        /**
         * True while balls are being drawn and after the final stage; it hides the blinking prompt
         * and makes the lower button ignore taps.
         */
        public boolean isLocked                             = false;
        /**
         * While true and balls remain to be drawn, gravity follows the accelerometer on each
         * update.
         */
        public boolean tiltEnabled                          = true;
        /**
         * True while balls are being lifted out; only then are the lift zone and the exit zone
         * checked.
         */
        public boolean isSettling                           = false;
        /**
         * Blink counter; blinkOn flips each time it passes 20, so each prompt frame lasts 22
         * presents.
         */
        public int blinkCounter                             = 0;
        public boolean blinkOn                              = false;
        /**
         * Exit-zone detections since the round started; hitCount only counts once this passes
         * spawnDelay.
         */
        public long ticks                                   = 0;
        /**
         * Exit-zone detections since the last drawn ball; a ball is drawn when this exceeds
         * hitThreshold.
         */
        public int hitCount                                 = 0;
        public final GLGraphics graphics;
        public final SpriteBatcher batch;
        /**
         * World units: 3 across, with the height scaled by the view's aspect ratio.
         */
        public final float worldWidth;
        public final float worldHeight;
        public final Camera2D camera;
        /**
         * True when bonusball is non-zero; the bonus round only follows stage 1.
         */
        public final boolean bonusEnabled;
        /**
         * True during stage 1's bonus round, so picks go to bonusPicks instead of mainPicks.
         */
        public boolean bonusPhase;
        /**
         * Current stage, from 1 up to drawCase; it only advances while it is below drawCase.
         */
        public int drawStage;
        /**
         * Balls still to draw in the current stage or bonus round; drawing and tilting stop at 0.
         */
        public int remaining;
        /**
         * Per-stage pick arrays, sized by selectN and filled in draw order; each is sorted before
         * it is shown, except bonusPicks.
         */
        public int[] mainPicks;
        public int[] bonusPicks;
        public int[] secondPicks;
        public int[] thirdPicks;
        public int[] fourthPicks;
        public int[] fifthPicks;
        /**
         * Next free slot in the matching pick array; all six are reset together.
         */
        public int mainCount;
        public int secondCount;
        public int bonusCount;
        public int thirdCount;
        public int fourthCount;
        public int fifthCount;
        /**
         * Every live ball body in creation order; recycleBalls relies on the balls kept from
         * earlier stages staying at the front.
         */
        public final ArrayList<Body> balls;
        /**
         * Zero vector used to stop a ball when it is put back in its slot.
         */
        public final Vec2 noGravity;
        /**
         * Normal downward gravity, restored whenever tilting stops.
         */
        public final Vec2 gravity;
        /**
         * 41 points at 9-degree steps close the 360-degree inner circle, with the last point equal
         * to the first.
         */
        private static final int BOARD_VERTICES              = 41;
        /**
         * 37 points: the inner circle's bottom, the lower left track, the right half of the outer
         * circle and a short wall beside its top.
         */
        private static final int RIM_VERTICES                = 37;

        public World world;
        /**
         * Radius of the outer drum circle.
         */
        public final float boardRadius;
        /**
         * x of the drum's centre, half of worldWidth.
         */
        public final float centerX;
        /**
         * y of the drum's centre; every circle vertex is placed relative to it.
         */
        public final float boardTop;
        public final float ballRadius;
        public final float ballDiameter;
        /**
         * Radius of the inner circle that holds the pool, leaving a gap of 1.2 ball diameters
         * inside the outer circle for drawn balls.
         */
        public final float innerRadius;
        /**
         * Half-width of the lift zone at the inner circle's bottom and of the exit zone at its
         * top.
         */
        public final float detectRadius;
        /**
         * Replaced on each spawnBall call; ballFixtureDef.friction is read again when balls are
         * reset.
         */
        public CircleShape ballShape;
        public BodyDef ballBodyDef;
        public FixtureDef ballFixtureDef;
        public final VertexArray boardMesh;
        public final VertexArray rimMesh;
        /**
         * The panel runs from rim vertex 18 to the right screen edge and is split into an upper
         * and a lower button of equal height.
         */
        public final float panelLeft;
        public final float panelMidY;
        public final float panelWidth;
        public final float panelHalfHeight;
        public final float panelCenterX;
        public final float panelTop;
        public final float frameX;
        public final float frameY;
        /**
         * Tap target that restarts the draw.
         */
        public final Rectangle topButtonRect;
        /**
         * Tap target that starts lifting balls out.
         */
        public final Rectangle bottomButtonRect;
        /**
         * Force applied on each step to every ball in the lift zone, 30 units straight up.
         */
        public final Vec2 upwardForce;
        /**
         * Reused on every update for the tilt gravity, so no vector is allocated per frame.
         */
        public final Vec2 tiltGravity;
        /**
         * Velocity given to a drawn ball at resetPosition: 1 unit per second to the right.
         */
        public final Vec2 launchVelocity;
        /**
         * One ball radius above the inner circle's top, in the gap between the two circles, where
         * a drawn ball is moved.
         */
        public final Vec2 resetPosition;
        /**
         * Reused for converting taps to world coordinates.
         */
        public final Point2D touchPoint;
        /**
         * Reused for slot positions during a stage-1 reset.
         */
        public final Vec2 spawnPosition;


        public GameScreen(Game game) {
            super(game);
            graphics = ((GLGame)game).getGLGraphics();
            // Sprite capacity is the sum of all pool sizes plus 10 spare; the panel adds two
            // sprites per frame. Example: pools of 45 and 10 give 65.
            int spriteCount = from1 + from2 + from3 + from4 + from5 + 10;
            batch = new SpriteBatcher(graphics, spriteCount);
            // Example: a 1080 by 1920 view gives a ratio of 1.778 and a world 3 by 5.333 units.
            float worldRatio = (float)graphics.view.getHeight() / graphics.view.getWidth();
            worldWidth = 3;
            worldHeight = 3 * worldRatio;
            // The camera frustum is worldHeight tall; resume sets the matching projection.
            camera = new Camera2D(graphics, worldHeight);
            bonusEnabled = bonusball != 0;
            bonusPhase = false;
            drawStage = 1;
            remaining = select1;
            // Only the arrays for stages 1 to drawCase are created; drawStage never goes past
            // drawCase, so later arrays are never touched.
            if (drawCase == 1) {
                mainPicks = new int[select1];
                if (bonusEnabled) bonusPicks = new int[bonusball];
            } else if (drawCase == 2) {
                mainPicks = new int[select1];
                if (bonusEnabled) bonusPicks = new int[bonusball];
                secondPicks = new int[select2];
            } else if (drawCase == 3) {
                mainPicks = new int[select1];
                if (bonusEnabled) bonusPicks = new int[bonusball];
                secondPicks = new int[select2];
                thirdPicks = new int[select3];
            } else if (drawCase == 4) {
                mainPicks = new int[select1];
                if (bonusEnabled) bonusPicks = new int[bonusball];
                secondPicks = new int[select2];
                thirdPicks = new int[select3];
                fourthPicks = new int[select4];
            } else if (drawCase == 5) {
                mainPicks = new int[select1];
                if (bonusEnabled) bonusPicks = new int[bonusball];
                secondPicks = new int[select2];
                thirdPicks = new int[select3];
                fourthPicks = new int[select4];
                fifthPicks = new int[select5];
            }
            mainCount = secondCount = thirdCount = fourthCount = fifthCount = bonusCount = 0;
            balls = new ArrayList<>();
            noGravity = new Vec2(0, 0);
            gravity = new Vec2(0, -9.8f);
            world = new World(gravity);
            // Forces are cleared after each step, so the lift force only acts on the step it is
            // applied for.
            world.setAutoClearForces(true);
            // With sleep off no ball can come to rest and miss a later gravity change from
            // tilting.
            world.setAllowSleep(false);
            // Tall screens, width over height at most 0.6, get a drum spanning the full 3-unit
            // width; wider screens get 85 percent of it.
            if ((float)graphics.view.getWidth() / graphics.view.getHeight() <= 0.6f) {
                boardRadius = 1.5f;
            } else {
                boardRadius = 1.2750001f;
            }
            centerX = 1.5f;
            // Places the drum so its top is at seven-eighths of the world height; with height
            // 5.333 and radius 1.5 the centre is at y = 3.167.
            boardTop = worldHeight * 0.875f - boardRadius;
            // Each ball's area is 1/320 of the outer disc, so ballRadius = boardRadius /
            // sqrt(320); with radius 1.5 this gives 0.0839, a diameter of 0.168, innerRadius 1.299
            // and detectRadius 0.294.
            float ballArea = (boardRadius * boardRadius * (float)Math.PI) / 320f;
            ballRadius = (float)Math.sqrt(ballArea / Math.PI);
            ballDiameter = ballRadius * 2;
            innerRadius = boardRadius - (ballDiameter * 1.2f);
            detectRadius = ballRadius * 3.5f;
            ballShape = new CircleShape();
            ballBodyDef = new BodyDef();
            ballFixtureDef = new FixtureDef();
            BodyDef global = new BodyDef();
            global.type = BodyType.STATIC;
            Vec2[] boardVerts = new Vec2[BOARD_VERTICES];

            // Vertex 0 is the inner circle's bottom; the four loops then walk anticlockwise in
            // 9-degree steps through the lower right, upper right, upper left and lower left
            // quarters, with vertices 10, 20 and 30 at the right, top and left.
            boardVerts[0] = new Vec2(centerX, boardTop - innerRadius);
            // Angles 81 down to 9 degrees below the centre line, so the points climb from the
            // bottom towards the right-hand point.
            for (int idx = 1; idx <= 9; idx++) {
                double angle = (10 - idx) * 9;
                float x = centerX + (float)Math.cos(Math.toRadians(angle)) * innerRadius;
                float y = boardTop - ((float)Math.sin(Math.toRadians(angle)) * innerRadius);
                boardVerts[idx] = new Vec2(x, y);
            }
            boardVerts[10] = new Vec2(centerX + innerRadius, boardTop);
            for (int idx = 1; idx <= 9; idx++) {
                double angle = 9 * idx;
                float x = centerX + (float)Math.cos(Math.toRadians(angle)) * innerRadius;
                float y = boardTop + (float)Math.sin(Math.toRadians(angle)) * innerRadius;
                boardVerts[idx + 10] = new Vec2(x, y);
            }
            boardVerts[20] = new Vec2(centerX, boardTop + innerRadius);
            for (int idx = 1; idx <= 9; idx++) {
                double angle = (10 - idx) * 9;
                float x = centerX - (float)Math.cos(Math.toRadians(angle)) * innerRadius;
                float y = boardTop + (float)Math.sin(Math.toRadians(angle)) * innerRadius;
                boardVerts[idx + 20] = new Vec2(x, y);
            }
            boardVerts[30] = new Vec2(centerX - innerRadius, boardTop);
            for (int idx = 1; idx <= 9; idx++) {
                double angle = 9 * idx;
                float x = centerX - (float)Math.cos(Math.toRadians(angle)) * innerRadius;
                float y = boardTop - (float)Math.sin(Math.toRadians(angle)) * innerRadius;
                boardVerts[idx + 30] = new Vec2(x, y);
            }
            // Repeats vertex 0, so the chain ends where it starts and the line strip closes.
            boardVerts[40] = new Vec2(centerX, boardTop - innerRadius);

            ChainShape boundaryShape = new ChainShape();
            // A chain collides from either side, so the inner circle acts as a thin wall that the
            // balls cannot pass.
            boundaryShape.createChain(boardVerts, BOARD_VERTICES);
            Body boundaryBody = world.createBody(global);
            // Density has no effect on a static body, which has no mass.
            boundaryBody.createFixture(boundaryShape, 10000.0f);

            // Outline mesh with the same 41 points, drawn as a line strip in present.
            boardMesh = new VertexArray(graphics, BOARD_VERTICES, 0, false);
            float[] boardCoords = new float[2 * BOARD_VERTICES];
            int boardIdx = 0;
            // Coordinates are copied as x, y pairs in vertex order; boardIdx ends at 82.
            boardCoords[boardIdx++] = boardVerts[0].x;
            boardCoords[boardIdx++] = boardVerts[0].y;
            boardCoords[boardIdx++] = boardVerts[1].x;
            boardCoords[boardIdx++] = boardVerts[1].y;
            boardCoords[boardIdx++] = boardVerts[2].x;
            boardCoords[boardIdx++] = boardVerts[2].y;
            boardCoords[boardIdx++] = boardVerts[3].x;
            boardCoords[boardIdx++] = boardVerts[3].y;
            boardCoords[boardIdx++] = boardVerts[4].x;
            boardCoords[boardIdx++] = boardVerts[4].y;
            boardCoords[boardIdx++] = boardVerts[5].x;
            boardCoords[boardIdx++] = boardVerts[5].y;
            boardCoords[boardIdx++] = boardVerts[6].x;
            boardCoords[boardIdx++] = boardVerts[6].y;
            boardCoords[boardIdx++] = boardVerts[7].x;
            boardCoords[boardIdx++] = boardVerts[7].y;
            boardCoords[boardIdx++] = boardVerts[8].x;
            boardCoords[boardIdx++] = boardVerts[8].y;
            boardCoords[boardIdx++] = boardVerts[9].x;
            boardCoords[boardIdx++] = boardVerts[9].y;
            boardCoords[boardIdx++] = boardVerts[10].x;
            boardCoords[boardIdx++] = boardVerts[10].y;
            boardCoords[boardIdx++] = boardVerts[11].x;
            boardCoords[boardIdx++] = boardVerts[11].y;
            boardCoords[boardIdx++] = boardVerts[12].x;
            boardCoords[boardIdx++] = boardVerts[12].y;
            boardCoords[boardIdx++] = boardVerts[13].x;
            boardCoords[boardIdx++] = boardVerts[13].y;
            boardCoords[boardIdx++] = boardVerts[14].x;
            boardCoords[boardIdx++] = boardVerts[14].y;
            boardCoords[boardIdx++] = boardVerts[15].x;
            boardCoords[boardIdx++] = boardVerts[15].y;
            boardCoords[boardIdx++] = boardVerts[16].x;
            boardCoords[boardIdx++] = boardVerts[16].y;
            boardCoords[boardIdx++] = boardVerts[17].x;
            boardCoords[boardIdx++] = boardVerts[17].y;
            boardCoords[boardIdx++] = boardVerts[18].x;
            boardCoords[boardIdx++] = boardVerts[18].y;
            boardCoords[boardIdx++] = boardVerts[19].x;
            boardCoords[boardIdx++] = boardVerts[19].y;
            boardCoords[boardIdx++] = boardVerts[20].x;
            boardCoords[boardIdx++] = boardVerts[20].y;
            boardCoords[boardIdx++] = boardVerts[21].x;
            boardCoords[boardIdx++] = boardVerts[21].y;
            boardCoords[boardIdx++] = boardVerts[22].x;
            boardCoords[boardIdx++] = boardVerts[22].y;
            boardCoords[boardIdx++] = boardVerts[23].x;
            boardCoords[boardIdx++] = boardVerts[23].y;
            boardCoords[boardIdx++] = boardVerts[24].x;
            boardCoords[boardIdx++] = boardVerts[24].y;
            boardCoords[boardIdx++] = boardVerts[25].x;
            boardCoords[boardIdx++] = boardVerts[25].y;
            boardCoords[boardIdx++] = boardVerts[26].x;
            boardCoords[boardIdx++] = boardVerts[26].y;
            boardCoords[boardIdx++] = boardVerts[27].x;
            boardCoords[boardIdx++] = boardVerts[27].y;
            boardCoords[boardIdx++] = boardVerts[28].x;
            boardCoords[boardIdx++] = boardVerts[28].y;
            boardCoords[boardIdx++] = boardVerts[29].x;
            boardCoords[boardIdx++] = boardVerts[29].y;
            boardCoords[boardIdx++] = boardVerts[30].x;
            boardCoords[boardIdx++] = boardVerts[30].y;
            boardCoords[boardIdx++] = boardVerts[31].x;
            boardCoords[boardIdx++] = boardVerts[31].y;
            boardCoords[boardIdx++] = boardVerts[32].x;
            boardCoords[boardIdx++] = boardVerts[32].y;
            boardCoords[boardIdx++] = boardVerts[33].x;
            boardCoords[boardIdx++] = boardVerts[33].y;
            boardCoords[boardIdx++] = boardVerts[34].x;
            boardCoords[boardIdx++] = boardVerts[34].y;
            boardCoords[boardIdx++] = boardVerts[35].x;
            boardCoords[boardIdx++] = boardVerts[35].y;
            boardCoords[boardIdx++] = boardVerts[36].x;
            boardCoords[boardIdx++] = boardVerts[36].y;
            boardCoords[boardIdx++] = boardVerts[37].x;
            boardCoords[boardIdx++] = boardVerts[37].y;
            boardCoords[boardIdx++] = boardVerts[38].x;
            boardCoords[boardIdx++] = boardVerts[38].y;
            boardCoords[boardIdx++] = boardVerts[39].x;
            boardCoords[boardIdx++] = boardVerts[39].y;
            boardCoords[boardIdx++] = boardVerts[40].x;
            boardCoords[boardIdx++] = boardVerts[40].y;
            boardMesh.setVertices(boardCoords, boardIdx);

            BodyDef rimDef = new BodyDef();
            rimDef.type = BodyType.STATIC;
            Vec2[] rimVerts = new Vec2[RIM_VERTICES];

            // Vertex 0 matches the inner circle's bottom. Vertex 1 lies 1.2 diameters from the
            // left edge and 0.05 lower, which is also the top of the small circle traced next,
            // because boardRadius minus innerRadius is exactly 1.2 diameters.
            rimVerts[0] = new Vec2(centerX, boardTop - innerRadius);
            rimVerts[1] = new Vec2(ballDiameter * 1.2f, boardTop - innerRadius - 0.05f);
            // Vertices 2 to 10 trace the left half of a circle of radius 1.2 diameters, centred
            // 1.2 diameters from the left edge and 0.05 below the outer circle's bottom, in
            // 18-degree steps, touching x = 0 at vertex 6.
            float rimX2 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(72)) * (ballDiameter * 1.2f));
            float rimY2 = (boardTop - boardRadius - 0.05f) + ((float)Math.sin(Math.toRadians(72)) * (ballDiameter * 1.2f));
            rimVerts[2] = new Vec2(rimX2, rimY2);
            float rimX3 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(54)) * (ballDiameter * 1.2f));
            float rimY3 = (boardTop - boardRadius - 0.05f) + ((float)Math.sin(Math.toRadians(54)) * (ballDiameter * 1.2f));
            rimVerts[3] = new Vec2(rimX3, rimY3);
            float rimX4 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(36)) * (ballDiameter * 1.2f));
            float rimY4 = (boardTop - boardRadius - 0.05f) + ((float)Math.sin(Math.toRadians(36)) * (ballDiameter * 1.2f));
            rimVerts[4] = new Vec2(rimX4, rimY4);
            float rimX5 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(18)) * (ballDiameter * 1.2f));
            float rimY5 = (boardTop - boardRadius - 0.05f) + ((float)Math.sin(Math.toRadians(18)) * (ballDiameter * 1.2f));
            rimVerts[5] = new Vec2(rimX5, rimY5);
            rimVerts[6] = new Vec2(0, boardTop - boardRadius - 0.05f);
            float rimX7 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(18)) * (ballDiameter * 1.2f));
            float rimY7 = (boardTop - boardRadius - 0.05f) - ((float)Math.sin(Math.toRadians(18)) * (ballDiameter * 1.2f));
            rimVerts[7] = new Vec2(rimX7, rimY7);
            float rimX8 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(36)) * (ballDiameter * 1.2f));
            float rimY8 = (boardTop - boardRadius - 0.05f) - ((float)Math.sin(Math.toRadians(36)) * (ballDiameter * 1.2f));
            rimVerts[8] = new Vec2(rimX8, rimY8);
            float rimX9 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(54)) * (ballDiameter * 1.2f));
            float rimY9 = (boardTop - boardRadius - 0.05f) - ((float)Math.sin(Math.toRadians(54)) * (ballDiameter * 1.2f));
            rimVerts[9] = new Vec2(rimX9, rimY9);
            float rimX10 = (ballDiameter * 1.2f) - ((float)Math.cos(Math.toRadians(72)) * (ballDiameter * 1.2f));
            float rimY10 = (boardTop - boardRadius - 0.05f) - ((float)Math.sin(Math.toRadians(72)) * (ballDiameter * 1.2f));
            rimVerts[10] = new Vec2(rimX10, rimY10);
            // Vertices 11 and 12 form a vertical wall at the right screen edge, 1.2 ball diameters
            // tall.
            float rimY11 = worldHeight * 0.125f;
            rimVerts[11] = new Vec2(worldWidth, rimY11);
            rimVerts[12] = new Vec2(worldWidth, rimY11 + (ballDiameter * 1.2f));
            // Vertex 13 returns to just right of the small circle's centre; vertex 14 is the outer
            // circle's bottom, 0.05 above that centre's height.
            rimVerts[13] = new Vec2(ballDiameter * 1.3f, boardTop - boardRadius - 0.05f);
            rimVerts[14] = new Vec2(centerX, boardTop - boardRadius);
            // Vertices 14 to 34 walk the outer circle anticlockwise in 9-degree steps, from its
            // bottom through the right side to its top, leaving the left half of the outer circle
            // open.
            for (int idx = 1; idx <= 9; idx++) {
                double angle = (10 - idx) * 9;
                float x = centerX + (float)Math.cos(Math.toRadians(angle)) * boardRadius;
                float y = boardTop - ((float)Math.sin(Math.toRadians(angle)) * boardRadius);
                rimVerts[idx + 14] = new Vec2(x, y);
            }
            rimVerts[24] = new Vec2(centerX + boardRadius, boardTop);
            for (int idx = 1; idx <= 9; idx++) {
                double angle = 9 * idx;
                float x = centerX + (float)Math.cos(Math.toRadians(angle)) * boardRadius;
                float y = boardTop + (float)Math.sin(Math.toRadians(angle)) * boardRadius;
                rimVerts[idx + 24] = new Vec2(x, y);
            }
            rimVerts[34] = new Vec2(centerX, boardTop + boardRadius);
            // Vertices 35 and 36 drop a wall one diameter left of the top, from the outer circle
            // down to the inner circle's top, closing that side of the gap, so a ball at
            // resetPosition can only move off to the right.
            rimVerts[35] = new Vec2(centerX - ballDiameter, boardTop + boardRadius);
            rimVerts[36] = new Vec2(centerX - ballDiameter, boardTop + innerRadius);

            ChainShape rimShape = new ChainShape();
            rimShape.createChain(rimVerts, RIM_VERTICES);
            Body rimBody = world.createBody(rimDef);
            rimBody.createFixture(rimShape, 10000.0f);

            // The rim mesh is drawn as an open line strip, so vertex 36 is not joined back to
            // vertex 0.
            rimMesh = new VertexArray(graphics, RIM_VERTICES, 0, false);
            float[] rimCoords = new float[2 * RIM_VERTICES];
            int rimIdx = 0;
            // Same x, y copy as for the board; rimIdx ends at 74.
            rimCoords[rimIdx++] = rimVerts[0].x;
            rimCoords[rimIdx++] = rimVerts[0].y;
            rimCoords[rimIdx++] = rimVerts[1].x;
            rimCoords[rimIdx++] = rimVerts[1].y;
            rimCoords[rimIdx++] = rimVerts[2].x;
            rimCoords[rimIdx++] = rimVerts[2].y;
            rimCoords[rimIdx++] = rimVerts[3].x;
            rimCoords[rimIdx++] = rimVerts[3].y;
            rimCoords[rimIdx++] = rimVerts[4].x;
            rimCoords[rimIdx++] = rimVerts[4].y;
            rimCoords[rimIdx++] = rimVerts[5].x;
            rimCoords[rimIdx++] = rimVerts[5].y;
            rimCoords[rimIdx++] = rimVerts[6].x;
            rimCoords[rimIdx++] = rimVerts[6].y;
            rimCoords[rimIdx++] = rimVerts[7].x;
            rimCoords[rimIdx++] = rimVerts[7].y;
            rimCoords[rimIdx++] = rimVerts[8].x;
            rimCoords[rimIdx++] = rimVerts[8].y;
            rimCoords[rimIdx++] = rimVerts[9].x;
            rimCoords[rimIdx++] = rimVerts[9].y;
            rimCoords[rimIdx++] = rimVerts[10].x;
            rimCoords[rimIdx++] = rimVerts[10].y;
            rimCoords[rimIdx++] = rimVerts[11].x;
            rimCoords[rimIdx++] = rimVerts[11].y;
            rimCoords[rimIdx++] = rimVerts[12].x;
            rimCoords[rimIdx++] = rimVerts[12].y;
            rimCoords[rimIdx++] = rimVerts[13].x;
            rimCoords[rimIdx++] = rimVerts[13].y;
            rimCoords[rimIdx++] = rimVerts[14].x;
            rimCoords[rimIdx++] = rimVerts[14].y;
            rimCoords[rimIdx++] = rimVerts[15].x;
            rimCoords[rimIdx++] = rimVerts[15].y;
            rimCoords[rimIdx++] = rimVerts[16].x;
            rimCoords[rimIdx++] = rimVerts[16].y;
            rimCoords[rimIdx++] = rimVerts[17].x;
            rimCoords[rimIdx++] = rimVerts[17].y;
            rimCoords[rimIdx++] = rimVerts[18].x;
            rimCoords[rimIdx++] = rimVerts[18].y;
            rimCoords[rimIdx++] = rimVerts[19].x;
            rimCoords[rimIdx++] = rimVerts[19].y;
            rimCoords[rimIdx++] = rimVerts[20].x;
            rimCoords[rimIdx++] = rimVerts[20].y;
            rimCoords[rimIdx++] = rimVerts[21].x;
            rimCoords[rimIdx++] = rimVerts[21].y;
            rimCoords[rimIdx++] = rimVerts[22].x;
            rimCoords[rimIdx++] = rimVerts[22].y;
            rimCoords[rimIdx++] = rimVerts[23].x;
            rimCoords[rimIdx++] = rimVerts[23].y;
            rimCoords[rimIdx++] = rimVerts[24].x;
            rimCoords[rimIdx++] = rimVerts[24].y;
            rimCoords[rimIdx++] = rimVerts[25].x;
            rimCoords[rimIdx++] = rimVerts[25].y;
            rimCoords[rimIdx++] = rimVerts[26].x;
            rimCoords[rimIdx++] = rimVerts[26].y;
            rimCoords[rimIdx++] = rimVerts[27].x;
            rimCoords[rimIdx++] = rimVerts[27].y;
            rimCoords[rimIdx++] = rimVerts[28].x;
            rimCoords[rimIdx++] = rimVerts[28].y;
            rimCoords[rimIdx++] = rimVerts[29].x;
            rimCoords[rimIdx++] = rimVerts[29].y;
            rimCoords[rimIdx++] = rimVerts[30].x;
            rimCoords[rimIdx++] = rimVerts[30].y;
            rimCoords[rimIdx++] = rimVerts[31].x;
            rimCoords[rimIdx++] = rimVerts[31].y;
            rimCoords[rimIdx++] = rimVerts[32].x;
            rimCoords[rimIdx++] = rimVerts[32].y;
            rimCoords[rimIdx++] = rimVerts[33].x;
            rimCoords[rimIdx++] = rimVerts[33].y;
            rimCoords[rimIdx++] = rimVerts[34].x;
            rimCoords[rimIdx++] = rimVerts[34].y;
            rimCoords[rimIdx++] = rimVerts[35].x;
            rimCoords[rimIdx++] = rimVerts[35].y;
            rimCoords[rimIdx++] = rimVerts[36].x;
            rimCoords[rimIdx++] = rimVerts[36].y;
            rimMesh.setVertices(rimCoords, rimIdx);

            // lower panel edge on the rim line through vertices 12 and 13
            float panelEdgeY = MathUtil.yOnLine(rimVerts[18].x, rimVerts[12].x, (rimVerts[13].y - rimVerts[12].y) / (rimVerts[13].x - rimVerts[12].x), rimVerts[12].y);
            // Vertex 18 is the outer-circle point 54 degrees below the centre line on the right;
            // with radius 1.5 its x is about 2.38, leaving a panel about 0.62 wide.
            panelLeft = rimVerts[18].x;
            panelMidY = panelEdgeY;
            panelWidth = worldWidth - panelLeft;
            // The band between panelEdgeY and vertex 18 is split in two, so panelHalfHeight is
            // half that band's height.
            panelHalfHeight = (rimVerts[18].y - panelEdgeY) * 0.5f;
            panelCenterX = panelLeft + panelWidth * 0.5f;
            // panelTop and frameY are the vertical centres of the upper and lower halves, where
            // the header and the blinking prompt are drawn.
            panelTop = rimVerts[18].y - (panelHalfHeight * 0.5f);
            frameX = panelCenterX;
            frameY = panelEdgeY + (panelHalfHeight * 0.5f);
            // The upper rectangle starts half a panel height below vertex 18 and the lower one
            // starts at panelEdgeY, each half a panel tall.
            topButtonRect = new Rectangle(panelLeft, rimVerts[18].y - panelHalfHeight, panelWidth, panelHalfHeight);
            bottomButtonRect = new Rectangle(panelLeft, panelEdgeY, panelWidth, panelHalfHeight);
            // Stage 1's pool is created here; later pools come from recycleBalls, and a restart
            // with several stages respawns stage 1 in update.
            spawnBalls(from1, isPhaseIncludeZero1);
            upwardForce = new Vec2(0, 30);
            tiltGravity = new Vec2();
            launchVelocity = new Vec2(1.0f, 0);
            resetPosition = new Vec2(centerX, boardTop + innerRadius + ballRadius);
            touchPoint = new Point2D();
            spawnPosition = new Vec2();
            // Picks the random timing for stage 1 from from1.
            configureStage(1);
        }

        /**
         * Uniform integer in min..max inclusive: for (50, 100), Math.random() times 51 truncates
         * to 0..50, and adding 50 gives 50..100.
         */
        public static int randomInt(int min, int max) {
            return (int) (Math.random() * (max - min + 1)) + min;
        }
        
        /**
         * Most recent body made by spawnBall; the same body is also in balls.
         */
        public Body lastBall;
        /**
         * Adds one dynamic circle body at (x, y) whose user data is the ball's label, boxed as an
         * Integer; present reads it back as the sprite index and update as the drawn number.
         */
        public final void spawnBall(float x, float y, int sprite) {
            // A fresh shape and definitions for each ball, so no two bodies share a definition
            // object.
            ballShape = new CircleShape();
            ballShape.m_radius = ballRadius;
            ballBodyDef = new BodyDef();
            ballBodyDef.type = BodyType.DYNAMIC;
            ballBodyDef.position.x = x;
            ballBodyDef.position.y = y;
            ballBodyDef.userData = sprite;
            ballFixtureDef = new FixtureDef();
            ballFixtureDef.shape = ballShape;
            ballFixtureDef.density = 2.0f;
            ballFixtureDef.friction = 0.05f;
            ballFixtureDef.restitution = 0.1f;
            lastBall = world.createBody(ballBodyDef);
            lastBall.createFixture(ballFixtureDef);
            // Appending keeps creation order, which recycleBalls depends on.
            balls.add(lastBall);
        }

        /**
         * Lays balls out in rows of 10, starting one diameter right of the inner circle's
         * 135-degree point and stacking downward one diameter per row. Without zero, labels run 1
         * to ballCount and label k takes slot k, so each label lands where it would in the zero
         * layout; label 10 goes to the first column of the second row.
         */
        public final void spawnBalls(int ballCount, boolean isPhaseIncludeZero) {
            for (int i = 0; i < ballCount; i++) {
                if (isPhaseIncludeZero) {
                    // With radius 1.5 the 135-degree point is at x of about 0.58, so the first
                    // column sits at about 0.75.
                    float baseX = centerX - ((float)Math.cos(Math.toRadians(45))) * innerRadius + ballRadius * 2 * (i % 10 + 1);
                    float baseY = boardTop + ((float)Math.sin(Math.toRadians(45)) * innerRadius) - ballRadius * 2 * (i / 10 + 1);
                    spawnBall(baseX, baseY, i);
                } else {
                    float baseX = centerX - ((float)Math.cos(Math.toRadians(45))) * innerRadius + ballRadius * 2 * ((i + 1) % 10 + 1);
                    float baseY = boardTop + ((float)Math.sin(Math.toRadians(45)) * innerRadius) - ballRadius * 2 * ((i + 1) / 10 + 1);
                    spawnBall(baseX, baseY, i + 1);
                }
            }
        }

        /**
         * Runs after drawStage has moved to the new stage: it destroys the balls of the stage just
         * finished that were not drawn, keeps every drawn ball, spawns the new pool and unlocks
         * the lower button. drainedCount is how many balls at the front of the list were kept from
         * stages before the one just finished; those are not examined.
         */
        public final void recycleBalls(int drainedCount) {
            Iterator<Body> iterator;
            // Entering stage 2 the whole list is stage 1's pool, so a ball survives only if its
            // label is in mainPicks or, with the bonus on, in bonusPicks.
            if (drawStage == 2) {
                iterator = balls.iterator();
                while (iterator.hasNext()) {
                    Body ball = iterator.next();
                    boolean excluded = true;
                    for (int idx = 0; idx < mainPicks.length; idx++) {
                        if (((Integer) ball.getUserData()) == mainPicks[idx]) {
                            excluded = false;
                            break;
                        }
                    }
                    if (bonusEnabled) {
                        for (int idx = 0; idx < bonusPicks.length; idx++) {
                            if (((Integer) ball.getUserData()) == bonusPicks[idx]) {
                                excluded = false;
                                break;
                            }
                        }
                    }
                    // Removal goes through the iterator, so the list is not changed behind the
                    // loop.
                    if (excluded) {
                        world.destroyBody(ball);
                        iterator.remove();
                    }
                }
                // New balls are appended after the survivors, keeping drawn balls at the front.
                spawnBalls(from2, isPhaseIncludeZero2);
            } else if (drawStage == 3) {
                // Entering stage 3 the first drainedCount balls are stage 1's picks; each later
                // ball survives only if its label is in secondPicks. Example: with 6 main picks
                // and 1 bonus, drainedCount is 7, so balls 1 to 7 are kept and ball 8 onward is
                // checked.
                iterator = balls.iterator();
                int ballIdx = 0;
                while (iterator.hasNext()) {
                    Body ball = iterator.next();
                    ballIdx++;
                    boolean excluded = true;
                    // Only balls past the kept prefix are tested, so an earlier pick whose label
                    // also appears in secondPicks is not affected.
                    if (ballIdx > drainedCount) {
                        for (int idx = 0; idx < secondPicks.length; idx++) {
                            if (((Integer) ball.getUserData()) == secondPicks[idx]) {
                                excluded = false;
                                break;
                            }
                        }
                    } else {
                        excluded = false;
                    }
                    if (excluded) {
                        world.destroyBody(ball);
                        iterator.remove();
                    }
                }
                spawnBalls(from3, isPhaseIncludeZero3);
            } else if (drawStage == 4) {
                // Same rule for stage 4 against thirdPicks, with drainedCount also covering stage
                // 2's picks.
                iterator = balls.iterator();
                int ballIdx = 0;
                while (iterator.hasNext()) {
                    Body ball = iterator.next();
                    ballIdx++;
                    boolean excluded = true;
                    if (ballIdx > drainedCount) {
                        for (int idx = 0; idx < thirdPicks.length; idx++) {
                            if (((Integer) ball.getUserData()) == thirdPicks[idx]) {
                                excluded = false;
                                break;
                            }
                        }
                    } else {
                        excluded = false;
                    }
                    if (excluded) {
                        world.destroyBody(ball);
                        iterator.remove();
                    }
                }
                spawnBalls(from4, isPhaseIncludeZero4);
            } else if (drawStage == 5) {
                // Same rule for stage 5 against fourthPicks.
                iterator = balls.iterator();
                int ballIdx = 0;
                while (iterator.hasNext()) {
                    Body ball = iterator.next();
                    ballIdx++;
                    boolean excluded = true;
                    if (ballIdx > drainedCount) {
                        for (int idx = 0; idx < fourthPicks.length; idx++) {
                            if (((Integer) ball.getUserData()) == fourthPicks[idx]) {
                                excluded = false;
                                break;
                            }
                        }
                    } else {
                        excluded = false;
                    }
                    if (excluded) {
                        world.destroyBody(ball);
                        iterator.remove();
                    }
                }
                spawnBalls(from5, isPhaseIncludeZero5);
            }
            // Unlocking shows the blinking prompt again and lets the lower button start the new
            // stage.
            isLocked = false;
        }
        /**
         * Exit-zone detections to wait before hitCount starts counting.
         */
        public int spawnDelay;
        /**
         * Further detections needed for each drawn ball.
         */
        public int hitThreshold;
        /**
         * Picks random timing for a stage from the size of its pool, so bigger pools stir longer
         * before and between draws. A stage outside 1 to 5 leaves the count at 0 and falls into
         * the smallest bracket.
         */
        public final void configureStage(int stage) {
            int ballCount = 0;
            if (stage == 1) {
                ballCount = from1;
            } else if (stage == 2) {
                ballCount = from2;
            } else if (stage == 3) {
                ballCount = from3;
            } else if (stage == 4) {
                ballCount = from4;
            } else if (stage == 5) {
                ballCount = from5;
            }

            // Brackets: up to 5, up to 10, up to 20, under 40, under 50, then 50 and over.
            // Example: a pool of 45 gets a delay of 600 to 1200 and a threshold of 300 to 800; a
            // pool of exactly 40 falls in that same bracket.
            if (ballCount <= 5) {
                spawnDelay = randomInt(50, 100);
                hitThreshold = randomInt(25, 50);
            } else if (ballCount <= 10) {
                spawnDelay = randomInt(100, 200);
                hitThreshold = randomInt(50, 100);
            } else if (ballCount <= 20) {
                spawnDelay = randomInt(200, 400);
                hitThreshold = randomInt(100, 200);
            } else if (ballCount < 40) {
                spawnDelay = randomInt(300, 600);
                hitThreshold = randomInt(200, 400);
            } else if (ballCount < 50) {
                spawnDelay = randomInt(600, 1200);
                hitThreshold = randomInt(300, 800);
            } else {
                spawnDelay = randomInt(1500, 2000);
                hitThreshold = randomInt(400, 1000);
            }
        }

        @Override
        public final void present(float deltaTime) {
            GL10 gl = graphics.gl;
            // Only the colour buffer is cleared; nothing here uses depth.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            // start a new sprite batch on the sheet texture
            texture.glGraphics.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
            // Resetting the counters empties the batch; the loop below writes into its vertex
            // buffer directly.
            batch.numSprites = 0;
            batch.bufferIndex = 0;
            for (Body b : balls) {
                float x = b.getPosition().x;
                float y = b.getPosition().y;
                // The label doubles as the frame index, so frames needs an entry for the largest
                // label.
                int sprite = (int) b.getUserData();
                // Radians to degrees and back again, so radians ends up equal to the body angle.
                float degrees = b.getAngle() * 57.29578f;
                TextureRegion keyFrame = frames[sprite];
                // Half the diameter, so the quad matches the physics circle.
                float halfBall = ballDiameter / 2.0f;
                float radians = degrees * 0.017453294f;
                float cos = (float) Math.cos(radians);
                float sin = (float) Math.sin(radians);
                // ex, ey and fx, fy are the rotated half-axis; the four corners are the square's
                // corners (-h,-h), (h,-h), (h,h) and (-h,h) rotated by the body angle, then moved
                // to the ball's position.
                float ex = -halfBall * cos;
                float ey = -halfBall * sin;
                float fx = halfBall * cos;
                float fy = halfBall * sin;
                float lx = fx - ey;
                float ly = fy + ex;
                float rx = fx - fy;
                float ry = fy + fx;
                float llx = ex - fy;
                float lly = ey + fx;
                int batchIdx = batch.bufferIndex;
                // Each corner is x, y, u, v, 16 floats per sprite, in the order bottom-left,
                // bottom-right, top-right, top-left; bottom corners take v2 and top corners take
                // v1.
                batch.verticesBuffer[batchIdx++] = ex - ey + x;
                batch.verticesBuffer[batchIdx++] = ey + ex + y;
                batch.verticesBuffer[batchIdx++] = keyFrame.u1;
                batch.verticesBuffer[batchIdx++] = keyFrame.v2;
                batch.verticesBuffer[batchIdx++] = lx + x;
                batch.verticesBuffer[batchIdx++] = ly + y;
                batch.verticesBuffer[batchIdx++] = keyFrame.u2;
                batch.verticesBuffer[batchIdx++] = keyFrame.v2;
                batch.verticesBuffer[batchIdx++] = rx + x;
                batch.verticesBuffer[batchIdx++] = ry + y;
                batch.verticesBuffer[batchIdx++] = keyFrame.u2;
                batch.verticesBuffer[batchIdx++] = keyFrame.v1;
                batch.verticesBuffer[batchIdx++] = llx + x;
                batch.verticesBuffer[batchIdx++] = lly + y;
                batch.verticesBuffer[batchIdx++] = keyFrame.u1;
                batch.verticesBuffer[batchIdx++] = keyFrame.v1;
                batch.bufferIndex = batchIdx;
                batch.numSprites++;
            }
            // The header always fills the upper half of the panel, over the restart button.
            batch.drawSprite(panelCenterX, panelTop, panelWidth, panelHalfHeight, headerFrame);
            // While locked the prompt is not drawn, matching the lower button ignoring taps.
            if (!isLocked) {
                if (blinkCounter++ > 20) {
                    blinkCounter = 0;
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }
                if (blinkOn) {
                    batch.drawSprite(frameX, frameY, panelWidth, panelHalfHeight, flashFrameA);
                } else {
                    batch.drawSprite(frameX, frameY, panelWidth, panelHalfHeight, flashFrameB);
                }
            }
            // flush the sprite batch
            batch.vertices.setVertices(batch.verticesBuffer, batch.bufferIndex);
            batch.vertices.bind();
            // Six indices per sprite, two triangles per quad.
            batch.vertices.draw(GL10.GL_TRIANGLES, batch.numSprites * 6);
            batch.vertices.unbind();
            // Texturing is off for the outlines, so they come out in plain white.
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            gl.glColor4f(1, 1, 1, 1);
            boardMesh.bind();
            // 41 points with the last equal to the first give a closed circle; the rim's strip
            // stays open.
            boardMesh.draw(GL10.GL_LINE_STRIP, BOARD_VERTICES);
            boardMesh.unbind();
            rimMesh.bind();
            rimMesh.draw(GL10.GL_LINE_STRIP, RIM_VERTICES);
            rimMesh.unbind();
        }
        
        @Override
        public final void update(float deltaTime) {
            if (world != null) {
                // A fixed step of 1/60 s with 8 velocity and 3 position iterations, whatever
                // deltaTime is, so the simulation speed follows the frame rate.
                world.step(1f / 60f, 8, 3);
            } else {
                world = new World(gravity);
            }
            if (game == null || game.getInput() == null) {
                return;
            }

            // recycle the previous touch events and take the pending ones
            TouchHandler touchHandler = ((AndroidInput) game.getInput()).touchHandler;
            ArrayList<Input.TouchEvent> events;
            // The swap happens under the handler's lock, so events buffered by code holding the
            // same lock move over in one piece; events handed out on the previous update go back
            // to the pool first.
            synchronized (touchHandler) {
                int oldCount = touchHandler.touchEvents.size();
                for (int i = 0; i < oldCount; i++) {
                    touchHandler.touchEventPool.free(touchHandler.touchEvents.get(i));
                }
                touchHandler.touchEvents.clear();
                touchHandler.touchEvents.addAll(touchHandler.touchEventsBuffer);
                touchHandler.touchEventsBuffer.clear();
                events = touchHandler.touchEvents;
            }
            ((AndroidInput) game.getInput()).refreshEvents();
            if (events == null) {
                return;
            }

            int eventCount = events.size();
            for (int i = 0; i < eventCount; i++) {
                Input.TouchEvent event = events.get(i);
                // Only touch-up events count as taps.
                if (event.type == Input.TouchEvent.TOUCH_UP) {
                    if (touchPoint != null && camera != null) {
                        touchPoint.x = event.x;
                        touchPoint.y = event.y;
                        final GLGraphics graphics = camera.glGraphics;
                        // Pixels to world units: x scales by worldWidth, y is flipped because
                        // screen rows grow downward, then the camera offsets move the origin and
                        // cancel when the camera sits at (1.5, frustumHeight / 2). Example: a tap
                        // at (1000, 1800) on a 1080 by 1920 view gives (2.78, 0.33).
                        touchPoint.x = touchPoint.x / graphics.view.getWidth() * worldWidth;
                        touchPoint.y = (1.0f - touchPoint.y / graphics.view.getHeight()) * camera.frustumHeight;
                        touchPoint.x += camera.position.x;
                        touchPoint.y += camera.position.y;
                        touchPoint.x -= 1.5f;
                        touchPoint.y -= camera.frustumHeight / 2;
                        // Restart works even while locked: it picks new stage-1 timing, clears the
                        // label and leaves the actual reset to the needReset block below, in this
                        // same update.
                        if (topButtonRect != null && OverlapTester.pointInRectangle(topButtonRect, touchPoint)) {
                            configureStage(1);
                            Handler handler = mHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                            tiltEnabled = true;
                            needReset = true;
                            isSettling = false;
                            isLocked = false;
                            // Stops at the first button hit, so later events in this batch are
                            // ignored.
                            break;
                        } else if (bottomButtonRect != null && OverlapTester.pointInRectangle(bottomButtonRect, touchPoint)) {
                            // Taps while locked do nothing, so a round cannot be started twice.
                            if (!isLocked) {
                                tiltEnabled = false;
                                isSettling = true;
                                isLocked = true;
                                if (world != null && gravity != null) {
                                    // Tilt is switched off and normal gravity restored, so the
                                    // balls fall under plain gravity while they are drawn.
                                    world.setGravity(gravity);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // Gravity follows the negated x and y readings of the accelerometer handler;
            // tiltEnabled is cleared by the lower button and at the end of every round, and only
            // the restart button sets it again.
            if (tiltEnabled && remaining != 0 && tiltGravity != null) {
                tiltGravity.x = -((AndroidInput) game.getInput()).accelHandler.accelX;
                tiltGravity.y = -((AndroidInput) game.getInput()).accelHandler.accelY;
                world.setGravity(tiltGravity);
            }

            // Runs after the tap loop, so a restart tap takes effect in the same update.
            if (needReset) {
                hitCount = 0;
                ticks = 0;
                mainCount = secondCount = thirdCount = fourthCount = fifthCount = bonusCount = 0;
                remaining = select1;
                bonusPhase = false;
                drawStage = 1;
                // With a single stage the list still holds only stage 1's pool in spawn order, so
                // each ball is moved back to the slot spawnBalls gave it and stopped, instead of
                // being rebuilt.
                if (drawCase == 1) {
                    int ballCount = balls.size();
                    for (int i = 0; i < ballCount; i++) {
                        Body ball = balls.get(i);
                        if (isPhaseIncludeZero1) {
                            spawnPosition.x = centerX - ((float)Math.cos(Math.toRadians(45))) * innerRadius + ballRadius * 2 * (i % 10 + 1);
                            spawnPosition.y = boardTop + ((float)Math.sin(Math.toRadians(45)) * innerRadius) - ballRadius * 2 * (i / 10 + 1);
                            ball.setLinearVelocity(noGravity);
                            ball.setAngularVelocity(0.0f);
                            // Friction is set back to the value every ball was created with.
                            ball.getFixtureList().m_friction = ballFixtureDef.friction;
                        } else {
                            spawnPosition.x = centerX - ((float)Math.cos(Math.toRadians(45))) * innerRadius + ballRadius * 2 * (((i + 1) % 10) + 1);
                            spawnPosition.y = boardTop + ((float)Math.sin(Math.toRadians(45)) * innerRadius) - ballRadius * 2 * (((i + 1) / 10) + 1);
                            ball.setLinearVelocity(noGravity);
                            ball.setAngularVelocity(0.0f);
                            ball.getFixtureList().m_friction = ballFixtureDef.friction;
                        }
                        ball.setTransform(spawnPosition, 0.0f);
                    }
                } else {
                    Iterator<Body> iterator = balls.iterator();
                    while (iterator.hasNext()) {
                        Body ball = iterator.next();
                        world.destroyBody(ball);
                        iterator.remove();
                    }
                    spawnBalls(from1, isPhaseIncludeZero1);
                }
                needReset = false;
            }

            // While settling each ball is checked against two zones just inside the inner circle,
            // both within detectRadius of centerX: the lift zone above its bottom and the exit
            // zone below its top.
            if (isSettling) {
                Iterator<Body> iterator = balls.iterator();
                while (iterator.hasNext()) {
                    Body ball = iterator.next();
                    float ballX = ball.getPosition().x;
                    float ballY = ball.getPosition().y;

                    // Lift zone: a ball here is pushed up on this step, which keeps the pool
                    // stirring.
                    if (centerX - detectRadius <= ballX && ballX <= centerX + detectRadius
                            && boardTop - innerRadius + detectRadius >= ballY && ballY >= boardTop - innerRadius) {
                        ball.applyForceToCenter(upwardForce);
                    }

                    // Exit zone: every ball found here counts towards ticks and, once ticks has
                    // passed spawnDelay, also towards hitCount, so a crowded top reaches the
                    // threshold sooner.
                    if (centerX - detectRadius <= ballX && ballX <= centerX + detectRadius
                            && boardTop + innerRadius - detectRadius <= ballY && ballY <= boardTop + innerRadius) {
                        // The post-increment compares the old value; ticks keeps growing past
                        // spawnDelay until the round ends.
                        if (ticks++ > spawnDelay) {
                            hitCount++;
                        }
                        // Example: with spawnDelay 120 and hitThreshold 70, hitCount starts on the
                        // 122nd detection, the first ball is drawn on the 192nd, and each later
                        // one after 71 more.
                        if (hitCount > hitThreshold && remaining != 0) {
                            // The drawn ball is moved into the gap above the inner circle and sent
                            // right, out of the pool.
                            ball.setTransform(resetPosition, 0.0f);
                            ball.setLinearVelocity(launchVelocity);
                            hitCount = 0;
                            remaining--;
                            // The label goes into the current stage's array; in stage 1 the bonus
                            // round has its own array.
                            if (drawStage == 1) {
                                if (bonusPhase) {
                                    bonusPicks[bonusCount++] = (int) ball.getUserData();
                                } else {
                                    mainPicks[mainCount++] = (int) ball.getUserData();
                                }
                            }
                            if (drawStage == 2) {
                                secondPicks[secondCount++] = (int) ball.getUserData();
                            }
                            if (drawStage == 3) {
                                thirdPicks[thirdCount++] = (int) ball.getUserData();
                            }
                            if (drawStage == 4) {
                                fourthPicks[fourthCount++] = (int) ball.getUserData();
                            }
                            if (drawStage == 5) {
                                fifthPicks[fifthCount++] = (int) ball.getUserData();
                            }
                            // Round done: stop lifting, restore gravity, stop tilting and zero
                            // ticks, so the next round waits for spawnDelay again.
                            if (remaining == 0) {
                                isSettling = false;
                                world.setGravity(gravity);
                                tiltEnabled = false;
                                ticks = 0;
                                // With a bonus, stage 1 ends twice: first the main picks finish
                                // and the bonus round opens, then the bonus picks finish.
                                if (bonusEnabled && drawStage == 1) {
                                    if (!bonusPhase) {
                                        bonusPhase = true;
                                        // The bonus round waits for another tap on the lower
                                        // button, since settling has stopped and the button is
                                        // unlocked here.
                                        remaining = bonusball;
                                        Arrays.sort(mainPicks);
                                        // Example: mainPicks sorted to [3, 12, 25] become "3 12 25
                                        // + "; the brackets and commas from Arrays.toString are
                                        // removed, leaving single spaces.
                                        numberResult1 = Arrays.toString(mainPicks).replace("]", "").replace("[", "").replace(",", "") + " + ";
                                        mHandler.sendEmptyMessage(1);
                                        isLocked = false;
                                        break;
                                    } else {
                                        bonusPhase = false;
                                        if (drawStage == drawCase) {
                                            // bonusPicks are appended in draw order, giving for
                                            // example "3 12 25 + 8".
                                            numberResult1 += Arrays.toString(bonusPicks).replace("]", "").replace("[", "").replace(",", "");
                                            mHandler.sendEmptyMessage(1);
                                            // Final stage: the result is stored with the current
                                            // time, the title and drawCase; isLocked stays true,
                                            // so only the restart button does anything now.
                                            dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                            break;
                                        } else {
                                            // The stage moves on before recycleBalls, which reads
                                            // drawStage to decide what to keep.
                                            drawStage++;
                                            remaining = select2;
                                            configureStage(2);
                                            numberResult1 += Arrays.toString(bonusPicks).replace("]", "").replace("[", "").replace(",", "");
                                            mHandler.sendEmptyMessage(1);
                                            // On entry to stage 2 drainedCount is not used, since
                                            // every ball in the list is checked.
                                            recycleBalls(select1 + bonusball);
                                            // Every break leaves the ball loop at once;
                                            // recycleBalls has just changed balls, and carrying on
                                            // with this iterator would throw
                                            // ConcurrentModificationException.
                                            break;
                                        }
                                    }
                                } else if (drawStage == 1) {
                                    // Without a bonus, stage 1 ends once and its sorted picks
                                    // start the result string.
                                    if (drawStage == drawCase) {
                                        Arrays.sort(mainPicks);
                                        numberResult1 = Arrays.toString(mainPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                        break;
                                    } else {
                                        drawStage++;
                                        remaining = select2;
                                        configureStage(2);
                                        Arrays.sort(mainPicks);
                                        numberResult1 = Arrays.toString(mainPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        recycleBalls(select1 + bonusball);
                                        break;
                                    }
                                }
                                if (drawStage == 2) {
                                    if (drawStage == drawCase) {
                                        Arrays.sort(secondPicks);
                                        // Later stages are appended after a comma, giving for
                                        // example "3 12 25 + 8, 2 4".
                                        numberResult1 += ", " + Arrays.toString(secondPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                        break;
                                    } else {
                                        drawStage++;
                                        remaining = select3;
                                        configureStage(3);
                                        Arrays.sort(secondPicks);
                                        numberResult1 += ", " + Arrays.toString(secondPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        // Only stage 1's picks come before stage 2's in the list,
                                        // so the kept prefix is select1 + bonusball.
                                        recycleBalls(select1 + bonusball);
                                        break;
                                    }
                                }
                                if (drawStage == 3) {
                                    if (drawStage == drawCase) {
                                        Arrays.sort(thirdPicks);
                                        numberResult1 += ", " + Arrays.toString(thirdPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                        break;
                                    } else {
                                        drawStage++;
                                        remaining = select4;
                                        configureStage(4);
                                        Arrays.sort(thirdPicks);
                                        numberResult1 += ", " + Arrays.toString(thirdPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        // The kept prefix now also holds stage 2's select2 picks.
                                        recycleBalls(select1 + bonusball + select2);
                                        break;
                                    }
                                }
                                if (drawStage == 4) {
                                    if (drawStage == drawCase) {
                                        Arrays.sort(fourthPicks);
                                        numberResult1 += ", " + Arrays.toString(fourthPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                        break;
                                    } else {
                                        drawStage++;
                                        remaining = select5;
                                        configureStage(5);
                                        Arrays.sort(fourthPicks);
                                        numberResult1 += ", " + Arrays.toString(fourthPicks).replace("]", "").replace("[", "").replace(",", "");
                                        mHandler.sendEmptyMessage(1);
                                        recycleBalls(select1 + bonusball + select2 + select3);
                                        break;
                                    }
                                }
                                // Stage 5 is always the last, so its result is stored directly.
                                if (drawStage == 5) {
                                    Arrays.sort(fifthPicks);
                                    numberResult1 += ", " + Arrays.toString(fifthPicks).replace("]", "").replace("[", "").replace(",", "");
                                    mHandler.sendEmptyMessage(1);
                                    dbManager.insertResult(System.currentTimeMillis(), title, numberResult1, drawCase);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        @Override
        public final void resume() {
            // viewport and orthographic projection of the camera
            final GLGraphics cameraGraphics = camera.glGraphics;
            final GL10 cameraGl = cameraGraphics.gl;
            final View view = cameraGraphics.view;
            int width = view.getWidth();
            int height = view.getHeight();
            cameraGl.glViewport(0, 0, width, height);
            cameraGl.glMatrixMode(GL10.GL_PROJECTION);
            cameraGl.glLoadIdentity();
            final Point2D cameraPosition = camera.position;
            float halfHeight = camera.frustumHeight / 2.0f;
            // Three units across, centred on the camera, and frustumHeight tall; near 1 and far -1
            // keep z = 0, where everything is drawn, inside the volume.
            cameraGl.glOrthof(cameraPosition.x - 1.5f, 1.5f + cameraPosition.x, cameraPosition.y - halfHeight, halfHeight + cameraPosition.y, 1.0f, -1.0f);
            cameraGl.glMatrixMode(GL10.GL_MODELVIEW);
            cameraGl.glLoadIdentity();

            // One frame per label: labels go up to the largest pool size, so textureCount is that
            // size plus one. Example: pools of 45 and 10 give 46 frames, for labels 0 to 45.
            if (drawCase == 1) {
                textureCount = from1 + 1;
            } else if (drawCase == 2) {                          //    from1 vs from2
                if (from1 >= from2) {
                    textureCount = from1 + 1;
                } else {
                    textureCount = from2 + 1;
                }
            } else if (drawCase == 3) {
                int[] ballCounts = {from1, from2, from3};
                int max = 0;
                for (int i = 0; i < ballCounts.length; i++) {
                    if (ballCounts[i] > max) {
                        max = ballCounts[i];
                    }
                }
                textureCount = max + 1;
            } else if (drawCase == 4) {
                int[] ballCounts = {from1, from2, from3, from4};
                int max = 0;
                for (int i = 0; i < ballCounts.length; i++) {
                    if (ballCounts[i] > max) {
                        max = ballCounts[i];
                    }
                }
                textureCount = max + 1;
            } else if (drawCase == 5) {
                int[] ballCounts = {from1, from2, from3, from4, from5};
                int max = 0;
                for (int i = 0; i < ballCounts.length; i++) {
                    if (ballCounts[i] > max) {
                        max = ballCounts[i];
                    }
                }
                textureCount = max + 1;
            }
            final GLGame glGame = (GLGame)game;
            final GLTexture newTexture = new GLTexture();
            final GLGraphics glGraphics = glGame.getGLGraphics();
            newTexture.glGraphics = glGraphics;
            final FileIO fileIO = glGame.getFileIO();
            final GL10 gl = glGraphics.gl;
            final int[] textureIDs = new int[1];
            // A new texture name on every resume, so the sheet is uploaded again each time; an
            // OpenGL ES context lost while paused takes its textures with it.
            gl.glGenTextures(1, textureIDs, 0);
            newTexture.textureId = textureIDs[0];
            InputStream in = null;

            try {
                in = ((AssetFileIO) fileIO).assets.open("spritesheet4.png");
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, newTexture.textureId);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                // Nearest filtering for both shrinking and enlarging, with no mipmaps.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                // Unbinding leaves texture 0 bound; present binds this texture again on each
                // frame.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                newTexture.width = bitmap.getWidth();
                newTexture.height = bitmap.getHeight();
                // The pixels are on the GPU now, so the bitmap's memory is released.
                bitmap.recycle();
            } catch (IOException e) {
                // A missing or unreadable sheet ends with an unchecked exception.
                throw new RuntimeException("Couldn't load texture '" + "spritesheet4.png" + "'", e);
            } finally {
                // Errors while closing are ignored, so they cannot hide the load result.
                if (in != null) try { in.close(); } catch (IOException ignored) {}
            }
            texture = newTexture;

            frames = new TextureRegion[textureCount];
            for (int i = 0; i < textureCount; i++) {
                // 38-pixel cells, 10 per row from the top-left corner: label i is at column i %
                // 10, row i / 10. Example: label 23 starts at pixel (114, 76).
                frames[i] = new TextureRegion(texture, i % 10 * 38, i / 10 * 38, 38, 38);
            }
            // The three panel frames are stacked at x = 380, each 132 by 106 pixels: prompt A,
            // prompt B, then the header.
            flashFrameA = new TextureRegion(texture, 380, 0, 132, 106);
            flashFrameB = new TextureRegion(texture, 380, 106, 132, 106);
            headerFrame = new TextureRegion(texture, 380, 212, 132, 106);
        }

        @Override
        public final void pause() {
        }

        @Override
        public final void dispose() {
        }
    }
}
