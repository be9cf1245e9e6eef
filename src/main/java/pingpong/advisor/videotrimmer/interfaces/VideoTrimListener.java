/*
 * Callbacks for when a trim starts, finishes with its result url, or is cancelled.
 */
package pingpong.advisor.videotrimmer.interfaces;

public interface VideoTrimListener {

    void onStartTrim();

    void onFinishTrim(String url);

    void onCancel();
}
