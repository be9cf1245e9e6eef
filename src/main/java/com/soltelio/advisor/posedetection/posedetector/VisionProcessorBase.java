/*
 * Runs a detector on bitmaps, camera frames and NV21 buffers, as an MlImage while
 * isMlImageEnabled and as an InputImage otherwise, and hands each result to the subclass on the
 * main thread: the overlay is cleared, onSuccess adds the frame's graphics with the frame-rate
 * text, and the overlay is redrawn. A failed frame goes to onFailure, and its frame-rate text to
 * onFPS. A camera frame is closed only after its result was handled, since onSuccess may still
 * read it from the overlay. After stop, camera frames are closed unprocessed and late results
 * dropped.
 */
package com.soltelio.advisor.posedetection.posedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.BitmapMlImageBuilder;
import com.google.android.odml.image.ByteBufferMlImageBuilder;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.soltelio.advisor.posedetection.FrameMetadata;
import com.soltelio.advisor.posedetection.widget.GraphicOverlay;
import com.soltelio.advisor.posedetection.widget.YuvUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private final Executor mainExecutor;
    private boolean isShutdown;
    private long lastResultMs;

    protected VisionProcessorBase(Context context) {
        mainExecutor = ContextCompat.getMainExecutor(context);
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        long startMs = SystemClock.elapsedRealtime();
        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage image = new BitmapMlImageBuilder(bitmap).build();
            handleResult(detectInImage(image), graphicOverlay, startMs, image::close);
        } else {
            handleResult(detectInImage(InputImage.fromBitmap(bitmap, 0)), graphicOverlay, startMs, () -> { });
        }
    }

    /**
     * The frame is packed into NV21 (through YuvUtils) for the detector, and stays open for
     * onSuccess.
     */
    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        if (isShutdown) {
            image.close();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        YuvUtils.convertPlanes2NV21(width, height, image.getPlanes()[0].getBuffer(), image.getPlanes()[2].getBuffer(), nv21);
        FrameMetadata frameMetadata = new FrameMetadata(width, height, image.getImageInfo().getRotationDegrees());
        detectInNV21(ByteBuffer.wrap(nv21), frameMetadata, graphicOverlay, image::close);
    }

    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        detectInNV21(data, frameMetadata, graphicOverlay, () -> { });
    }

    private void detectInNV21(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay, Runnable release) {
        long startMs = SystemClock.elapsedRealtime();
        if (isMlImageEnabled(graphicOverlay.getContext())) {
            MlImage image = new ByteBufferMlImageBuilder(data, frameMetadata.getWidth(), frameMetadata.getHeight(), MlImage.IMAGE_FORMAT_NV21)
                    .setRotation(frameMetadata.getRotation())
                    .build();
            handleResult(detectInImage(image), graphicOverlay, startMs, () -> {
                image.close();
                release.run();
            });
        } else {
            InputImage image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                    frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
            handleResult(detectInImage(image), graphicOverlay, startMs, release);
        }
    }

    private void handleResult(Task<T> task, GraphicOverlay graphicOverlay, long startMs, Runnable release) {
        task.addOnCompleteListener(mainExecutor, done -> {
            try {
                if (isShutdown) {
                    return;
                }
                graphicOverlay.clear();
                if (done.isSuccessful()) {
                    onSuccess(done.getResult(), graphicOverlay, fpsInfo(startMs));
                } else {
                    onFailure(done.getException());
                    onFPS(fpsInfo(startMs));
                }
                graphicOverlay.postInvalidate();
            } finally {
                release.run();
            }
        });
    }

    /**
     * The frame rate is taken from the time since the previous result. Example: results 40 ms
     * apart, this one 35 ms after its frame arrived, give "FPS: 25, latency: 35 ms".
     */
    private String fpsInfo(long startMs) {
        long nowMs = SystemClock.elapsedRealtime();
        int framesPerSecond = lastResultMs > 0 && nowMs > lastResultMs ? (int) (1000 / (nowMs - lastResultMs)) : 0;
        lastResultMs = nowMs;
        return "FPS: " + framesPerSecond + ", latency: " + (nowMs - startMs) + " ms";
    }

    @Override
    public void stop() {
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract Task<T> detectInImage(MlImage image);

    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay, String fpsInfo);

    protected abstract void onFailure(Exception e);

    protected abstract void onFPS(String fpsInfo);

    protected boolean isMlImageEnabled(Context context) {
        return false;
    }
}
