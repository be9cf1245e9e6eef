/*
 * Loads the yuvutils native library when the class initializes and declares its plane-to-NV21
 * conversion entry point.
 */
package com.soltelio.advisor.posedetection.widget;

import java.nio.ByteBuffer;

public class YuvUtils {

    static {
        System.loadLibrary("yuvutils");
    }

    public static native void convertPlanes2NV21(int width, int height, ByteBuffer Y, ByteBuffer UV, byte[] out);



}
