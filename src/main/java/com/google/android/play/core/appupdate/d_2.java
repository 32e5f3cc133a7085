package com.google.android.play.core.appupdate;

import math.Point2D;
import math.Rectangle;

/**
 * The app's own hit test, under the name its caller uses: whether a point lies inside a
 * rectangle, edges included.
 */
public class d_2 {
    public static boolean n(Rectangle rectangle, Point2D point) {
        return rectangle.x <= point.x && point.x <= rectangle.x + rectangle.width
                && rectangle.y <= point.y && point.y <= rectangle.y + rectangle.height;
    }
}
