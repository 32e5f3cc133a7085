/*
 * Holds the game's shared services and drives its one current screen. onCreate builds the view,
 * the graphics, asset file access and input. The GL thread then calls onSurfaceCreated, which
 * stores the new GL10, makes the start screen on first use and resumes it. It also calls
 * onDrawFrame, which updates and then presents that screen with the seconds since the last frame.
 * onPause pauses the view, then the screen, and disposes the screen when the activity is
 * finishing.
 */
package oops.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import core.FileIO;
import core.Game;
import core.Input;
import io.AssetFileIO;
import oops.framework.models.Screen;

/**
 * An activity that runs a game in a GLSurfaceView and renders it itself: the start screen is made
 * when the surface first comes up, resumed each time it does (textures go with the surface), and
 * updated then presented once a frame.
 */
public abstract class GLGame extends Activity implements Game, GLSurfaceView.Renderer {
    GLSurfaceView glView;
    GLGraphics glGraphics;
    FileIO fileIO;
    Input input;
    Screen screen;
    long startTime = System.nanoTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
        glGraphics = new GLGraphics(glView);
        fileIO = new AssetFileIO(getAssets());
        input = new AndroidInput(this, glView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.gl = gl;
        if (screen == null) {
            screen = getStartScreen();
        }
        screen.resume();
        // Resetting the clock here keeps the first frame's delta from counting the time the
        // surface was gone.
        startTime = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nanoseconds to seconds: 16,666,667 ns between frames gives a deltaTime of about 0.0167.
        float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
        startTime = System.nanoTime();
        screen.update(deltaTime);
        screen.present(deltaTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        glView.onPause();
        // screen is still null if the surface never came up, so there is nothing to pause.
        if (screen != null) {
            screen.pause();
            if (isFinishing()) {
                screen.dispose();
            }
        }
        super.onPause();
    }

    public GLGraphics getGLGraphics() {
        return glGraphics;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public FileIO getFileIO() {
        return fileIO;
    }
}
