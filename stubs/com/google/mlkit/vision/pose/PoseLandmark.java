/*
 * Stand-in for ML Kit (a model, not served here): one body point of a pose, in image coordinates.
 */
package com.google.mlkit.vision.pose;

import android.graphics.PointF;

public class PoseLandmark {
    private final PointF position;

    PoseLandmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
