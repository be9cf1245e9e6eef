/*
 * Empty class with no members and no listener behaviour defined.
 */
package pingpong.advisor.videotrimmer.interfaces;

public class VideoCompressListener {
}
