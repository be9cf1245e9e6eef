/*
 * Tests of the VideoTrimmer module as the host calls it: trimming on the trimming screen, compressing,
 * cleaning a folder, then the error paths.
 */
package pingpong.advisor.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import pingpong.advisor.R;
import pingpong.advisor.example.UniHost;
import pingpong.advisor.videotrimmer.trim.VideoTrimmerActivity;

/**
 * Exercises the VideoTrimmer module under Robolectric as a page's host would drive it. setUp
 * builds a plain page activity, a UniHost over it and a 2 s, 160x120, 10 fps test clip. Each test
 * calls module methods by name through host.call. The trimmer path starts VideoTrimmerActivity for
 * a result: openScreen catches that start and records its request code, and handResult later hands
 * the screen's result back to the module with that code, so openScreen must run before each
 * handResult.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    /**
     * Holds the source clip, and the tests expect the module's trimmed_ and compressed_ outputs
     * beside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity page;
    private UniHost host;
    private File video;
    /**
     * Set by each openScreen; the error test adds one to it to get a code the module never issued.
     */
    private int requestCode;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        host = new UniHost(page);
        video = new File(folder.getRoot(), "clip.mp4");
        FFmpeg.execute(new String[] {"-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-pix_fmt", "yuv420p", video.getPath()});
        // Robolectric's retriever reads no file and reports only registered metadata, so the
        // duration is given here; 2000 ms matches duration=2.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }

    @Test
    public void trimmerGivesTheChosenPart() throws Exception {
        UniHost.Callback callback = new UniHost.Callback();
        VideoTrimmerActivity screen = openScreen(callback);
        ((SeekBar) screen.findViewById(R.id.start_bar)).setProgress(500);
        ((SeekBar) screen.findViewById(R.id.end_bar)).setProgress(1500);
        screen.findViewById(R.id.confirm_button).performClick();
        handResult(screen);
        File trimmed = new File(folder.getRoot(), "trimmed_clip.mp4");
        assertEquals(List.of("file://" + trimmed.getPath()), callback.received);
        // Prints the container duration as a bare number, such as 1.000000.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", trimmed.getPath()).start();
        assertEquals(1.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.15);
    }

    @Test
    public void compressVideoGivesCompressedFile() throws Exception {
        // A one-element array, so the anonymous callback can write to a local it captures.
        boolean[] onMainThread = {true};
        UniHost.Callback ok = new UniHost.Callback() {
            @Override
            public void invoke(Object data) {
                onMainThread[0] = Looper.getMainLooper().isCurrentThread();
                super.invoke(data);
            }
        };
        host.call("VideoTrimmer", "compressVideo", "file://" + video.getPath(), ok, new UniHost.Callback());
        File compressed = new File(folder.getRoot(), "compressed_clip.mp4");
        assertEquals(List.of("file://" + compressed.getPath()), ok.received);
        // The answer was already there when host.call returned, and it was not given on the main
        // thread.
        assertFalse(onMainThread[0]);
        // Within full HD, the size and the orientation stay.
        assertEquals("160x120", size(compressed));
        // A portrait clip whose long side is 1920: orientation alone must not count it as over
        // full HD. Its 0.2 s length keeps the encoding short.
        File portrait = new File(folder.getRoot(), "portrait.mp4");
        FFmpeg.execute(new String[] {"-f", "lavfi", "-i", "testsrc=duration=0.2:size=1080x1920:rate=10",
                "-pix_fmt", "yuv420p", portrait.getPath()});
        host.call("VideoTrimmer", "compressVideo", "file://" + portrait.getPath(), ok, new UniHost.Callback());
        assertEquals("1080x1920", size(new File(folder.getRoot(), "compressed_portrait.mp4")));
    }

    private static String size(File video) throws Exception {
        // Prints the first video stream's size as WxH, matching strings such as 160x120.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=width,height", "-of", "csv=p=0:s=x", video.getPath()).start();
        return new String(probe.getInputStream().readAllBytes()).trim();
    }

    @Test
    public void cleanDirectoryDeletesEverythingUnderIt() throws Exception {
        // The file sits two folders deep, so only a recursive delete empties the root.
        Files.writeString(new File(folder.newFolder("a", "b"), "c.txt").toPath(), "c");
        VideoTrimmer.cleanDirectory(folder.getRoot());
        // The root itself stays, since list() still answers, but it is empty.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void errorsGiveNoResultOrReachFail() throws Exception {
        UniHost.Callback callback = new UniHost.Callback();
        VideoTrimmerActivity screen = openScreen(callback);
        screen.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, handResult(screen));
        screen = openScreen(callback);
        // With the source gone, confirming has to fail, and the screen ends canceled.
        video.delete();
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, handResult(screen));
        // An OK result under a request code the module did not issue must be ignored.
        host.<VideoTrimmer>plugin("VideoTrimmer").onActivityResult(requestCode + 1,
                Activity.RESULT_OK, new Intent().putExtra("video-file-path", "file://" + video.getPath()));
        // None of the three results above may reach the callback.
        assertEquals(List.of(), callback.received);

        UniHost.Callback ok = new UniHost.Callback();
        UniHost.Callback fail = new UniHost.Callback();
        // A missing file makes compressVideo throw out of host.call instead of answering fail.
        assertThrows(Exception.class, // the video is gone now
                () -> host.call("VideoTrimmer", "compressVideo", "file://" + video.getPath(), ok, fail));
        // The name ends in .mp4 but the content is text, so the command fails and only fail hears
        // of it.
        File text = folder.newFile("text.mp4");
        Files.writeString(text.toPath(), "not a video");
        host.call("VideoTrimmer", "compressVideo", "file://" + text.getPath(), ok, fail);
        assertEquals(List.of("Command execution failed."), fail.received);
        assertEquals(List.of(), ok.received);
    }

    private VideoTrimmerActivity openScreen(UniHost.Callback callback) throws Exception {
        host.call("VideoTrimmer", "trimmer", "file://" + video.getPath(), callback);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        assertEquals(VideoTrimmerActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the intent the module
        // sent.
        return Robolectric.buildActivity(VideoTrimmerActivity.class, started.intent).setup().get();
    }

    /** Waits for the screen to finish, then hands its result to the module as the host does. */
    private int handResult(VideoTrimmerActivity screen) throws Exception {
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper so that work posted there can
        // run. If the screen never finishes, whatever result it holds is still handed on.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(screen);
        host.<VideoTrimmer>plugin("VideoTrimmer").onActivityResult(requestCode, shadow.getResultCode(),
                shadow.getResultIntent());
        return shadow.getResultCode();
    }
}
