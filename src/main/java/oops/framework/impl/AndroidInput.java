/*
 * Feeds the game's input from a view and the accelerometer. Touches go to a TouchHandler set as
 * the view's touch listener. Sensor readings land in AccelHandler's newest values, and
 * refreshEvents copies those into accelX and accelY for the frame to read.
 */
package oops.framework.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import core.Input;

/**
 * Touches on the game's view, and the accelerometer. Sensor readings arrive on the main thread;
 * refreshEvents makes the newest one the frame's reading.
 */
public class AndroidInput implements Input {
    public final TouchHandler touchHandler;
    public final AccelHandler accelHandler;

    public AndroidInput(Context context, View view) {
        touchHandler = new TouchHandler();
        view.setOnTouchListener(touchHandler);
        accelHandler = new AccelHandler();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, so accelX and accelY stay 0.
        if (accelerometer != null) {
            manager.registerListener(accelHandler, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void refreshEvents() {
        // This locks the same monitor as onSensorChanged, so x and y are copied from one reading,
        // never one from each of two.
        synchronized (accelHandler) {
            accelHandler.accelX = accelHandler.newestX;
            accelHandler.accelY = accelHandler.newestY;
        }
    }

    public static class AccelHandler implements SensorEventListener {
        public float accelX, accelY;
        float newestX, newestY;

        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            newestX = event.values[0];
            newestY = event.values[1];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
