/*
 * Stand-in for CameraX (a camera device's library, not served here): the analysis use case. Each
 * frame the camera hands it goes to the analyzer on the analyzer's executor; the analyzer closes
 * the frame when it is done with it.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Called by the camera with each frame while this use case is bound. */
    public void analyze(ImageProxy frame) {
        if (analyzer == null) {
            frame.close();
            return;
        }
        Analyzer current = analyzer;
        executor.execute(() -> current.analyze(frame));
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
