/*
 * Declares a single onDestroy hook that a trimmer view must implement.
 */
package pingpong.advisor.videotrimmer.interfaces;

public interface IVideoTrimmerView {

    void onDestroy();
}
