/*
 * Stand-in for CameraX (a camera device's library, not served here): the preview use case. There
 * is no picture to show, so the surface provider is not kept.
 */
package androidx.camera.core;

public class Preview extends UseCase {

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
