/*
 * Stand-in for CameraX (a camera device's library, not served here): a frame's rotation, in the
 * degrees that turn it upright.
 */
package androidx.camera.core;

public class ImageInfo {
    private final int rotationDegrees;

    public ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
