package oops.framework.impl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view, and the GL10 that its renderer is handed when the surface is created.
 */
public class GLGraphics {
    public final GLSurfaceView view;
    /**
     * Set by GLGame on each surface creation; null before the first.
     */
    public GL10 gl;

    GLGraphics(GLSurfaceView view) {
        this.view = view;
    }
}
