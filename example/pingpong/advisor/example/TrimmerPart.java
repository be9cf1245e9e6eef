/*
 * The example host's VideoTrimmer part: makes a short video (ffmpeg's own test picture) in a temp
 * folder, opens the trimming screen on it as the page's script does, picks a start and an end,
 * confirms, hands the screen's result to the module and prints what the callback got; then
 * compresses the trimmed video and prints that result.
 */
package pingpong.advisor.example;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import pingpong.advisor.R;
import pingpong.advisor.videotrimmer.VideoTrimmer;
import pingpong.advisor.videotrimmer.trim.VideoTrimmerActivity;

import static org.robolectric.Shadows.shadowOf;

final class TrimmerPart {

    static void run(UniHost host, Activity page) throws Exception {
        System.out.println("-- trimming a video");
        File folder = Files.createTempDirectory("trimmer").toFile();
        File source = new File(folder, "clip.mp4");
        FFmpeg.execute(new String[] {"-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25",
                "-pix_fmt", "yuv420p", source.getPath()});
        // the host's part: Robolectric's MediaMetadataRetriever reads no file, so it is told the duration
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                "4000");
        UniHost.Callback trimmed = new UniHost.Callback("trimmer");
        host.call("VideoTrimmer", "trimmer", "file://" + source.getPath(), trimmed);

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        VideoTrimmerActivity screen = Robolectric.buildActivity(VideoTrimmerActivity.class, started.intent)
                .setup().get();
        ((SeekBar) screen.findViewById(R.id.start_bar)).setProgress(1000);
        ((SeekBar) screen.findViewById(R.id.end_bar)).setProgress(2500);
        screen.findViewById(R.id.confirm_button).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.<VideoTrimmer>plugin("VideoTrimmer").onActivityResult(started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        File result = new File(((String) trimmed.last()).substring(7));
        System.out.println("source (4 s) " + source.length() + " bytes, trimmed (1.0 s to 2.5 s) " + result.length()
                + " bytes");

        System.out.println("-- compressing the trimmed video");
        UniHost.Callback compressed = new UniHost.Callback("compressVideo");
        host.call("VideoTrimmer", "compressVideo", trimmed.last(), compressed,
                new UniHost.Callback("compressVideo failed"));
        System.out.println("compressed " + new File(((String) compressed.last()).substring(7)).length() + " bytes");
    }
}
