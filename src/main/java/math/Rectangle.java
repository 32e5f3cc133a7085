package math;

/**
 * An axis-aligned rectangle, x and y being its lower-left corner.
 */
public class Rectangle {
    /**
     * Final fields: a moved or resized rectangle is a new one.
     */
    public final float x, y, width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
