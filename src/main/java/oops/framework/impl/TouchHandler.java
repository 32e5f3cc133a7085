package oops.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import core.Input.TouchEvent;

/**
 * Buffers the view's touches as TouchEvents taken from a pool. The game takes the buffer once a
 * frame into touchEvents and gives the events of the frame before back to the pool.
 */
public class TouchHandler implements View.OnTouchListener {
    /**
     * At most 100 freed events are kept; the rest go to the garbage collector.
     */
    public final Pool touchEventPool = new Pool(100);
    public final ArrayList<TouchEvent> touchEvents = new ArrayList<>();
    public final ArrayList<TouchEvent> touchEventsBuffer = new ArrayList<>();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int type;
        // Only down, move and up make events; other actions, such as a second finger's, are
        // consumed without one.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                type = TouchEvent.TOUCH_DRAGGED;
                break;
            case MotionEvent.ACTION_UP:
                type = TouchEvent.TOUCH_UP;
                break;
            default:
                // Returning true keeps the gesture coming to this listener even for dropped
                // actions.
                return true;
        }
        // Touches arrive on the main thread and frames run on the GL thread, so the pool and
        // buffer change under this lock.
        synchronized (this) {
            TouchEvent touchEvent = touchEventPool.newObject();
            touchEvent.type = type;
            touchEvent.x = (int) event.getX();
            touchEvent.y = (int) event.getY();
            touchEventsBuffer.add(touchEvent);
            return true;
        }
    }

    /**
     * Keeps up to maxSize freed events for reuse.
     */
    public static class Pool {
        private final ArrayList<TouchEvent> freeObjects = new ArrayList<>();
        private final int maxSize;

        Pool(int maxSize) {
            this.maxSize = maxSize;
        }

        TouchEvent newObject() {
            // Taking from the end keeps removal from shifting the list.
            return freeObjects.isEmpty() ? new TouchEvent() : freeObjects.remove(freeObjects.size() - 1);
        }

        public void free(TouchEvent object) {
            // A full pool drops the event rather than growing.
            if (freeObjects.size() < maxSize) {
                freeObjects.add(object);
            }
        }
    }
}
