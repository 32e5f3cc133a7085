package core;

/**
 * The game's input. Touches arrive as TouchEvents, in view pixels.
 */
public interface Input {

    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        /**
         * View pixels, truncated to whole numbers; y grows downward, as it does on the view.
         */
        public int x, y;
    }
}
