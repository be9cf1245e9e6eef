/*
 * Runs pose detection on camera frames, optionally classifies each pose on one background thread,
 * and turns the result into a drawn overlay and per-frame callbacks. The result of detectInImage
 * is a PoseWithClassification, which onSuccess receives. onSuccess converts the landmarks to view
 * coordinates, swaps left and right body points when asked, and hands them to a PoseGraphic and
 * the listener. In recording mode it also saves the frame and appends that frame's data to
 * parallel lists. The hand, error type, count and practice-id setters are read on every frame, so
 * a value set between frames is stamped onto the next one; setListener must be called before
 * results arrive.
 */
package com.soltelio.advisor.posedetection.posedetector;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.soltelio.advisor.posedetection.posedetector.classification.PoseClassifierProcessor;
import com.soltelio.advisor.posedetection.widget.GraphicOverlay;
import com.soltelio.advisor.posedetection.widget.ImgHelper;
import com.soltelio.advisor.posedetection.widget.PoseDetectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 人体关键点检测类：包括单人姿态检测类
 */
public class PoseDetectorProcessor extends VisionProcessorBase<PoseDetectorProcessor.PoseWithClassification> {

  private static final String TAG = "PoseDetectorProcessor";

  /**
   * Created once in the constructor from the given options and closed in stop, so the processor is
   * not reused after stop.
   */
  private final PoseDetector detector;

  private final boolean showInFrameLikelihood;
  private final boolean visualizeZ;
  private final boolean rescaleZForVisualization;
  /**
   * Copied into each new PoseGraphic and reset to false by stop.
   */
  private boolean debug = false;

  //画面绘制监听；
  private PoseDetectionView.Listener listener;

  // Note that classification is processed only if PoseDetection is enabled. In this case, 分类是只有检测到姿势后才进行
  // frame processing latency is the sum of both.
  private final boolean runClassification;
  private final boolean isStreamMode;
  private final Context context;
  /**
   * A single thread, so frames are classified in order and the lazy creation of
   * poseClassifierProcessor never runs on two threads at once.
   */
  private final ExecutorService classificationExecutor;

  private ImgHelper imgHelper;
  public static final int LEFT_HAND = 1;
  public static final int RIGHT_HAND = 2;
  /**
   * Meant to hold LEFT_HAND or RIGHT_HAND, but any int is stored as given; it is passed to every
   * graphic and recorded with every saved frame.
   */
  private int handDirection = LEFT_HAND;  //左右手方向选择
  /**
   * An ErrorType code set from outside; it is drawn and recorded on every frame until it is
   * changed.
   */
  private int currentErrorType = ErrorType.Correct;


  //左右手关键点交换
  private boolean needExchangeLHLandmarks=false;

  //视频拍摄录制
  private boolean isVideoCapture=false;//是否启用视频录制
  private String videoFilePath="";     //视频文件存储目录
  /**
   * Serves as the file number for the next saved image and as the divisor for the timing averages;
   * it only grows, because nothing here resets it.
   */
  private int imageCount=0;            //生成的YUV图片个数
  /**
   * The value -1 means no practice is set, and frames are recorded only when this is above -1 and
   * video capture is on.
   */
  private int practiceId =-1;
  private int successCount=0;
  private int totalCount=0;
  private int duration=60;             //动作时长

  /**
   * The five lists grow together, one entry per recorded frame, so index i in each list belongs to
   * the image saved with number i.
   */
  private List<PointF[]> landmarksSet=new ArrayList<>();  //人体关键点坐标数组
  private List<Integer> errorTypeSet =new ArrayList<>();
  private List<Integer> successCountSet=new ArrayList<>();
  private List<Integer> totalCountSet=new ArrayList<>();
  private List<Integer>handDirectionSet=new ArrayList<>();

  /**
   * Running sums of the per-frame timings, divided by imageCount to get the averages.
   */
  private long totalYuvMs=0, totalImageSaveMs=0;

  private int curYuvMs, avgYuvMs;
  /**
   * The minimums start at Integer.MAX_VALUE and the maximums at 0, so the first recorded frame
   * sets both.
   */
  private int maxYuvMs, minYuvMs = Integer.MAX_VALUE;
  private int curImageSaveMs, avgImageSaveMs;
  private int maxImageSaveMs, minImageSaveMs = Integer.MAX_VALUE;

  //0代表无异常；
  public class ErrorType{
    /**
     * Codes run from 0 to 29 and match the keys that setErrorTypeDict writes; 0 means the stroke
     * is correct.
     */
    public static final int Correct = 0;
    public static final int WEIGHT_HIGH_BEGINNING = 1;//开始时的重心过高
    public static final int SMALL_ARM_NOT_ENOUGH = 2;//小臂未打开
    public static final int SMALL_ARM_MUCH = 3;
    public static final int BIG_ARM_MUCH = 4;
    public static final int WAIST_ROTATION_NOT_ENOUGH = 5;  // 挥拍腰部转动不足
    public static final int RETRACT_MUCH = 6;
    public static final int RETRACT_NOT_ENOUGH = 7;
    public static final int RETRACT_LOW = 8;   // 挥拍过低
    public static final int ELBOW_HIGH = 9;   // 引拍时手臂位置过高
    public static final int LEG_PRESSURE_NOT_ENOUGH = 10; // 执拍手侧腿未配合用力
    public static final int WEIGHT_HIGH_ENDING = 11; //收尾时的重心过高
    public static final int FOOT_FORWARD = 12; //执拍手侧腿需要向前
    public static final int FOOT_BACK = 13; //执拍手侧腿需要向后
    public static final int FEET_FAR = 14; //两脚间距远一点
    public static final int FEET_NEAR = 15; //两脚间距近一点

    public static final int BODY_MOVE = 16; // 身体移动
    public static final int SLOW_WAVE = 17; //缓慢挥拍

    // 大臂
    public static final int BACK_BIG_ARM_MUCH_INI	= 18;	//引拍起始向后甩大臂
    public static final int BACK_BIG_ARM_MUCH_END = 19; //引拍结束向后甩大臂
    public static final int BACK_BIG_ARM_SMALL_INI= 20;
    public static final int BACK_BIG_ARM_SMALL_END = 21;

    // 小臂
    public static final int WRIST_HIGH_INI          = 22;  //引拍起始时手腕过高
    public static final int WRIST_LOW_INI           = 23;  //引拍起始时手腕过低
    public static final int BACK_RETRACT_HIGH	    = 24;  // 引拍结束小臂抬高
    public static final int BACK_RETRACT_LOW	    = 25;  // 引拍结束小臂放低
    public static final int BACK_RETRACT_NOT_ENOUGH = 26;  //引拍结束不够

    public static final int SHOULDER_TURN_MUCH = 27;  //引拍肩膀转动完成过大
    public static final int RETRACT_HIGH= 28;   //引拍结束后大臂延长线过高
    public static final int BIG_ARM_MUCH_END = 29;

  }

  // 0 代表无异常; 异常代码与文字
  public static Map<Integer, String> errorTypeDict = new HashMap<Integer, String>();

  // 异常代码与文字映射表
  public static void setErrorTypeDict(Map<Integer, String> errorTypeDict){
    // The parameter hides the static field of the same name, so these entries go into whatever map
    // the caller passes; passing errorTypeDict itself fills the shared table. Existing keys are
    // overwritten, so calling it again leaves the same content.
    errorTypeDict.put(0, "动作正确");
    errorTypeDict.put(1, "请弯腰并弯腿降低重心");
    errorTypeDict.put(2, "引拍时要多打开小臂");
    errorTypeDict.put(3, "引拍时请将小臂抬高一点");
    errorTypeDict.put(4, "引拍时请大臂略靠近身体");
    errorTypeDict.put(5, "挥拍时请转腰更多");
    errorTypeDict.put(6, "挥拍过度，请将球拍挥至身体中间");
    errorTypeDict.put(7, "挥拍不足，请将球拍挥至身体中间");
    errorTypeDict.put(8, "请将球拍略向上挥");
    errorTypeDict.put(9, "请不要抬肘，将肘部朝下");
    errorTypeDict.put(10, " 引拍时请将身体多压向执拍手侧");
    errorTypeDict.put(11, "挥拍结束后重心不要起来");
    errorTypeDict.put(12, "执拍手侧腿需要向前");
    errorTypeDict.put(13, "执拍手侧腿需要向后");
    errorTypeDict.put(14, "两脚间距远一点");
    errorTypeDict.put(15, "两脚间距近一点");

    errorTypeDict.put(16, "身体移动");
    errorTypeDict.put(17, "挥拍变慢");
    errorTypeDict.put(18, "引拍时请将大臂放低些");
    errorTypeDict.put(19, "结束时请将大臂放低些");
    errorTypeDict.put(20, "引拍时请将大臂抬高些");
    errorTypeDict.put(21, "结束时请将大臂抬高些");

    errorTypeDict.put(22, "引拍时请将手放低些");
    errorTypeDict.put(23, "引拍时请将手拿高些");
    errorTypeDict.put(24, "结束时请将手放低些");
    errorTypeDict.put(25, "结束时请将手拿高些");
    errorTypeDict.put(26, "挥拍结束时请多打开小臂");
    errorTypeDict.put(27, "引拍时请减小肩膀转动幅度");
    errorTypeDict.put(28, "结束时请将大臂放低一点");
    errorTypeDict.put(29, "结束时请将手放低一点");

  }


  public PoseDetectorProcessor(
          Context context,
          PoseDetectorOptionsBase options,
          boolean showInFrameLikelihood,
          boolean visualizeZ,
          boolean rescaleZForVisualization,
          boolean runClassification,
          boolean isStreamMode) {
    super(context);
    this.showInFrameLikelihood = showInFrameLikelihood;
    this.visualizeZ = visualizeZ;
    this.rescaleZForVisualization = rescaleZForVisualization;
    detector = PoseDetection.getClient(options);
    this.runClassification = runClassification;
    this.isStreamMode = isStreamMode;
    this.context = context;
    classificationExecutor = Executors.newSingleThreadExecutor();
  }

  public void setCurrentErrorType(int currentErrorType) {
    this.currentErrorType = currentErrorType;
  }

  public int getCurrentErrorType() {
    return this.currentErrorType;
  }

  public void setVideoFilePath(String videoFilePath) {
    this.videoFilePath = videoFilePath;
  }

  public void setListener(PoseDetectionView.Listener listener) {
    this.listener = listener;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setHandDirection(int handDirection) {
    this.handDirection = handDirection;
  }

  public boolean isNeedExchangeLHLandmarks() {
    return needExchangeLHLandmarks;
  }

  public void setNeedExchangeLHLandmarks(boolean needExchangeLHLandmarks) {
    this.needExchangeLHLandmarks = needExchangeLHLandmarks;
  }

  public void setVideoCapture(boolean videoCapture) {
    isVideoCapture = videoCapture;
  }

  public int getHandDirection() {
    return handDirection;
  }

  /**
   * Returns the live list, not a copy, so the caller sees frames added later, and changes the
   * caller makes alter this processor's record; the other Set getters behave the same way.
   */
  public List<PointF[]> getLandmarks() {
    return landmarksSet;
  }

  public List<Integer> getErrorTypeSet() {
    return errorTypeSet;
  }
  public void setPracticeId(int practiceId) {
    this.practiceId = practiceId;
  }

  public void setSuccessCount(int successCount) {
    this.successCount = successCount;
  }

  public List<Integer> getSuccessCountSet(){return this.successCountSet;}

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public int getStrainDuration() {
    return duration;
  }

  public void setStrainDuration(int duration) {
    this.duration = duration;
  }

  public List<Integer> getTotalCountSet(){return this.totalCountSet;}

  public List<Integer> getHandDirectionSet(){return this.handDirectionSet;}

  //停止处理并释放检测器资源
  @Override
  public void stop() {
    // Cleared first so no later graphic is built in debug mode; the detector is closed only after
    // the base class stop has run, and the classification thread ends after its queued frames.
    debug = false;
    super.stop();
    detector.close();
    classificationExecutor.shutdown();
  }

  @Override
  protected Task<PoseWithClassification> detectInImage(InputImage image) {
    // The detection task is continued on classificationExecutor. If detection failed,
    // task.getResult throws, so the returned task fails as well instead of yielding a
    // PoseWithClassification.
    return detector
            .process(image)
            .continueWith(
                    classificationExecutor,
                    task -> {
                      Pose pose = task.getResult();
                      List<String> classificationResult = new ArrayList<>();

                      // With classification off the result stays an empty list, never null.
                      if (runClassification)
                      {
                        // Created on first use on the classification thread, and later frames
                        // reuse the same instance.
                        if (poseClassifierProcessor == null)
                        {
                          poseClassifierProcessor = new PoseClassifierProcessor(context, isStreamMode);
                        }

                        classificationResult = poseClassifierProcessor.getPoseResult(pose);
                      }

                      return new PoseWithClassification(pose, classificationResult);
                    });
  }

  @Override
  protected Task<PoseWithClassification> detectInImage(MlImage image)
  {
    // Same chain as the InputImage overload; only the image type handed to the detector differs.
    return detector
            .process(image)
            .continueWith(
                    classificationExecutor,
                    task -> {
                      Pose pose = task.getResult();
                      List<String> classificationResult = new ArrayList<>();
                      if (runClassification) {
                        if (poseClassifierProcessor == null) {
                          poseClassifierProcessor = new PoseClassifierProcessor(context, isStreamMode);
                        }
                        classificationResult = poseClassifierProcessor.getPoseResult(pose);
                      }
                      return new PoseWithClassification(pose, classificationResult);
                    });
  }

  /**
   * 回调函数，关键点检测完成时执行的回调函数;
   * 该函数中主要量：PoseGraphic poseGraphic：根据姿态分类结果和分析的错误结果，对图片信息进行绘制处理
   */
  @Override
  protected void onSuccess(
          PoseWithClassification poseWithClassification,
          GraphicOverlay graphicOverlay, String fpsInfo) {

    //绘制处理模块：这里是对关键点检测后的结果绘制处理
    // 传入画笔参数，分类、识别结果，启动错误检测时中的不同错误标注，根据不同的错误类型，进行不同的标注
    PoseGraphic poseGraphic =
            new PoseGraphic(graphicOverlay, showInFrameLikelihood, visualizeZ, rescaleZForVisualization,
                    poseWithClassification.classificationResult,
                    graphicOverlay.isDraw(),
                    graphicOverlay.isTeachDraw(),
                    graphicOverlay.isTeachDrawFoot(),
                    graphicOverlay.isCatchBallDraw(),
                    graphicOverlay.isRightHand());
    Pose pose = poseWithClassification.pose;
    List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();

    //------第一部分：生成关键点的xy坐标数组，并按需交换左右两侧关键点--------------------
    PointF[] floatPoints = new PointF[landmarks.size()];
    // floatPoints holds overlay view coordinates from the graphic's translate methods, used for
    // drawing and the listener. rawFloatPoints holds image coordinates, used for recording. When
    // no person is found, both arrays have length 0.
    PointF[] rawFloatPoints = new PointF[landmarks.size()];

    for (int i = 0; i < landmarks.size(); i++)
    {
      PoseLandmark pl = landmarks.get(i);
      floatPoints[i] = new PointF(poseGraphic.translateX(pl.getPosition().x),
              poseGraphic.translateY(pl.getPosition().y));
      rawFloatPoints[i] = new PointF(pl.getPosition().x, pl.getPosition().y);
    }

    // The size check skips empty arrays. The fixed index pairs go up to 32 and follow ML Kit's
    // 33-landmark order, so a non-empty array is expected to hold all 33 points.
    if (landmarks.size() > 0 && needExchangeLHLandmarks){
      //需要时交换左右两侧关键点
      exchangeLRLandmarks(floatPoints);
      // Both arrays are swapped so the drawn points and the recorded points describe the same
      // sides.
      exchangeLRLandmarks(rawFloatPoints);
    }

    //------第二部分：关键点数据赋值到绘制模块、视频录制模式下的评测评分数据赋值和视频保存模块--------------------
    poseGraphic.setHandDirection(handDirection);    //设置左右手方向
    poseGraphic.setDebug(debug);                    //调试模式
    poseGraphic.setLandmarks(floatPoints);          //标识当前人在画面中的哪个位置；
    poseGraphic.setErrorType(currentErrorType);     //进行错误标注：启动错误检测时才会不同的错误标注，根据不同的错误类型，进行不同的标注
    // All setters run before the graphic is added, so it draws with this frame's hand, debug flag,
    // points and error type.
    graphicOverlay.add(poseGraphic);
    // Recording needs both video capture on and a practice id set; otherwise only drawing and the
    // listener callbacks happen.
    if (isVideoCapture && practiceId > -1 )
    {
      //保存图片、关键点坐标及计数等信息
      Log.d(TAG, "VideoFilePath: " + videoFilePath);
      // Returns two timings in milliseconds: index 0 for the YUV step and index 1 for saving the
      // image. imageCount is this frame's file number.
      int[] milliseconds = ImgHelper.useYuvImgSaveFile(graphicOverlay.getImageProxy(),videoFilePath,practiceId,imageCount,false);
      // Incremented before the averages are computed, so the divisor is at least 1.
      imageCount++;
      landmarksSet.add(rawFloatPoints);
      errorTypeSet.add(currentErrorType);
      successCountSet.add(successCount);
      totalCountSet.add(totalCount);
      handDirectionSet.add(handDirection);

      // Example: frames taking 10, 20 and 30 ms give a total of 60, imageCount 3, an average of
      // 20, a maximum of 30 and a minimum of 10. Integer division truncates, so frames of 10 and
      // 15 ms average 12.
      curYuvMs = milliseconds[0];
      totalYuvMs += curYuvMs;
      maxYuvMs = Math.max(curYuvMs, maxYuvMs);
      minYuvMs = Math.min(curYuvMs, minYuvMs);
      avgYuvMs = (int)(totalYuvMs / imageCount);

      curImageSaveMs = milliseconds[1];
      totalImageSaveMs += curImageSaveMs;
      maxImageSaveMs = Math.max(curImageSaveMs, maxImageSaveMs);
      minImageSaveMs = Math.min(curImageSaveMs, minImageSaveMs);
      avgImageSaveMs = (int)(totalImageSaveMs / imageCount);

      // 拼接获取到的相应视频图像时间
      fpsInfo = fpsInfo + "\ncurYuvMs: " + curYuvMs + "ms, avgYuvMs: " + avgYuvMs + "ms," +
              "\nmaxYuvMs: " + maxYuvMs + "ms, minYuMms: " + minYuvMs + "ms";

      fpsInfo = fpsInfo + "\ncurImageSaveMs: " + curImageSaveMs + "ms, avgImageSaveMs: " + avgImageSaveMs + "ms," +
                "\nmaxImageSaveMs: " + maxImageSaveMs + "ms, minImageSaveMs: " + minImageSaveMs + "ms";

      // The extended text only replaces this call's copy of fpsInfo and reaches the caller through
      // listener.onFPS below.
      fpsInfo = fpsInfo + "\nImageCount: " + imageCount ;
    }

    // The listener is used without a null check, so setListener must have been called before the
    // first result. It receives view-space points, which are empty when no pose was found.
    this.listener.onFPS(fpsInfo);
    this.listener.onFrame(floatPoints);
  }


  //交换左右两侧关键点
  private void exchangeLRLandmarks(PointF[] floatPoints)
  {
    // Indices are ML Kit PoseLandmark types. Index 0 is the nose and is left in place; each pair
    // here is the left and right version of one body point.
    exchangeLRLandmark(floatPoints, 1, 4);// 眼睛
    exchangeLRLandmark(floatPoints, 2, 5);
    exchangeLRLandmark(floatPoints, 3, 6);

    exchangeLRLandmark(floatPoints, 7, 8);// 耳朵
    exchangeLRLandmark(floatPoints, 9, 10); // 嘴巴

    exchangeLRLandmark(floatPoints, 11, 12);// 肩膀
    exchangeLRLandmark(floatPoints, 13, 14);// 肘
    exchangeLRLandmark(floatPoints, 15, 16);// 手腕
    exchangeLRLandmark(floatPoints, 17, 18);// 手指
    exchangeLRLandmark(floatPoints, 19, 20);
    exchangeLRLandmark(floatPoints, 21, 22);

    exchangeLRLandmark(floatPoints, 23, 24);// 胯部
    exchangeLRLandmark(floatPoints, 25, 26);//膝盖
    exchangeLRLandmark(floatPoints, 27, 28); // 脚踝
    exchangeLRLandmark(floatPoints, 29, 30); // 脚跟
    exchangeLRLandmark(floatPoints, 31, 32); // 脚趾
  }

  private void exchangeLRLandmark(PointF[] floatPoints, int l, int r) {
    // Swaps references only. Each PointF was made fresh for this frame and belongs to one array,
    // so swapping in one array never moves points in the other.
    PointF temp = floatPoints[l];
    floatPoints[l] = floatPoints[r];
    floatPoints[r] = temp;
  }

  @Override
  protected void onFPS(String fpsInfo) {
    // Passes timing text from the base class straight to the listener, with the same rule that
    // setListener must have been called first.
    listener.onFPS(fpsInfo);
  }

  @Override
  protected void onFailure(Exception e) {
    // Only logs the error; no listener callback is made for a failed frame.
    Log.e(TAG, "Pose detection failed!", e);
  }

  @Override
  protected boolean isMlImageEnabled(Context context) {
    // Use MlImage in Pose Detection by default, change it to OFF to switch to InputImage.
    return true;
  }

  // 分类处理器，用于动作姿态分类，首次使用时创建
  private PoseClassifierProcessor poseClassifierProcessor;

  /**
   * An immutable pair carried from the classification thread to onSuccess; classificationResult is
   * empty, not null, when classification is off. onSuccess reads the private fields directly,
   * which Java allows from the enclosing class.
   */
  protected static class PoseWithClassification {
    private final Pose pose;
    private final List<String> classificationResult;
    public PoseWithClassification(Pose pose, List<String> classificationResult)
    {
      this.pose = pose;
      this.classificationResult = classificationResult;
    }
    public Pose getPose() {
      return pose;
    }
    public List<String> getClassificationResult() {
      return classificationResult;
    }
  }
}
