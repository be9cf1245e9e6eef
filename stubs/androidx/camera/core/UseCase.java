/*
 * Stand-in for CameraX (a camera device's library, not served here): what can be bound to the
 * camera; the camera provider tells each use case whether it is bound.
 */
package androidx.camera.core;

public abstract class UseCase {
    private boolean bound;

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    protected boolean isBound() {
        return bound;
    }
}
