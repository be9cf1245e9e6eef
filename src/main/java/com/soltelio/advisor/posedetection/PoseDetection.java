/*
 * Bridges a native pose-detection view into a uni-app page. initComponentHostView builds the
 * PoseDetectionView and wires its listener, and most JS-callable methods forward a setting or
 * command straight to that view. Three callback fields are set from JS and read by the listener at
 * event time, so frames, FPS text and sensor angles reach JS only once the matching setter has
 * run, and keep arriving because invokeAndKeepAlive leaves the callback usable. imageToVideo runs
 * conversions on one background thread and posts each result back on the main looper, and
 * cancelPlayback can interrupt the latest one. releaseRes clears the callbacks, releases the view
 * and shuts the executor down.
 */
package com.soltelio.advisor.posedetection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.soltelio.advisor.posedetection.widget.PoseDetectionView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PoseDetection extends UniComponent<PoseDetectionView> {

    /**
     * JS callback that receives every frame's points as a JSON string; while it is null, frames
     * are dropped without error.
     */
    private UniJSCallback onFrame;
    private UniJSCallback fpsCallback;
    private UniJSCallback onSensorChanged;
    /**
     * Set only by releaseRes; once true, initComponentHostView returns null instead of building a
     * new view.
     */
    private boolean isRelease = false;
    public PoseDetection(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected PoseDetectionView initComponentHostView(Context context) {
        if (!isRelease) {
            final PoseDetectionView view = new PoseDetectionView(context);
            // One Gson instance is captured by the listener and reused for every frame rather than
            // created per call.
            Gson gson = new Gson();
            view.setListener(new PoseDetectionView.Listener() {
                @Override
                public void onSensorChanged(float angle) {
                    // The field is read when the event fires, so a callback set after the view was
                    // built still receives angles, and nulling it stops delivery.
                    if (PoseDetection.this.onSensorChanged != null)
                        PoseDetection.this.onSensorChanged.invokeAndKeepAlive(angle);
                }

                @Override
                public void onFrame(PointF[] points) {
                    if (onFrame != null)
                        onFrame.invokeAndKeepAlive(gson.toJson(points));

                }

                @Override
                public void onFPS(String fps) {
                    if (fpsCallback != null) {
                        fpsCallback.invokeAndKeepAlive(fps);
                    }
                }
            });
            return view;
        }
        return null;
    }

    @UniJSMethod(uiThread = true)
    public void initCamera() {
        getHostView().initCamera();
    }

    @UniJSMethod()
    public void hasGyroscopeSensor(UniJSCallback callback) {
        if (callback != null) {
            // invoke, unlike invokeAndKeepAlive, replies once and does not keep the callback alive
            // for later calls.
            callback.invoke(getHostView().hasGyroscopeSensor());
        }
    }

    @UniJSMethod()
    public void registerSensor() {
        getHostView().registerSensor();
    }

    @UniJSMethod()
    public void unregisterSensor() {
        getHostView().unregisterSensor();
    }

    @UniJSMethod
    public void setShowPoint(boolean showPoint) {
        getHostView().setShowPoint(showPoint);
    }

    @UniJSMethod
    public void setTeachShowPoint(boolean showPoint) {
        getHostView().setTeachShowPoint(showPoint);
    }

    @UniJSMethod
    public void setTeachFootShowPoint(boolean showPoint) {
        getHostView().setTeachShowPointFoot(showPoint);
    }

    @UniJSMethod
    public void setCatchBallShowPoint(boolean showPoint) {
        getHostView().setCatchBallShowPoint(showPoint);
    }

    @UniJSMethod
    public void setCheckPointArea(boolean checkPointArea) {
        getHostView().setCheckPointArea(checkPointArea);
    }

    @UniJSMethod
    public void setPointAreaHeight(int height) {
        getHostView().setPointAreaHeight(height);
    }

    @UniJSMethod
    public void setPointAreaWidth(int width) {
        getHostView().setPointAreaWidth(width);
    }

    @UniJSMethod
    public void setDebug(boolean debug) {

        getHostView().setDebug(debug);
    }

    /***
     * 释放资源
     */
    @UniJSMethod
    public void releaseRes() {
        // Callbacks are cleared before the view is released, so no listener event reaches JS
        // during teardown.
        onSensorChanged = null;
        fpsCallback = null;
        onFrame = null;
        getHostView().release();
        // The flag is set before createViewImpl, so any host-view creation triggered from there
        // goes through initComponentHostView and gets null.
        isRelease = true;
        createViewImpl();
        destroy();
        // After shutdown the executor rejects new tasks, so imageToVideo cannot queue work on this
        // component again.
        executorService.shutdown();
    }

    @UniJSMethod
    public void changeCamera() {
        getHostView().changeCamera();
    }

    @UniJSMethod()
    public void videoCapture(String path) {
        getHostView().videoCapture(path);
    }

    @UniJSMethod
    public void stopVideoCapture() {
        getHostView().stopVideoCapture();
    }

    @UniJSMethod
    public void getSavedPath(UniJSCallback callback) {
        if (callback != null) {
            // invokeAndKeepAlive lets JS pass the same callback to repeated getSavedPath calls.
            callback.invokeAndKeepAlive(getHostView().getSavedPath());
        }
    }

    @UniJSMethod
    public void setSensorLandscape(boolean sensorLandscape) {
        Log.e("sensorLandscape: ", Boolean.toString(sensorLandscape));
        getHostView().setSensorLandscape(sensorLandscape);
    }

    @UniJSMethod()
    public void setOnSensorChanged(UniJSCallback onSensorChanged) {
        this.onSensorChanged = onSensorChanged;
    }

    @UniJSMethod
    public void setOnFrame(UniJSCallback onFrame) {
        this.onFrame = onFrame;
    }

    @UniJSMethod
    public void getWidth(UniJSCallback callback) {
        if (callback != null)
            callback.invoke(getHostView().getWidth());
    }

    @UniJSMethod
    public void getHeight(UniJSCallback callback) {
        if (callback != null)
            callback.invoke(getHostView().getHeight());
    }

    @UniJSMethod
    public void setHandDirection(int handDirection) {
        getHostView().setHandDirection(handDirection);
    }

    @UniJSMethod
    public void setDeviceBrand(String brand) {
        getHostView().setDeviceBrand(brand);
    }

    @UniJSMethod
    public void setDeviceModel(String model) {
        getHostView().setDeviceModel(model);
    }

    @UniJSMethod
    public void setVideoCapture(boolean videoCapture) {
        getHostView().setVideoCapture(videoCapture);
        
    }

    @UniJSMethod
    public void setVideoFilePath(String videoFilePath) {
        getHostView().setVideoFilePath(videoFilePath);
    }

    @UniJSMethod
    public void setPracticeId(int practiceId) {
        getHostView().setPracticeId(practiceId);
    }

    @UniJSMethod
    public void setSuccessCount(int count) {
        getHostView().setSuccessCount(count);
    }

    @UniJSMethod
    public void setTotalCount(int count) {
        getHostView().setTotalCount(count);
    }

    @UniJSMethod
    public void setStrainDuration(int duration){
        getHostView().setStrainDuration(duration);
    }

    /**
     * A single worker means conversions queue up and run one after another in call order, never in
     * parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Holds only the most recent submission; each imageToVideo call overwrites it, so
     * cancelPlayback reaches only the last task.
     */
    private Future<?> futureTask;

    @UniJSMethod(uiThread = false) // 确保方法在非UI线程中执行
    public void imageToVideo(String imageFolderPath, int practiceId, String referencePicturePath, UniJSCallback callback) {
        // 提交任务到线程池并获取Future
        futureTask = executorService.submit(() -> {
            try {
                // 检查任务是否被中断
                if (Thread.currentThread().isInterrupted()) {
                    System.out.println("线程被中断，任务终止");
                    return;
                }

                // The conversion runs on the worker thread and blocks it until it finishes, so
                // later queued tasks wait.
                Boolean success = getHostView().imageToVideo(imageFolderPath, referencePicturePath, practiceId);

                // 在主线程中返回结果
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.invoke(success);
                    }
                });
            } catch (Exception e) {
                // 捕获中断异常并终止任务
                if (Thread.currentThread().isInterrupted()) {
                    System.out.println("任务中断，异常信息：" + e.getMessage());
                } else {
                    // Any other failure is answered as a failed conversion.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.invoke(false);
                        }
                    });
                }
            }
        });
    }

    // 取消方法
    @UniJSMethod
    public void cancelPlayback() {
        // Tasks that are already done are left alone; for a running task, cancel(true) interrupts
        // the worker, and the conversion stops only if it responds to that interrupt.
        if (futureTask != null && !futureTask.isDone()) {
            futureTask.cancel(true); // 中断线程
            System.out.println("任务已取消");
        }
    }

    @UniJSMethod
    public void stopPreview() {
        getHostView().stopPreview();
    }

    @UniJSMethod
    public void setFPSCallback(UniJSCallback callback) {
        this.fpsCallback = callback;
    }

    @UniJSMethod
    public void setErrorType(int errorType) {
        getHostView().setErrorType(errorType);
    }

    @UniJSMethod()
    public void isBackCamera(UniJSCallback callback){
        if (callback != null)
            callback.invoke(getHostView().isBackCamera());
    }

    @UniJSMethod
    public void setLog(String msg){
        // Lets JS write a message to the Android log at error level under a fixed tag.
        Log.e("setLog:",msg);
    }
}
