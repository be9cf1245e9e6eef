/*
 * Placeholder. The plug-in does no pose classification: both constructions of
 * PoseDetectorProcessor pass runClassification = false, so nothing reaches this class. It
 * classifies nothing and gives no result.
 */
package com.soltelio.advisor.posedetection.posedetector.classification;

import android.content.Context;

import com.google.mlkit.vision.pose.Pose;

import java.util.ArrayList;
import java.util.List;

public class PoseClassifierProcessor {

    public PoseClassifierProcessor(Context context, boolean isStreamMode) {
    }

    public List<String> getPoseResult(Pose pose) {
        return new ArrayList<>();
    }
}
