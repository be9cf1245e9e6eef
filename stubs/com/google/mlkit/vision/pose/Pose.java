/*
 * Stand-in for ML Kit (a model, not served here): a detected pose, its landmarks in ML Kit's
 * order (nose, eyes, ears, mouth, then shoulders down to the feet); none when nobody was seen.
 */
package com.google.mlkit.vision.pose;

import java.util.List;

public class Pose {
    private final List<PoseLandmark> landmarks;

    Pose(List<PoseLandmark> landmarks) {
        this.landmarks = landmarks;
    }

    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }
}
