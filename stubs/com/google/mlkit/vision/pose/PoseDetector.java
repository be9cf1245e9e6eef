/*
 * Stand-in for ML Kit's pose detector (a model, not served here): each image yields the pose of
 * the person placed before the camera (see PoseDetection).
 */
package com.google.mlkit.vision.pose;

import android.graphics.PointF;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class PoseDetector {

    PoseDetector() {
    }

    public Task<Pose> process(InputImage image) {
        return Tasks.forResult(seen());
    }

    public Task<Pose> process(MlImage image) {
        return Tasks.forResult(seen());
    }

    /** Nothing to free: no model is loaded. */
    public void close() {
    }

    private static Pose seen() {
        List<PoseLandmark> landmarks = new ArrayList<>();
        for (PointF position : PoseDetection.person()) {
            landmarks.add(new PoseLandmark(new PointF(position.x, position.y)));
        }
        return new Pose(landmarks);
    }
}
