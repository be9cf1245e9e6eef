/*
 * Declares one processing entry point per input form: a Bitmap, a CameraX ImageProxy, or a raw
 * ByteBuffer paired with FrameMetadata. Each entry point draws its results onto the given
 * GraphicOverlay, and only the ImageProxy and ByteBuffer paths may throw MlKitException.
 */
package com.soltelio.advisor.posedetection.posedetector;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;
import com.soltelio.advisor.posedetection.FrameMetadata;
import com.soltelio.advisor.posedetection.widget.GraphicOverlay;

import java.nio.ByteBuffer;

/**
 * An interface to process the images with different vision detectors and custom image models.
 */
public interface VisionImageProcessor {

    // Bitmap version
    void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay);

    // ImageProxy Version
    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    // Byte Buffer version
    void processByteBuffer(
            ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws MlKitException;

    void stop();
}
