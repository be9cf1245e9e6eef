/*
 * Shows a live camera preview, or frames of a looping local video, with a pose detector running on
 * every frame and its result drawn on a GraphicOverlay. Setters keep training settings such as
 * hand side, error type and practice id in fields, and forward them to the PoseDetectorProcessor
 * once it exists. initCamera builds that processor and copies the listener and the stored
 * settings into it. The view is its own LifecycleOwner: window attach, visibility
 * and detach drive the registry, so CameraX binding follows the view on screen. Accelerometer and
 * magnetometer readings become a tilt angle in degrees, delivered through Listener, and release
 * tears the whole chain down.
 */
package com.soltelio.advisor.posedetection.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import com.soltelio.advisor.posedetection.R;
import com.soltelio.advisor.posedetection.posedetector.PoseDetectorProcessor;
import com.soltelio.advisor.posedetection.posedetector.VisionImageProcessor;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.Executor;

/**
 * Because the view listens to its own sensors and surface texture, callers still drive sensor
 * registration, initCamera and release explicitly; only the lifecycle follows window state on its
 * own.
 */
public class PoseDetectionView extends RelativeLayout implements SensorEventListener, LifecycleOwner, TextureView.SurfaceTextureListener {
    private static final String TAG = "PoseDetectionView";
    private Context mContext;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ProcessCameraProvider cameraProvider;
    private ImgHelper imgHelper;
    private MediaPlayer mediaPlayer;
    private  String videoPath;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private VideoCapture videoCapture;
    private VisionImageProcessor imageProcessor;
    /**
     * setupCamera sets this on every bind. The next analysed frame then reports its size and
     * mirroring to the overlay once, and the analyzer clears it, so rotation and flip are not
     * recomputed per frame.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;
    /**
     * Handed to CameraX through getLifecycle. Window callbacks advance it, and release moves it to
     * DESTROYED and then drops it.
     */
    private LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private SensorManager sensorManager;
    private Sensor acc_sensor;
    private Sensor mag_sensor;
    private Sensor gyroscope_sensor;
    /**
     * The latest accelerometer and magnetometer vectors. Each sensor event replaces one of them,
     * and r (rotation matrix) and values (azimuth, pitch, roll in radians) are recomputed from
     * both.
     */
    float accValues[] = new float[3];
    float magValues[] = new float[3];
    float[] r = new float[9];
    float values[] = new float[3];
    private Listener mListener;
    private boolean sensorLandscape = false;
    private boolean isBackCamera = false;
    private boolean hasBothCamera = false;
    private boolean isShowPoint = false;
    private boolean isTeachShowPoint = false;
    private boolean isTeachShowPointFoot = false;
    private boolean isCatchBallShowPoint = false;
    private boolean isRight = false;
    private boolean isCheckPointArea = false;
    private boolean isByVideoDetection = false; // 是否通过视频检测

    private int pointAreaWidth;
    private int pointAreaHeight;
    /**
     * Kept as the user's chosen side. setHandDirection may pass the opposite value to the
     * processor depending on the active lens.
     */
    private int handDirection = 1; // left 1 or right 2
    private int errorType = 0;
    private int frameCount = 0;
    private String deviceBrand;
    private String deviceModel;
    /**
     * -1 means no practice selected yet; deleteThumbDirectory refuses to delete while it is -1 or
     * while videoFilePath is empty.
     */
    private int practiceId = -1;
    private int duration = 60;
    private boolean needExchangeLHLandmarks = false;
    private boolean isVideoCapture = false; // 是否录制视频
    private String videoFilePath = "";
    private ImageCapture mImageCapture;


    public boolean isBackCamera() {
        return isBackCamera;
    }


    /**
     * Like the other forwarding setters, instanceof is false for a null processor. A call made
     * before initCamera's provider callback therefore only updates the field, which initCamera
     * copies into the processor.
     */
    public void setErrorType(int errorType) {
        this.errorType = errorType;
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setCurrentErrorType(errorType);
        }
    }

    /**
     * The view's own flag treats 1 as left and any other value as right. The processor gets the
     * opposite side only when the back lens is active and a front lens also exists. For example, 1
     * with the back camera on a two-camera device sends 2, while a back-only device keeps 1.
     */
    public void setHandDirection(int handDirection) {
        Log.d(TAG, "handDirection " + handDirection);
        this.handDirection = handDirection;
        if (handDirection == 1) {
            isRight = false;
        } else {
            isRight = true;
        }
        if(imageProcessor instanceof PoseDetectorProcessor) {
            if(isBackCamera && hasBothCamera) {
                // 使用后置摄像头时左右手互换
                ((PoseDetectorProcessor) imageProcessor).setHandDirection(handDirection == 1 ? 2 : 1);
            } else {
                ((PoseDetectorProcessor) imageProcessor).setHandDirection(handDirection);
            }
        }
    }

    public void setDeviceBrand(String brand) {
        deviceBrand = brand;
        checkSetNeedExchangeLHLandmarks();
    }

    public void setDeviceModel(String model) {
        deviceModel = model;
        checkSetNeedExchangeLHLandmarks();
    }

    public void setSensorLandscape(boolean enabled) {
        this.sensorLandscape = enabled;
    }

    /**
     * Recomputed from both fields whenever either setter runs, so the order of setDeviceBrand and
     * setDeviceModel does not matter. It is true only for brand exactly "rockchip" with a model
     * starting "YF_"; a null model gives false. The flag also turns off image flipping in the
     * analyzer.
     */
    private void checkSetNeedExchangeLHLandmarks() {
        if ("rockchip".equals(deviceBrand) && deviceModel != null && deviceModel.startsWith("YF_")) {
            this.needExchangeLHLandmarks = true;
        } else {
            this.needExchangeLHLandmarks = false;
        }
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setNeedExchangeLHLandmarks(this.needExchangeLHLandmarks);
        }
    }

    /**
     * Only toggles the flag here and in the processor, plus frame-count logging; recording itself
     * is started by videoCapture(String).
     */
    public void setVideoCapture(boolean isVideoCapture) {
        this.isVideoCapture = isVideoCapture;
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setVideoCapture(isVideoCapture);
        }
    }

    public void setPracticeId(int practiceItemId) {
        this.practiceId = practiceItemId;
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setPracticeId(practiceItemId);
        }
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
        if (imageProcessor instanceof PoseDetectorProcessor) {
            Log.d(TAG, "1");
            ((PoseDetectorProcessor) imageProcessor).setVideoFilePath(videoFilePath);
        }
    }

    /**
     * Unlike most setters, nothing is stored in a field. A count given before the processor exists
     * is dropped, and so is the total below.
     */
    public void setSuccessCount(int successCount) {
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setSuccessCount(successCount);
        }
    }

    public void setTotalCount(int totalCount) {
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setTotalCount(totalCount);
        }
    }

    public void setStrainDuration(int strainDuration) {
        this.duration = strainDuration;
        if (imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setStrainDuration(strainDuration);
        }
    }

    public void setPointAreaWidth(int width) {
        pointAreaWidth = width;
    }

    public void setPointAreaHeight(int height) {
        pointAreaHeight = height;
    }

    public void setCheckPointArea(boolean check) {
        isCheckPointArea = check;
    }

    public void setTeachShowPoint(boolean teachShowPoint) {
        this.isTeachShowPoint = teachShowPoint;
    }


    public void setTeachShowPointFoot(boolean teachShowPointFoot) {
        this.isTeachShowPointFoot = teachShowPointFoot;
    }

    public void setCatchBallShowPoint(boolean catchBallShowPoint) {
        this.isCatchBallShowPoint = catchBallShowPoint;
    }

    /**
     * The display flags are read on every frame by the analyzer and onSurfaceTextureUpdated, so a
     * change shows on the next frame without touching the processor.
     */
    public void setShowPoint(boolean showPoint) {
        isShowPoint = showPoint;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public PoseDetectionView(Context context) {
        this(context, null);
    }

    public PoseDetectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sensors are looked up once. getDefaultSensor returns null when a sensor type is missing,
     * which is why hasGyroscopeSensor checks for null before use.
     */
    public PoseDetectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        acc_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mag_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly to this RelativeLayout, so
        // the ids below are found among its own children.
        View v = inflate(mContext, R.layout.pose_detection_layout, this);
        previewView = v.findViewById(R.id.preview_view);
        graphicOverlay = v.findViewById(R.id.graphic_overlay);
        textureView = v.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        // PlayerVideo reads this fixed file when the texture surface becomes available.
        videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/poseDetection5.mp4"; // 本地视频完整路径
        // Exactly one surface is visible. The preview feeds the camera path, and the texture view
        // feeds the video path through the SurfaceTextureListener callbacks.
        if(isByVideoDetection) {
            previewView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
        }
    }

    /**
     * Asynchronous: the provider future completes on the main executor, and only then are the use
     * cases, processor and analyzer built, the lens chosen and the camera bound. Any exception in
     * that block, including camera info being unavailable, is printed and leaves the camera
     * unbound.
     */
    public void initCamera() {
        Log.d(TAG, "init camera");
        if(!isByVideoDetection) {
            ListenableFuture<ProcessCameraProvider> instance = ProcessCameraProvider.getInstance(mContext);
            instance.addListener(() -> {
                try {
                    cameraProvider = instance.get();
                    mImageCapture = new ImageCapture.Builder()
                            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                            .setTargetResolution(new Size(1280,720))
                            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                            .build();
                    preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    imageAnalysis = new ImageAnalysis.Builder().build();
                    videoCapture = new VideoCapture.Builder()
                            .setVideoFrameRate(30)
                            .build();
                    PoseDetectorOptions options =
                            new PoseDetectorOptions.Builder()
                                    .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                                    // 预处理所需的硬件配置
                                    .setPreferredHardwareConfigs(2)
                                    .build();
                    // The listener and the stored settings are copied in here. The counts are not
                    // stored, so they reach the processor only through setter calls made after
                    // this point. checkDefaultCamera later resends the hand direction with the
                    // lens known.
                    imageProcessor = new PoseDetectorProcessor(mContext,options, true, true, true, false,true);
                    ((PoseDetectorProcessor) imageProcessor).setListener(mListener);
                    ((PoseDetectorProcessor) imageProcessor).setHandDirection(handDirection);
                    ((PoseDetectorProcessor) imageProcessor).setNeedExchangeLHLandmarks(needExchangeLHLandmarks);
                    ((PoseDetectorProcessor) imageProcessor).setCurrentErrorType(errorType);
                    ((PoseDetectorProcessor) imageProcessor).setPracticeId(practiceId);
                    ((PoseDetectorProcessor) imageProcessor).setStrainDuration(duration);
                    ((PoseDetectorProcessor) imageProcessor).setVideoFilePath(videoFilePath);
                    ((PoseDetectorProcessor) imageProcessor).setVideoCapture(isVideoCapture);
                    Log.d(TAG, "new processor");
                    // The analyzer runs on the main thread. Detection and overlay updates
                    // therefore run on the same thread as the setters and the fields they write.
                    Executor executor = ContextCompat.getMainExecutor(mContext);
                    imageAnalysis.setAnalyzer(executor, imageProxy -> {
                        // The flags are copied into the overlay on every frame, before the frame
                        // itself is handed over.
                        graphicOverlay.setDraw(isShowPoint);
                        // 范本动作是否显示骨骼点
                        graphicOverlay.setTeachDraw(isTeachShowPoint);
                        graphicOverlay.setTeachDrawFoot(isTeachShowPointFoot);
                        // 颠球示范的动作是否显示骨骼点
                        graphicOverlay.setCatchBallDraw(isCatchBallShowPoint);
                        graphicOverlay.setRightHand(isRight);
                        graphicOverlay.setImageProxy(imageProxy);
                        if (needUpdateGraphicOverlayImageSourceInfo) {
                            // Front-camera frames are drawn mirrored. The landmark-swap device
                            // case forces no mirroring whatever the lens.
                            boolean isImageFlipped = !isBackCamera;
                            if (needExchangeLHLandmarks) {
                                isImageFlipped = false;
                            }
                            int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                            Log.d(TAG, "rotationDegrees " + rotationDegrees + ", isImageFlipped "
                                    + isImageFlipped);
                            // At 90 or 270 degrees the buffer is sideways to the display, so the
                            // sizes are swapped. A 640x480 frame at 90 is reported to the overlay
                            // as 480x640.
                            if (rotationDegrees == 0 || rotationDegrees == 180 ) {
                                graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
                            } else {
                                graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
                            }
                            needUpdateGraphicOverlayImageSourceInfo = false;
                        }
                        try {
                            // Counts every analysed frame since creation and is never reset here;
                            // it is only logged while recording is flagged.
                            frameCount++;
                            if(isVideoCapture) {
                                Log.d(TAG, "frameCount:"+frameCount);
                            }
                            // An MlKitException is printed and skipped, so one failed frame does
                            // not stop the analyzer.
                            imageProcessor.processImageProxy(imageProxy, graphicOverlay);
                        } catch (MlKitException e) {
                            e.printStackTrace();
                        }
                    });

                    // The lens has to be decided before setupCamera builds its selector from
                    // isBackCamera.
                    checkDefaultCamera();

                    setupCamera();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(mContext));
        }
    }





    /**
     * Does nothing until initCamera's callback has built the use case. Success and failure are
     * only logged, on the main thread.
     */
    public void videoCapture(String filename) {

        if(videoCapture != null) {
            Log.e(TAG, "filename: " + filename);
            videoCapture.startRecording(
                        new VideoCapture.OutputFileOptions.Builder(new File(filename)).build(),
                        // 回调在主线程中执行
                        CameraXExecutors.mainThreadExecutor(),
                        new VideoCapture.OnVideoSavedCallback() {
                                @Override
                                public void onVideoSaved(VideoCapture.OutputFileResults outputFileResults) {
                                        // 视频保存成功
                                    Log.e(TAG, "saving..." + outputFileResults.getSavedUri());
                                }

                                @Override
                                public void onError(int videoCaptureError, String message, @Nullable Throwable cause) {
                                        // 视频保存失败
                                    Log.e(TAG, "error...");
                                }
                        });
        }
    }


    /**
     * Ends a recording started by videoCapture(String), which then fires its saved or error
     * callback.
     */
    public void stopVideoCapture() {
        if(videoCapture != null)
            videoCapture.stopRecording();
    }

    /**
     * Casts the processor directly, so it must already exist as a PoseDetectorProcessor, or this
     * throws. It passes the landmarks and the per-frame hand, error, count and duration data
     * collected by the processor to ImgHelper.imageToVideo, together with the folder, reference
     * picture and practice id, and returns that result.
     */
    public Boolean imageToVideo(String imageFolderPath, String referencePicturePath, int practiceId) {
        Log.d(TAG, "landmarkslen:" + ((PoseDetectorProcessor) imageProcessor).getLandmarks().size());
        return ImgHelper.imageToVideo(imageFolderPath, referencePicturePath, practiceId, ((PoseDetectorProcessor) imageProcessor).getLandmarks(), ((PoseDetectorProcessor) imageProcessor).getHandDirectionSet(), ((PoseDetectorProcessor) imageProcessor).getErrorTypeSet(),((PoseDetectorProcessor) imageProcessor).getSuccessCountSet(),((PoseDetectorProcessor) imageProcessor).getTotalCountSet(),((PoseDetectorProcessor) imageProcessor).getStrainDuration());
    }

    public Boolean deleteThumbDirectory() {
        if(!videoFilePath.isEmpty() && practiceId != -1) {
            // Plain concatenation, so videoFilePath must end with a separator. "/sdcard/app/" and
            // practiceId 7 give "/sdcard/app/video/frame/7".
            return ImgHelper.deleteFilesInDirectory(videoFilePath+"video/frame/"+practiceId);
        }
        else {
            Log.d(TAG, "videoFilePath is empty or practiceId < 0");
            return false;
        }

    }

    public static Uri getContentUri(Context context, String path) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { path }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/file");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
        return uri;
    }

    /**
     * Returns only the path part of the external video collection uri, not a file system path.
     */
    public String getSavedPath() {
       return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath();
    }


    /**
     * Converts a point from image coordinates to overlay view coordinates using the graphic's own
     * translateX and translateY.
     */
    private PointF getTranslatePointF(PointF point, GraphicOverlay.Graphic graphic) {
        PointF pointF = new PointF();
        pointF.x = graphic.translateX(point.x);
        pointF.y = graphic.translateY(point.y);
        return pointF;
    }

    /**
     * Prefers the front lens and falls back to the back lens only when no front lens exists.
     * Calling setHandDirection again makes the processor's side reflect the new isBackCamera and
     * hasBothCamera.
     */
    private void checkDefaultCamera() throws CameraInfoUnavailableException {
        boolean hasFront = cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
        boolean hasBack = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        hasBothCamera = hasFront && hasBack;

        if(hasFront) {
            isBackCamera = false;
        } else {
            isBackCamera = true;
        }
        setHandDirection(handDirection);
    }

    /**
     * Unbinds everything first so the same preview and analysis use cases can be attached to the
     * newly selected lens. Binding to this view means frames flow only while the registry is at
     * least STARTED, that is, while the window is visible.
     */
    private void setupCamera() {
        if (cameraProvider != null) {
            // Unbind everything before rebind
            cameraProvider.unbindAll();
        }
        needUpdateGraphicOverlayImageSourceInfo = true;
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(isBackCamera ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT).build();

        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, videoCapture);
    }

    public void setDebug(boolean enabled) {
        if(imageProcessor instanceof PoseDetectorProcessor) {
            ((PoseDetectorProcessor) imageProcessor).setDebug(enabled);
        }
        ImgHelper.setDebug(enabled);
    }

    /**
     * Unbinding stops preview and analysis; changeCamera or a new initCamera binds them again.
     */
    public void stopPreview() {
        if(cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    /**
     * Flips the lens, rebinds, and then resends the hand direction, because the swap rule depends
     * on the active lens. A device with one lens keeps it.
     */
    public void changeCamera() {
        if (!hasBothCamera) {
            return;
        }
        isBackCamera = !isBackCamera;
        setupCamera();
        setHandDirection(handDirection);
    }

    /**
     * True only when the gyroscope exists and reports a nonzero maximum FIFO event count.
     */
    public boolean hasGyroscopeSensor() {
        return gyroscope_sensor != null && gyroscope_sensor.getFifoMaxEventCount() > 0;
    }

    /**
     * Only accelerometer and magnetometer are registered, both at game rate, since they are all
     * onSensorChanged combines. Each call should be paired with unregisterSensor, which removes
     * this listener from every sensor.
     */
    public void registerSensor() {
        sensorManager.registerListener(this, acc_sensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, mag_sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Updates whichever vector the event carries, then derives orientation from both. In landscape
     * it reports roll (values[2]), otherwise pitch (values[1]), converted from radians to degrees:
     * a pitch of -0.5236 rad gives about -30.
     */
    @Override
    public void onSensorChanged(SensorEvent event ) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            accValues = event.values.clone();
        } else
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            magValues = event.values.clone();
        }

        SensorManager.getRotationMatrix(r,null,accValues,magValues); // 旋转矩阵
        SensorManager.getOrientation(r,values); // 弧度
        Listener listener = this.mListener;
        if (listener != null) {
            // 横屏时取 roll，否则取 pitch，并换算成角度
            float angle = sensorLandscape ? BigDecimal.valueOf(values[2]).floatValue()
                    : BigDecimal.valueOf(values[1]).floatValue();
            listener.onSensorChanged((float) (180 * angle / Math.PI));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Attaching only reaches CREATED; the camera starts once visibility reports VISIBLE.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check is needed because release may already have cleared the registry. Reaching
        // DESTROYED lets CameraX drop the use cases bound to this owner.
        if (mLifecycleRegistry != null) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        } else if (visibility == GONE || visibility == INVISIBLE) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    /**
     * The processor, if the camera was set up, is stopped first; then references, children, the
     * parent link, the frame thumbnails and the lifecycle are released. Afterwards the view cannot
     * be set up again because the context and registry are gone.
     */
    public void release() {
        Log.d("console", "release: ");
        mContext = null;
        mListener = null;
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        previewView = null;
        preview = null;
        imageAnalysis = null;
        videoCapture = null;
        textureView.setSurfaceTextureListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroyDrawingCache();
        deleteThumbDirectory();
        if (mLifecycleRegistry != null) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            mLifecycleRegistry = null;
        }
        System.gc();
    }

    // Bitmap识别用
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        new PlayerVideo().start();
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The player created by
     * PlayerVideo is stopped and released here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        surfaceTexture = null;
        mediaPlayer.stop();
        mediaPlayer.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {}

    /**
     * Called for each new video frame. The TextureView content is copied to a bitmap and run
     * through detection. The processor is created lazily here, since initCamera builds none when
     * detecting from video, and any exception is printed per frame.
     */
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap != null) {

            graphicOverlay.setDraw(isShowPoint);
            graphicOverlay.setTeachDraw(isTeachShowPoint);
            graphicOverlay.setCatchBallDraw(isCatchBallShowPoint);
            if (needUpdateGraphicOverlayImageSourceInfo) {
                boolean isImageFlipped = !isBackCamera;
                graphicOverlay.setImageSourceInfo(bitmap.getHeight(), bitmap.getWidth(), isImageFlipped);
                needUpdateGraphicOverlayImageSourceInfo = false;
            }
            try {
                if (imageProcessor == null) {
                    PoseDetectorOptions options =
                            new PoseDetectorOptions.Builder()
                                    .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                                    // 预处理所需的硬件配置
                                    .setPreferredHardwareConfigs(2)
                                    .build();
                    imageProcessor = new PoseDetectorProcessor(mContext,options, true, true, true, false,true);
                }
                imageProcessor.processBitmap(bitmap, graphicOverlay);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets up a looping player on the surface from onSurfaceTextureAvailable after a 20 ms pause.
     * mediaPlayer is assigned on this thread and later read on the main thread in
     * onSurfaceTextureDestroyed.
     */
    private class PlayerVideo extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(20);

                File videoFile = new File(videoPath);
                mediaPlayer = new MediaPlayer();
                //设置数据源
                mediaPlayer.setDataSource(videoFile.getAbsolutePath());
                //视频在 Surface 上播放
                mediaPlayer.setSurface(surface);
                //设置音频流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //设置重复播放
                mediaPlayer.setLooping(true);
                //设置准备完成监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //准备好了，开始播放
                        mp.start();
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        // Keeps the view height and sets the width to match the video. A 1920x1080
                        // video in a 600 px tall view gives a ratio of about 1.778 and a width of
                        // 1066.
                        float aspectRatio = (float) videoWidth / (float) videoHeight;

                        int viewHeight = textureView.getHeight();
                        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                        //根据视频比例计算并设置TextureView视频显示宽度
                        lp.width = (int) (viewHeight * aspectRatio);
                        textureView.setLayoutParams(lp);
                    }
                });
                //准备开始播放
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * onSensorChanged is called by this view with degrees. The whole listener is also handed to
     * the processor in initCamera, which is where frame and FPS callbacks would come from.
     */
    public interface Listener {

        void onFPS(String fps);

        void onFrame(PointF[] landmarks);

        void onSensorChanged(float angle);
    }

    /**
     * Groups seven named body landmark positions. The fields are private and have no accessors in
     * this file.
     */
    public static class Point {
        private PointF nose;
        private PointF leftShoulder;
        private PointF rightShoulder;
        private PointF leftWrist;
        private PointF rightWrist;
        private PointF leftAnkle;
        private PointF rightAnkle;
    }
}
