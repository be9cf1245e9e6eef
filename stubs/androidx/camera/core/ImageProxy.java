/*
 * Stand-in for CameraX (a camera device's library, not served here): one YUV_420_888 camera frame
 * over direct buffers, laid out as an Android camera gives them: the Y plane, then the V and U
 * planes over one interleaved V U V U ... block, V starting at its first byte and U at its second,
 * each one byte short of the block.
 */
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class ImageProxy implements AutoCloseable {
    private final int width;
    private final int height;
    private final ImageInfo imageInfo;
    private final PlaneProxy[] planes;
    private boolean closed;

    /** Builds the frame from NV21 data: width * height luma bytes, then the V U pairs. */
    public ImageProxy(byte[] nv21, int width, int height, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.imageInfo = new ImageInfo(rotationDegrees);
        ByteBuffer data = ByteBuffer.allocateDirect(nv21.length).put(nv21);
        int ySize = width * height;
        int chromaSize = nv21.length - ySize - 1;
        planes = new PlaneProxy[]{
                new PlaneProxy(data.slice(0, ySize), width, 1),
                new PlaneProxy(data.slice(ySize + 1, chromaSize), width, 2),
                new PlaneProxy(data.slice(ySize, chromaSize), width, 2)};
    }

    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public static class PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        PlaneProxy(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getRowStride() {
            return rowStride;
        }

        public int getPixelStride() {
            return pixelStride;
        }
    }
}
