/*
 * Describes one NV21 frame handed to a VisionImageProcessor: its width and height in the buffer,
 * and the rotation in degrees that turns it upright.
 */
package com.soltelio.advisor.posedetection;

public class FrameMetadata {
    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
