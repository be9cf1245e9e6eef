package com.soltelio.advisor.posedetection;

import static com.soltelio.advisor.posedetection.LivePage.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import pingpong.advisor.example.Device;
import pingpong.advisor.example.UniHost;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final LivePage live = new LivePage(true, true);
    private final String folder = Files.createTempDirectory("training") + "/";

    public RecordingTest() throws Exception {
    }

    /** Records that many frames of practice id, the second with an upper-arm error. */
    private void record(int frames, int id, int duration) throws Exception {
        live.call("setVideoCapture", true);
        live.call("setVideoFilePath", folder);
        live.call("setPracticeId", id);
        live.call("setStrainDuration", duration);
        for (int i = 0; i < frames; i++) {
            live.call("setSuccessCount", i);
            live.call("setTotalCount", i + 1);
            live.call("setErrorType", i == 1 ? 4 : 0);
            live.show(Device.person(240, 100, 440), 90);
        }
    }

    /** Starts the conversion and waits for the answer. */
    private Object convert(int id, int duration, String referencePicture) throws Exception {
        UniHost.Callback done = start(id, duration, referencePicture);
        for (int i = 0; i < 3000 && done.received.isEmpty(); i++) {
            Device.idle();
            Thread.sleep(10);
        }
        return done.last();
    }

    private UniHost.Callback start(int id, int duration, String referencePicture) throws Exception {
        UniHost.Callback done = new UniHost.Callback();
        live.call("setStrainDuration", duration);
        live.call("imageToVideo", folder, id, referencePicture, done);
        return done;
    }

    private String firstFrame(int id) {
        return folder + "video/frame/" + id + "/" + id + "_0.jpg";
    }

    @Test
    public void everyAnalysedFrameIsSavedUprightAndTimed() throws Exception {
        record(2, 7, 1);
        for (int n = 0; n < 2; n++) {
            Bitmap frame = BitmapFactory.decodeFile(folder + "video/frame/7/7_" + n + ".jpg");
            assertEquals(480, frame.getWidth());
            assertEquals(640, frame.getHeight());
            // The camera's ramp runs dark to light from its left edge, which turned upright is the top.
            assertTrue(Color.red(frame.getPixel(240, 10)) < Color.red(frame.getPixel(240, 630)));
        }
        String fps = (String) live.fps.last();
        assertTrue(fps, fps.contains("\ncurYuvMs: ") && fps.contains("\ncurImageSaveMs: ") && fps.endsWith("\nImageCount: 2"));

        // Settings made before the camera started reach the recording as well.
        LivePage early = new LivePage(true, true, "setVideoCapture", true, "setVideoFilePath", folder, "setPracticeId", 5);
        early.show(Device.person(240, 100, 440), 90);
        assertTrue(new File(folder + "video/frame/5/5_0.jpg").exists());
    }

    @Test
    public void imageToVideoRedrawsTheFramesAndEncodesThem() throws Exception {
        record(3, 8, 1);
        File first = new File(firstFrame(8));
        assertEquals(0, count(top(first), Color.WHITE));
        assertEquals(true, convert(8, 1, firstFrame(8)));
        assertTrue(new File(folder + "video/8.mp4").length() > 0);
        assertTrue(count(top(first), Color.WHITE) > 0);
    }

    /** The frame's top strip, where the counts are written. */
    private static Bitmap top(File frame) {
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        return Bitmap.createBitmap(bitmap, 0, 0, 200, 25);
    }

    @Test
    public void aFailedEncodingAnswersFalseAndACancelledOneNeverTrue() throws Exception {
        record(2, 9, 1);
        // Two frames over 100 s give a frame rate of 0, which FFmpeg refuses.
        assertEquals(false, convert(9, 100, firstFrame(9)));
        // A reference picture that is gone stops the redrawing: the answer is false all the same.
        assertEquals(false, convert(9, 1, folder + "gone.png"));

        UniHost.Callback cancelled = start(9, 1, firstFrame(9));
        live.call("cancelPlayback");
        // Conversions run one after another: once the next one answers, the cancelled one is over.
        convert(9, 1, firstFrame(9));
        assertNotEquals(true, cancelled.last());
    }

    @Test
    public void videoCaptureRecordsIntoTheFileUntilStopped() throws Exception {
        File video = new File(folder, "clip.mp4");
        live.call("videoCapture", video.getPath());
        Device.idle();
        assertTrue(video.exists());
        live.call("stopVideoCapture");
        Device.idle();
        assertTrue(ShadowLog.getLogsForTag("PoseDetectionView").stream().anyMatch(log -> log.msg.startsWith("saving...")));
    }
}
