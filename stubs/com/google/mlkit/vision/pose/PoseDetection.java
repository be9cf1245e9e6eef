/*
 * Stand-in for ML Kit's pose detection (a model, not served here). There is no model: the
 * detectors see the person that the driver placed before the camera with placePerson, 33 landmark
 * positions in image coordinates in ML Kit's order, or nobody after placePerson().
 */
package com.google.mlkit.vision.pose;

import android.graphics.PointF;

public final class PoseDetection {
    private static volatile PointF[] person = new PointF[0];

    private PoseDetection() {
    }

    public static PoseDetector getClient(PoseDetectorOptionsBase options) {
        return new PoseDetector();
    }

    /** Driver: the person before the camera, or nobody when no positions are given. */
    public static void placePerson(PointF... landmarks) {
        person = landmarks.clone();
    }

    static PointF[] person() {
        return person;
    }
}
