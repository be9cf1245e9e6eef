/*
 * Native part of YuvUtils: packs a YUV_420_888 camera frame into one NV21 array. The Y plane is
 * copied first, then the chroma bytes from the V plane's buffer, which on Android already holds the
 * interleaved V U V U ... order that NV21 wants.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_soltelio_advisor_posedetection_widget_YuvUtils_convertPlanes2NV21(
        JNIEnv *env, jclass clazz, jint width, jint height, jobject y, jobject uv, jbyteArray out) {
    jlong ySize = (jlong) width * height;
    jlong uvSize = (*env)->GetDirectBufferCapacity(env, uv);
    jlong room = (*env)->GetArrayLength(env, out) - ySize;
    if (uvSize > room) {
        uvSize = room;
    }
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) ySize, (*env)->GetDirectBufferAddress(env, y));
    (*env)->SetByteArrayRegion(env, out, (jsize) ySize, (jsize) uvSize, (*env)->GetDirectBufferAddress(env, uv));
}
