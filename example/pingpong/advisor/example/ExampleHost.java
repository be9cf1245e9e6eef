/*
 * The example host (the start): it plays the uni-app runtime's part over a visible Robolectric
 * activity, with the stand-in camera, pose model and sensors driven by Device, and runs one short
 * session through the registered plug-ins, printing what each callback receives.
 */
package pingpong.advisor.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class ExampleHost {

    public static void main(String[] args) {
        // JUnitCore runs Session outside any build tool; Session's RobolectricTestRunner supplies
        // the Android environment, so main needs nothing else set up. Each failure's stack trace
        // is printed.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed and 1 otherwise, so a script can tell
        // whether the session ran through.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A reference picture for the annotated video: a player's outline on grey. */
    static String referencePicture(String folder) throws Exception {
        // The picture is 120x160. The head circle at (60,30) with radius 16 ends at y = 46, where
        // the body line starts. The arm goes out to (100,90), and both legs run from the hip at y
        // = 110 down to y = 155.
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(6);
        canvas.drawCircle(60, 30, 16, paint);
        canvas.drawLine(60, 46, 60, 110, paint);
        canvas.drawLine(60, 60, 100, 90, paint);
        canvas.drawLine(60, 110, 35, 155, paint);
        canvas.drawLine(60, 110, 85, 155, paint);
        // The picture is saved as reference.png in the given folder, and its path is what
        // imageToVideo receives.
        File file = new File(folder, "reference.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Draws what the component shows into a PNG file. */
    static void snapshot(UniHost host, String file) throws Exception {
        // The component's view fills the page's content, so its size is the page's laid-out size.
        // Bitmap.createBitmap rejects a width or height of zero.
        View view = host.<UniComponent<?>>plugin("PoseDetection").getHostView();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("snapshot: " + file);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            // setup() takes the activity through create, start and resume, so the page is visible
            // and its views get laid out.
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            Device.addSensors(page);
            UniHost host = new UniHost(page);
            System.out.println("plug-ins: " + host.plugins().keySet());

            host.call("openCVTest", "add", JSON.parseObject("{\"a\": 2, \"b\": 3}"), new UniHost.Callback("add"));

            // The named callbacks print every value they receive.
            host.call("PoseDetection", "setOnFrame", new UniHost.Callback("onFrame"));
            host.call("PoseDetection", "setFPSCallback", new UniHost.Callback("fps"));
            host.call("PoseDetection", "setOnSensorChanged", new UniHost.Callback("tilt"));
            host.call("PoseDetection", "initCamera");
            // This runs the work that initCamera posted to the main thread before the width,
            // height and camera facing are asked for.
            Device.idle();
            host.call("PoseDetection", "getWidth", new UniHost.Callback("width"));
            host.call("PoseDetection", "getHeight", new UniHost.Callback("height"));
            host.call("PoseDetection", "isBackCamera", new UniHost.Callback("back camera"));
            host.call("PoseDetection", "setShowPoint", true);

            System.out.println("-- a person before the front camera, right hand, an upper-arm error");
            // A "/" is appended so that file names can be added to the path directly.
            String shots = Files.createTempDirectory("snapshots") + "/";
            host.call("PoseDetection", "setHandDirection", 2);
            host.call("PoseDetection", "setErrorType", 4);
            // This person's middle line is at x = 240, the head top at y = 100, and the height is
            // 440. For example, the nose, landmark 0, is at (240, 100 + 0.06 * 440) = (240,
            // 126.4).
            Device.placePerson(Device.person(240, 100, 440));
            // The frame is 640x480 with rotation 270 and shade 0, so each row ramps from 0 up to
            // 127. show returns only once the plug-in has closed the frame, or after its wait runs
            // out.
            Device.show(Device.frame(640, 480, 270, 0));
            snapshot(host, shots + "front-right-hand.png");
            System.out.println("-- left hand, the person moved");
            host.call("PoseDetection", "setHandDirection", 1);
            Device.placePerson(Device.person(200, 120, 420));
            Device.show(Device.frame(640, 480, 270, 20));
            snapshot(host, shots + "front-left-hand.png");
            host.call("PoseDetection", "setErrorType", 0);

            System.out.println("-- nobody there");
            // With no landmarks given, the pose model finds nobody.
            Device.placePerson();
            Device.show(Device.frame(640, 480, 270, 40));

            System.out.println("-- back camera");
            host.call("PoseDetection", "changeCamera");
            host.call("PoseDetection", "isBackCamera", new UniHost.Callback("back camera"));
            Device.placePerson(Device.person(240, 100, 440));
            Device.show(Device.frame(640, 480, 90, 60));

            System.out.println("-- tilt");
            host.call("PoseDetection", "hasGyroscopeSensor", new UniHost.Callback("gyroscope"));
            host.call("PoseDetection", "registerSensor");
            // The gravity (0, 8.5, 4.9) has a length of about 9.8 m/s², since 8.5² + 4.9² ≈ 96.3.
            // This is a phone held upright and leaning back. The second tilt moves that part of
            // gravity from y to x while landscape is on.
            Device.tilt(page, 0, 8.5f, 4.9f);
            host.call("PoseDetection", "setSensorLandscape", true);
            Device.tilt(page, 4.9f, 0, 8.5f);
            host.call("PoseDetection", "unregisterSensor");

            System.out.println("-- training recording");
            String folder = Files.createTempDirectory("training").toString() + "/";
            // An unnamed callback still keeps the frames but stops printing them during the
            // recording.
            host.call("PoseDetection", "setOnFrame", new UniHost.Callback());
            host.call("PoseDetection", "setVideoCapture", true);
            host.call("PoseDetection", "setVideoFilePath", folder);
            host.call("PoseDetection", "setPracticeId", 7);
            host.call("PoseDetection", "setStrainDuration", 1);
            for (int i = 0; i < 6; i++) {
                // Over i = 0 to 5, the success counts are 0, 0, 1, 1, 2, 2 against totals 0 to 5.
                // The error type switches from 0 to 4 at i = 3, and the person moves 10 px right
                // on each frame.
                host.call("PoseDetection", "setSuccessCount", i / 2);
                host.call("PoseDetection", "setTotalCount", i);
                host.call("PoseDetection", "setErrorType", i < 3 ? 0 : 4);
                Device.placePerson(Device.person(200 + 10 * i, 100, 440));
                Device.show(Device.frame(640, 480, 90, 10 * i));
            }
            // Frames are saved under video/frame/<practice id>. listFiles gives no fixed order,
            // hence the sort.
            File[] frames = new File(folder + "video/frame/7").listFiles();
            Arrays.sort(frames);
            for (File frame : frames) {
                System.out.println("saved frame: " + frame + " (" + frame.length() + " bytes)");
            }
            UniHost.Callback converted = new UniHost.Callback("imageToVideo");
            host.call("PoseDetection", "imageToVideo", folder, 7, referencePicture(folder), converted);
            // This waits up to 3000 rounds of 10 ms for the conversion's callback, idling the main
            // thread so that its posted work runs.
            for (int i = 0; i < 3000 && converted.received.isEmpty(); i++) {
                Device.idle();
                Thread.sleep(10);
            }
            // File.length gives 0 when the video was not written.
            File video = new File(folder + "video/7.mp4");
            System.out.println("video: " + video + " (" + video.length() + " bytes)");

            host.call("PoseDetection", "releaseRes");

            // The trimmer part reuses the same host and page after the pose plug-in released its
            // resources.
            TrimmerPart.run(host, page);
        }
    }
}
