/*
 * Stand-in for ML Kit (a model, not served here): the base pose detector's options. With no model
 * behind the stand-in detector, they change nothing, so they are not kept.
 */
package com.google.mlkit.vision.pose.defaults;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

public class PoseDetectorOptions extends PoseDetectorOptionsBase {
    public static final int STREAM_MODE = 1;

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder setPreferredHardwareConfigs(int hardwareConfigs) {
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions();
        }
    }
}
