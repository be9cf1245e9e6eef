/*
 * The example host's device part, driving the stand-ins as a phone and its user would: it gives
 * the phone its sensors and tilts it, places a person before the camera, makes camera frames and
 * hands them to the camera, waiting until the plug-in has handled each.
 */
package pingpong.advisor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.pose.PoseDetection;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public final class Device {
    /**
     * A standing person facing the camera, as fractions of the height from the top of the head
     * and the body's middle line, in ML Kit's landmark order. The person's left side is at +x.
     */
    private static final float[] STANDING = {
            0, .06f, .02f, .05f, .03f, .05f, .04f, .05f, -.02f, .05f, -.03f, .05f, -.04f, .05f,
            .06f, .06f, -.06f, .06f, .02f, .09f, -.02f, .09f,
            .12f, .18f, -.12f, .18f, .16f, .32f, -.16f, .32f, .18f, .45f, -.18f, .45f,
            .19f, .48f, -.19f, .48f, .18f, .49f, -.18f, .49f, .17f, .47f, -.17f, .47f,
            .08f, .5f, -.08f, .5f, .09f, .72f, -.09f, .72f, .09f, .93f, -.09f, .93f,
            .08f, .96f, -.08f, .96f, .12f, .99f, -.12f, .99f};

    private Device() {
    }

    /** The 33 landmarks of a person whose middle line is at x and head at top, height tall. */
    public static PointF[] person(float x, float top, float height) {
        PointF[] landmarks = new PointF[33];
        for (int i = 0; i < landmarks.length; i++) {
            landmarks[i] = new PointF(x + STANDING[2 * i] * height, top + STANDING[2 * i + 1] * height);
        }
        return landmarks;
    }

    public static void placePerson(PointF... landmarks) {
        PoseDetection.placePerson(landmarks);
    }

    public static ProcessCameraProvider camera() throws Exception {
        return ProcessCameraProvider.getInstance(null).get();
    }

    /** A width x height frame, a grey ramp lit by shade, with the given rotation. */
    public static ImageProxy frame(int width, int height, int rotationDegrees, int shade) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            nv21[i] = (byte) (shade + (i % width) * 128 / width);
        }
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return new ImageProxy(nv21, width, height, rotationDegrees);
    }

    /**
     * Hands the frame to the camera and waits until the plug-in closed it; a frame's time (33 ms)
     * passes on the phone's clock. Returns whether an analyzer took it.
     */
    public static boolean show(ImageProxy frame) throws Exception {
        boolean taken = camera().deliver(frame);
        for (int i = 0; i < 500 && !frame.isClosed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        return taken;
    }

    /** Runs what is waiting on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An accelerometer, a magnetometer and a gyroscope. */
    public static void addSensors(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        ReflectionHelpers.setField(gyroscope, "mFifoMaxEventCount", 300);
        shadowOf(sensors).addSensor(gyroscope);
    }

    /** The phone measures this gravity (m/s², x right, y up, z out of the screen). */
    public static void tilt(Context context, float x, float y, float z) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        send(sensors, Sensor.TYPE_ACCELEROMETER, new float[]{x, y, z});
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, new float[]{0, 30, -40});
    }

    private static void send(SensorManager sensors, int type, float[] values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }
}
