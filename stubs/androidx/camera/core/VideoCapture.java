/*
 * Stand-in for CameraX (a camera device's library, not served here): the video use case, with no
 * encoder behind it, so its frame rate is not kept. startRecording creates the given file and
 * stopRecording reports it saved; while the use case is not bound to the camera, startRecording
 * reports an error instead.
 */
package androidx.camera.core;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 2;

    private File recording;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        if (!isBound()) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a camera", null));
            return;
        }
        try {
            options.file.createNewFile();
        } catch (IOException e) {
            executor.execute(() -> callback.onError(ERROR_FILE_IO, e.getMessage(), e));
            return;
        }
        this.recording = options.file;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        if (recording == null) {
            return;
        }
        OutputFileResults results = new OutputFileResults(Uri.fromFile(recording));
        OnVideoSavedCallback saved = callback;
        recording = null;
        executor.execute(() -> saved.onVideoSaved(results));
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, @Nullable Throwable cause);
    }

    public static class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static class Builder {
        public Builder setVideoFrameRate(int videoFrameRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
