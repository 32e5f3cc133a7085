/*
 * A mutable pair of float coordinates, (0, 0) by default.
 */
package math;

public class Point2D {
    public float x, y;

    public Point2D() {
    }

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
