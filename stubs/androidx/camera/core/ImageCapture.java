/*
 * Stand-in for CameraX (a camera device's library, not served here): the still-capture use case.
 * Nothing takes pictures, so its settings are not kept.
 */
package androidx.camera.core;

import android.util.Size;

public class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    public static class Builder {
        public Builder setFlashMode(int flashMode) {
            return this;
        }

        public Builder setTargetResolution(Size targetResolution) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
