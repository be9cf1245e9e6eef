/*
 * Drives the PoseDetection component end to end through LivePage. Each test opens a page on a
 * simulated camera, calls the component's JS methods by name and feeds frames with a placed
 * person. It then checks the points sent to onFrame, the colours in a snapshot of the host view,
 * or other callbacks. A display setting shows only after a fresh frame, so every drawing check
 * follows a new show. Lens switching, tilt sensors, media queries and what releaseRes tears down
 * are covered too.
 */
package com.soltelio.advisor.posedetection;

import static com.soltelio.advisor.posedetection.LivePage.colorBetween;
import static com.soltelio.advisor.posedetection.LivePage.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.camera.core.CameraSelector;

import com.soltelio.advisor.posedetection.widget.PoseDetectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

import pingpong.advisor.example.Device;
import pingpong.advisor.example.UniHost;

@RunWith(RobolectricTestRunner.class)
public class PoseDetectionTest {
    private static final int CYAN = 0xFF00FFFF;
    private static final PointF[] PERSON = Device.person(240, 100, 440);

    @Test
    public void hostViewIsTheDetectionViewUntilReleased() throws Exception {
        LivePage live = new LivePage(true, true);
        PoseDetectionView view = live.component.getHostView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.preview_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.texture_view).getVisibility());
        live.call("releaseRes");
        assertNull(live.component.getHostView());
        assertNull(live.component.initComponentHostView(live.page));
    }

    @Test
    public void everyFrameReachesJsAsViewPointsWithItsFrameRate() throws Exception {
        LivePage live = new LivePage(true, true);
        // A placed person yields 33 view points, and the FPS callback has fired by then.
        assertEquals(33, live.show(PERSON, 270).length);
        assertTrue(((String) live.fps.last()).startsWith("FPS: "));
        // A frame with no person still reaches onFrame, as the JSON text "[]".
        assertEquals(0, live.show(new PointF[0], 270).length);
        assertEquals("[]", live.frames.last());

        // Once the window is reported invisible, the simulated camera refuses the frame, so
        // onFrame keeps exactly the two frames shown above.
        live.page.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.INVISIBLE);
        assertFalse(Device.show(Device.frame(640, 480, 270, 0)));
        assertEquals(2, live.frames.received.size());
    }

    @Test
    public void pointsAreScaledFromTheImageToTheViewAndMirroredOnTheFrontLens() throws Exception {
        LivePage live = new LivePage(true, true);
        View overlay = live.component.getHostView().findViewById(R.id.graphic_overlay);
        float w = overlay.getWidth();
        float h = overlay.getHeight();
        // Upright, a 640x480 frame turned by 270 is 480x640, filling the view's width or height.
        float scale = Math.max(w / 480, h / 640);
        PointF front = live.show(PERSON, 270)[11];
        // On the front lens, a point is scaled, shifted by half the overflow, then mirrored as w
        // minus x. For example, a 960x1200 view gives scale max(2, 1.875) = 2 and a 960x1280 image
        // with 80 pixels of vertical overflow. An image point (100, 300) then lands at x = 960 -
        // 200 = 760 and y = 600 - 40 = 560.
        assertEquals(w - (PERSON[11].x * scale - (480 * scale - w) / 2), front.x, 0.01);
        assertEquals(PERSON[11].y * scale - (640 * scale - h) / 2, front.y, 0.01);

        live.call("changeCamera");
        // On the back lens, rotation 0 keeps the frame 640x480, and x is no longer mirrored.
        scale = Math.max(w / 640, h / 480);
        PointF back = live.show(PERSON, 0)[11];
        assertEquals(PERSON[11].x * scale - (640 * scale - w) / 2, back.x, 0.01);
        assertEquals(PERSON[11].y * scale - (480 * scale - h) / 2, back.y, 0.01);
    }

    @Test
    public void displaySettingsChangeWhatTheNextFrameDraws() throws Exception {
        LivePage live = new LivePage(true, true);
        PointF[] p = live.show(PERSON, 270);
        // Before setShowPoint nothing is drawn at the midpoint of points 11 and 23, so it stays
        // black.
        assertEquals(Color.BLACK, colorBetween(live.snapshot(), p[11], p[23]));
        live.call("setShowPoint", true);
        live.show(PERSON, 270);
        assertEquals(CYAN, colorBetween(live.snapshot(), p[11], p[23]));
        live.call("setErrorType", 16);
        live.show(PERSON, 270);
        assertEquals(Color.RED, colorBetween(live.snapshot(), p[11], p[23]));
        // White appears only with debug on, which LivePage turns off at the start.
        assertEquals(0, count(live.snapshot(), Color.WHITE));
        live.call("setDebug", true);
        live.show(PERSON, 270);
        assertTrue(count(live.snapshot(), Color.WHITE) > 0);
    }

    @Test
    public void teachModeDrawsTheHandsArmWithFeetOnlyOnRequestAndCatchBallTheIndexFingers() throws Exception {
        LivePage live = new LivePage(true, true);
        // Hand direction 2 in teach mode draws the 12-14 segment in cyan. The 11-13 segment stays
        // black, and so does 27-29 until setTeachFootShowPoint.
        live.call("setHandDirection", 2);
        live.call("setTeachShowPoint", true);
        PointF[] p = live.show(PERSON, 270);
        Bitmap shot = live.snapshot();
        assertEquals(CYAN, colorBetween(shot, p[12], p[14]));
        assertEquals(Color.BLACK, colorBetween(shot, p[11], p[13]));
        assertEquals(Color.BLACK, colorBetween(shot, p[27], p[29]));

        live.call("setTeachFootShowPoint", true);
        live.show(PERSON, 270);
        assertEquals(CYAN, colorBetween(live.snapshot(), p[27], p[29]));

        live.call("setTeachShowPoint", false);
        live.call("setCatchBallShowPoint", true);
        live.show(PERSON, 270);
        shot = live.snapshot();
        // Sampling between a point and itself reads the pixel at point 19, where catch-ball mode
        // draws 0xFFB7ED44. With teach mode off, the 12-14 segment is black again.
        assertEquals(0xFFB7ED44, colorBetween(shot, p[19], p[19]));
        assertEquals(Color.BLACK, colorBetween(shot, p[12], p[14]));
    }

    @Test
    public void theProcessorGetsTheOtherHandOnlyOnTheBackLensOfATwoLensDevice() throws Exception {
        // The front lens of a two-lens device reddens the left arm, and its back lens the right
        // one. A device with only a back lens gives the left arm again.
        assertEquals("left", redArm(new LivePage(true, true)));
        LivePage back = new LivePage(true, true);
        back.call("changeCamera");
        assertEquals("right", redArm(back));
        assertEquals("left", redArm(new LivePage(false, true)));
    }

    /** The arm an upper-arm error (4) for the left hand reddens. */
    private static String redArm(LivePage live) throws Exception {
        live.call("setShowPoint", true);
        live.call("setErrorType", 4);
        live.call("setHandDirection", 1);
        PointF[] p = live.show(PERSON, 270);
        Bitmap shot = live.snapshot();
        boolean left = colorBetween(shot, p[11], p[13]) == Color.RED;
        boolean right = colorBetween(shot, p[12], p[14]) == Color.RED;
        return left == right ? "both or none" : left ? "left" : "right";
    }

    @Test
    public void onlyARockchipYfDeviceSwapsLeftAndRightAndIsNotMirrored() throws Exception {
        PointF[] normal = new LivePage(true, true, "setDeviceBrand", "rockchip", "setDeviceModel", "RK_3588").show(PERSON, 270);
        LivePage yf = new LivePage(true, true, "setDeviceBrand", "rockchip", "setDeviceModel", "YF_10");
        PointF[] swapped = yf.show(PERSON, 270);
        float width = yf.component.getHostView().getWidth();
        // Points 11 and 12 must differ in x, so the swap check below cannot pass by accident.
        assertTrue(normal[11].x < normal[12].x);
        // On YF_10, point 11 takes point 12's place mirrored back across the view width, with the
        // same y.
        assertEquals(width - normal[12].x, swapped[11].x, 0.01);
        assertEquals(normal[12].y, swapped[11].y, 0.01);
    }

    @Test
    public void changeCameraFlipsTheLensAndStopPreviewStopsTheFrames() throws Exception {
        LivePage live = new LivePage(true, true);
        UniHost.Callback back = new UniHost.Callback();
        live.call("isBackCamera", back);
        live.call("changeCamera");
        live.call("isBackCamera", back);
        // One callback collects both answers in order: false on the starting front lens, then true
        // after the switch.
        assertEquals(Arrays.asList(false, true), back.received);
        assertEquals(CameraSelector.LENS_FACING_BACK, Device.camera().getBoundSelector().getLensFacing());
        live.call("stopPreview");
        assertFalse(Device.show(Device.frame(640, 480, 90, 0)));

        // A device with the front lens alone keeps it.
        LivePage front = new LivePage(true, false);
        front.call("changeCamera");
        front.call("isBackCamera", back);
        assertEquals(false, back.last());
        assertEquals(33, front.show(PERSON, 270).length);
    }

    @Test
    public void registeredSensorsGiveThePitchOrInLandscapeTheRoll() throws Exception {
        LivePage live = new LivePage(true, true);
        UniHost.Callback gyroscope = new UniHost.Callback();
        UniHost.Callback tilt = new UniHost.Callback();
        live.call("hasGyroscopeSensor", gyroscope);
        assertEquals(true, gyroscope.last());
        live.call("setOnSensorChanged", tilt);
        live.call("registerSensor");
        // The vector (0, 8.5, 4.9) has a length of about 9.81, split as sin 60° to cos 60°, and is
        // reported as a pitch of -60.
        Device.tilt(live.page, 0, 8.5f, 4.9f);
        assertEquals(-60.0, (Float) tilt.last(), 0.1);
        live.call("setSensorLandscape", true);
        // In landscape the 4.9 moves to x, and the reading is the roll, -30 here.
        Device.tilt(live.page, 4.9f, 0, 8.5f);
        assertEquals(-30.0, (Float) tilt.last(), 0.1);
        live.call("unregisterSensor");
        int received = tilt.received.size();
        Device.tilt(live.page, 0, 8.5f, 4.9f);
        assertEquals(received, tilt.received.size());
    }

    @Test
    public void queriesGiveTheViewSizeTheSavedPathAndContentUris() throws Exception {
        LivePage live = new LivePage(true, true);
        UniHost.Callback answers = new UniHost.Callback();
        live.call("getWidth", answers);
        live.call("getHeight", answers);
        live.call("getSavedPath", answers);
        View view = live.component.getHostView();
        assertEquals(Arrays.asList(view.getWidth(), view.getHeight(), "/external/video/media"), answers.received);
        live.call("setLog", "serve");
        // setLog writes its argument to the log under the tag "setLog:" at error level.
        assertEquals("serve", ShadowLog.getLogsForTag("setLog:").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("setLog:").get(0).type);
        // A video the media store already holds, as the camera app saved it, and a file that is gone.
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "serve.mp4");
        Uri saved = live.page.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        String path;
        try (Cursor cursor = live.page.getContentResolver().query(saved, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // getContentUri maps the stored path back to the row's id under the external files URI. A
        // path with no row gives null.
        assertEquals("content://media/external/file/" + ContentUris.parseId(saved),
                PoseDetectionView.getContentUri(live.page, path).toString());
        assertNull(PoseDetectionView.getContentUri(live.page, path + ".gone"));
    }

    @Test
    public void releaseResStopsTheCallbacksAndCameraAndDeletesTheRecordedFrames() throws Exception {
        LivePage live = new LivePage(true, true);
        String folder = Files.createTempDirectory("release") + "/";
        // With capture on and practice id 3, the frame shown below is saved under video/frame/3 in
        // the folder.
        live.call("setVideoCapture", true);
        live.call("setVideoFilePath", folder);
        live.call("setPracticeId", 3);
        live.show(PERSON, 90);
        UniHost.Callback tilt = new UniHost.Callback();
        live.call("setOnSensorChanged", tilt);
        live.call("registerSensor");
        View view = live.component.getHostView();

        live.call("releaseRes");
        assertNull(view.getParent());
        assertFalse(new File(folder + "video/frame/3").exists());
        assertFalse(Device.show(Device.frame(640, 480, 90, 0)));
        Device.tilt(live.page, 0, 8.5f, 4.9f);
        // The callback was set after the only frame and before any tilt, so an empty list shows
        // that the tilt never reached it.
        assertTrue(tilt.received.isEmpty());
        // After release, imageToVideo is refused with RejectedExecutionException instead of
        // starting a conversion.
        assertThrows(RejectedExecutionException.class,
                () -> live.call("imageToVideo", folder, 3, folder, new UniHost.Callback()));

        // A component whose camera never started is released as well.
        UniHost idle = new UniHost(Robolectric.buildActivity(Activity.class).setup().get());
        idle.call("PoseDetection", "releaseRes");
        // This host never started a camera, and releaseRes still clears its host view.
        assertNull(idle.<PoseDetection>plugin("PoseDetection").getHostView());
    }
}
