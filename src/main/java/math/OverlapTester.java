package math;

/**
 * The app's own hit test: whether a point lies inside a rectangle, edges included.
 */
public class OverlapTester {
    public static boolean pointInRectangle(Rectangle rectangle, Point2D point) {
        // Edges count, so two rectangles that share an edge both contain a point on it.
        return rectangle.x <= point.x && point.x <= rectangle.x + rectangle.width
                && rectangle.y <= point.y && point.y <= rectangle.y + rectangle.height;
    }
}
