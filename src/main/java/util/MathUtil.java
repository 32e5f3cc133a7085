package util;

/**
 * Small math helpers.
 */
public class MathUtil {
    /**
     * The y at x of the line through (x1, y1) with the given slope.
     */
    public static float yOnLine(float x, float x1, float slope, float y1) {
        // Point-slope form: slope 2 through (1, 3) gives y 7 at x 3.
        return slope * (x - x1) + y1;
    }
}
