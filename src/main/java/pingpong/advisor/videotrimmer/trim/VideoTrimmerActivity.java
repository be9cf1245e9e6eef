/*
 * The trimming screen: plays the video named by the "video-file-path" extra (file://…), offers a
 * start and an end (two SeekBars over the video's duration in ms), and on confirm cuts that part
 * with FFmpeg, off the main thread, into trimmed_<name> beside the source. It returns RESULT_OK
 * with the trimmed file's file:// path, or RESULT_CANCELED on cancel or a failed trim.
 */
package pingpong.advisor.videotrimmer.trim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;

import pingpong.advisor.R;
import pingpong.advisor.videotrimmer.interfaces.VideoTrimListener;

public class VideoTrimmerActivity extends Activity implements VideoTrimListener {
    private String sourcePath;
    private SeekBar startBar;
    private SeekBar endBar;
    private Button cancelButton;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        // strip the "file://" prefix
        sourcePath = getIntent().getStringExtra("video-file-path").substring(7);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);
        int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException ignored) {
            // nothing is left to free
        }
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(sourcePath);
        videoView.start();
        startBar = findViewById(R.id.start_bar);
        endBar = findViewById(R.id.end_bar);
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        cancelButton = findViewById(R.id.cancel_button);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton.setOnClickListener(v -> onCancel());
        confirmButton.setOnClickListener(v -> trim());
    }

    /**
     * Re-encodes the chosen part, so the cut falls exactly on the start, on another thread; the
     * result comes back on the main thread.
     */
    private void trim() {
        onStartTrim();
        File source = new File(sourcePath);
        String targetPath = source.getParent() + "/trimmed_" + source.getName();
        String start = String.valueOf(startBar.getProgress() / 1000.0);
        String length = String.valueOf((endBar.getProgress() - startBar.getProgress()) / 1000.0);
        // -y: a trimmed file left by an earlier trim is replaced
        String[] command = {"-y", "-ss", start, "-i", sourcePath, "-t", length, targetPath};
        new Thread(() -> {
            int exitCode = FFmpeg.execute(command);
            runOnUiThread(() -> {
                if (exitCode == 0) {
                    onFinishTrim("file://" + targetPath);
                } else {
                    onCancel();
                }
            });
        }).start();
    }

    @Override
    public void onStartTrim() {
        cancelButton.setEnabled(false);
        confirmButton.setEnabled(false);
    }

    @Override
    public void onFinishTrim(String url) {
        Intent data = new Intent();
        data.putExtra("video-file-path", url);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
