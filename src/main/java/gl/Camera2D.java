package gl;

import math.Point2D;
import oops.framework.impl.GLGraphics;

/**
 * A 2D camera. The frustum is frustumHeight world units tall and as wide as the view's aspect
 * ratio makes it; position is its centre.
 */
public class Camera2D {
    public final GLGraphics glGraphics;
    public final float frustumHeight;
    public final Point2D position;

    public Camera2D(GLGraphics glGraphics, float frustumHeight) {
        this.glGraphics = glGraphics;
        this.frustumHeight = frustumHeight;
        // Width follows the view's aspect ratio: a height of 15 on a 480x320 view gives 22.5.
        float frustumWidth = frustumHeight * glGraphics.view.getWidth() / glGraphics.view.getHeight();
        // Centring the camera makes the frustum span 0 to its width and 0 to its height.
        this.position = new Point2D(frustumWidth / 2, frustumHeight / 2);
    }
}
