/*
 * Stand-in for CameraX (a camera device's library, not served here): thrown when the camera's
 * information can't be read.
 */
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
}
