/*
 * Stand-in for ML Kit (a model, not served here): the options a pose detector is created with.
 */
package com.google.mlkit.vision.pose;

public abstract class PoseDetectorOptionsBase {
}
