/*
 * Turns camera frames into numbered JPEG files and then into an annotated video. useYuvImgSaveFile
 * repacks each YUV_420_888 frame as NV21, rotates it upright, and writes it to
 * path/video/frame/<picName>/<picName>_<addCount>.jpg. imageToVideo later calls drawVideoImage,
 * which redraws every saved frame in place with success counts, the active error texts and a
 * coloured skeleton. It then has FFmpeg join the same numbered files into
 * path/video/<picName>.mp4. The addCount in each file name is the index into the per-frame pose,
 * count and error lists, so every frame must be saved before imageToVideo runs. The static debug
 * flag decides whether coordinate labels are drawn.
 */
package com.soltelio.advisor.posedetection.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.soltelio.advisor.posedetection.posedetector.PoseDetectorProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImgHelper {

    /**
     * Log tag shared by every method here, so all frame, overlay and deletion messages can be
     * filtered together.
     */
    public static String TAG = "rfDevImg";
    /**
     * Static and true by default, so coordinate and name labels appear on every drawn point until
     * setDebug(false) is called; the setting is global for all callers.
     */
    private static boolean debug = true;
    /**
     * Stroke width of the skeleton lines drawn on video frames; the dot radius below is what
     * drawVideoImage passes to drawPose.
     */
    private static float VIDEO_STROKE_WIDTH = 3.0f;
    private static float VIDEO_DOT_RADIUS = 4.0f;

    private static List<Map<Integer,Integer>> currentError = new ArrayList<>();
    /**
     * Number of frames an error type stays listed after it first appears in extendError, counted
     * in frames rather than seconds.
     */
    private static int repeatCount = 50;

    /**
     * Changes the shared flag read by drawPoint; the change affects all later drawing, including
     * frames already queued for drawVideoImage.
     */
    public static void setDebug(boolean isDebug){
        debug = isDebug;
    }

    /**
     * Saves one camera frame as an upright JPEG and returns the elapsed times. Element 0 is the
     * conversion time; element 1 is measured from the same start stamp, so it includes the
     * conversion as well as the file write. The frame directory is created on demand, and addCount
     * becomes the numeric suffix that drawVideoImage parses and FFmpeg's %d pattern reads.
     */
    public static int[] useYuvImgSaveFile(ImageProxy image, String path, int picName, int addCount, boolean printYImage) {
        int imgRotation = image.getImageInfo().getRotationDegrees();
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        Log.d(TAG, "宽高: " + imgWidth + ", " + imgHeight);
        // This directory layout must match the thumbPath in imageToVideo and the input pattern in
        // its FFmpeg command, or the overlay and encode steps find no frames.
        String newImgPath = path + "video/frame/" + picName + "/";
        File newImgFile = new File(newImgPath);
        if(!newImgFile.exists()){
            newImgFile.mkdirs();
        }
        // Timing starts before the conversion, so fileTime below covers conversion plus JPEG
        // write.
        long yuvStamp = System.currentTimeMillis();
        YuvImage yuvImage = toYuvImage(image, imgRotation);
        long yuvTime = System.currentTimeMillis() - yuvStamp;
        Log.d(TAG, "YuvImageProcess time: " + yuvTime + "ms");
        File imgFile = new File(newImgPath, picName + "_" + addCount + ".jpg");
        Log.d(TAG, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/video/thumb");
        // toYuvImage already swapped width and height for quarter turns, so the crop rectangle
        // must be swapped too. Example: a 640x480 frame at 90 degrees is stored as 480x640.
        if(imgRotation == 90 || imgRotation == 270){
            saveYuvToFile(imgFile, imgHeight, imgWidth, yuvImage);
        }else {
            saveYuvToFile(imgFile, imgWidth, imgHeight, yuvImage);
        }
        long fileTime = System.currentTimeMillis() - yuvStamp;
        Log.d(TAG, "FileStore time: " + fileTime + "ms");
        Log.d(TAG, "frames.example 存储了" + imgFile);
        // Optional grey-scale dump built from the luma plane only, written unrotated at the sensor
        // width and height.
        if (printYImage) {
            YuvImage yuvImageY = toYOnlyYuvImage(image);
            File yFile = new File(Environment.getExternalStorageDirectory(), "y_" + System.currentTimeMillis() + ".png");
            saveYuvToFile(yFile, imgWidth, imgHeight, yuvImageY);
            Log.d(TAG, "frames.example 存储了" + yFile);
        }
        // Millisecond durations are narrowed to int, which is ample for single-frame timings.
        return new int[]{(int) yuvTime, (int) fileTime};
    }
    /**
     * Copies only the luma plane into an NV21-sized array. The chroma half keeps its default zero
     * bytes. Non-YUV_420_888 input is rejected.
     */
    public static YuvImage toYOnlyYuvImage(ImageProxy image) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Invalid image format");
        }

        int yStride = 0;
        int ySize = 0;
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];

        // Y
        ByteBuffer yBuffer = yPlane.getBuffer();
        // Output is tightly packed: one byte per pixel with no row padding, so its size is width *
        // height even when the source rows are wider.
        ySize = width * height;
        // NV21 needs 1.5 bytes per pixel (full Y plus quarter-size interleaved chroma), so
        // YuvImage accepts the array. Example: 640x480 gives 460800 bytes.
        byte[] yPlaneBytes = new byte[(int) (ySize * 1.5f)];
        yStride = image.getPlanes()[0].getRowStride();
        int pixelStride = image.getPlanes()[0].getPixelStride();
        int i = 0;
        for (int row = 0; row < height; row += 1) {
            for (int col = 0; col < width; col += 1) {
                // Row stride skips any padding at the end of each source row, and pixel stride
                // skips interleaved bytes. Example: rowStride 768, pixelStride 1, row 2, col 5
                // reads byte 1541.
                int yValue = yBuffer.get(row * yStride + pixelStride * col);
                yPlaneBytes[i] = (byte) yValue;
                i += 1;
            }
        }
        // Built with null strides, so YuvImage treats the data as tightly packed NV21.
        return new YuvImage(yPlaneBytes, ImageFormat.NV21, width, height, null);
    }

    /**
     * Produces an upright NV21 image from a YUV_420_888 frame. The planes are packed into one NV21
     * array, which is then rotated to match the reported degrees. For 90 and 270 the returned
     * image has width and height swapped. Any rotation value other than 90, 180 or 270 returns the
     * unrotated data.
     */
    public static YuvImage toYuvImage(ImageProxy image, int imgRotation) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Invalid image format");
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // Y
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();

        // U
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();

        // V
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();

        // One luma byte per pixel plus half that again for the subsampled chroma. Example: 640x480
        // gives 307200 + 153600 = 460800 bytes.
        int nv21Size = (int) (imageWidth * ((float) imageHeight) * 1.5f);

        byte[] nv21Data = new byte[nv21Size];

        // The conversion writes into nv21Data; the logged time isolates this step from the
        // rotation that follows.
        long t1 = System.currentTimeMillis();
        YuvUtils.convertPlanes2NV21(imageWidth, imageHeight, yBuffer, vBuffer, nv21Data);

        long t2 = System.currentTimeMillis();
        Log.d(TAG, "YuvImage:YuvImageProcessJNI time: " + (t2 - t1) + "ms");

        byte[] buffer;
        // Each rotate helper returns a new array of the same size. The YuvImage dimensions are
        // swapped here for quarter turns so later crop rectangles line up.
        if(imgRotation == 90){
            buffer = rotateYUV420Degree90(nv21Data, imageWidth, imageHeight);
            return new YuvImage(buffer, ImageFormat.NV21, imageHeight, imageWidth, null);
        }else if(imgRotation == 180){
            buffer = rotateYUV420Degree180(nv21Data, imageWidth, imageHeight);
            return new YuvImage(buffer, ImageFormat.NV21, imageWidth, imageHeight, null);
        }else if(imgRotation == 270){
            buffer = rotateYUV420Degree270(nv21Data, imageWidth, imageHeight);
            return new YuvImage(buffer, ImageFormat.NV21, imageHeight, imageWidth, null);
        }
        return new YuvImage(nv21Data, ImageFormat.NV21, imageWidth, imageHeight, null);
    }

    /**
     * Writes the image as JPEG at quality 100 over the rectangle (0,0)-(imgWidth,imgHeight). Any
     * exception is printed and swallowed, so callers get no signal that the file was not written.
     */
    public static void saveYuvToFile(File imgFile, int imgWidth, int imgHeight, YuvImage yuvImage) {
        try {
            boolean newFile = imgFile.createNewFile();
            Log.d(TAG, imgFile + " created: " + newFile);
            FileOutputStream fos = new FileOutputStream(imgFile);
            // The rectangle must not exceed the YuvImage's own dimensions, which is why callers
            // pass swapped sizes for rotated frames.
            Rect rect = new Rect(0, 0, imgWidth, imgHeight);
            yuvImage.compressToJpeg(rect, 100, fos);
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overlays every saved frame, then encodes them. Returns true only when FFmpeg reports 0.
     * Every list must have an entry at each frame number found in the frame file names. duration
     * is the real clip length in seconds and sets the frame rate.
     */
    public static Boolean imageToVideo(String path, String referencePicturePath, int picName, List<PointF[]> newPoseList, List<Integer> handDirectionList,
            List<Integer> errorTypeList, List<Integer> successCountList, List<Integer> totalCountList,  int duration){
        // The same directory useYuvImgSaveFile wrote to, without the trailing slash.
        String thumbPath = path + "video/frame/" + picName;
        Log.d(TAG, "thumbPath"+thumbPath);
        drawVideoImage(thumbPath, referencePicturePath, newPoseList, handDirectionList, errorTypeList, successCountList, totalCountList);
//        合成视频命令
        int picNumbers = newPoseList.size();
        // Frame rate is whole frames per second of real time, using integer division. Example: 100
        // poses over 4 s gives 25 fps. A duration of 0 falls back to 25.
        int rate = duration != 0 ? picNumbers / duration : 25;  //rate取决于两个因素：1、帧图的数量；2、视频的真实时长
        // -r before -i sets the input rate for the image sequence, and %d matches the unpadded
        // addCount suffixes written by useYuvImgSaveFile.
        String command = "-r " + rate + " -i "+ path + "video/frame/" + picName +"/"+ picName +"_%d.jpg -qscale 0 -q:v 1 -b:v 5000k "+ path + "video/" + picName + ".mp4";
        Log.d(TAG, "command: " + command);
        // Runs synchronously and blocks the calling thread until encoding ends.
        int rc = FFmpeg.execute(command);
        // 0: success, 255: cancelled
        if (rc == 0) {
            Log.i("MobileFFmpeg", "Command execution completed successfully.");
            return true;
        } else if (rc == 255) {
            Log.i("MobileFFmpeg", "Command execution cancelled by user.");
            return false;
        } else {
            Log.e("MobileFFmpeg", "Command execution failed." + rc);
            return false;
        }
    }

    // 顺时针旋转90度
    private static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight)
    {
        //源y的数据集，源u+源v的数据集
        byte [] newData = new byte[imageWidth * imageHeight * 3/2];
        //y
        int i=0;
        // Clockwise turn of the luma plane. Each output row is one source column read from the
        // bottom row up. Example: 4x2 source, column 0 emits data[4] then data[0].
        for(int column = 0; column < imageWidth; column++) {
            for (int row = imageHeight - 1; row >= 0; row--)
            {
                newData[i++] = data[imageWidth*row + column]; // Store y
            }
        }

        // Chroma is filled backwards from the last byte. Source columns go right to left in steps
        // of two, so each interleaved pair is written in reverse. That reversal keeps the original
        // byte order within the pair.
        i=imageWidth*imageHeight*3/2 - 1;
        // Steps of two walk whole interleaved chroma pairs; column stays odd for even widths, so
        // column-1 is the pair's first byte.
        for(int column = imageWidth - 1; column > 0; column=column-2) {
            for (int row = 0; row < imageHeight/2; row++)
            {
                newData[i--] = data[imageWidth*imageHeight+(imageWidth*row)+(column-0)]; // Store u
                newData[i--] = data[imageWidth*imageHeight+(imageWidth*row)+(column-1)]; // Store v
            }
        }

        return newData;
    }

    /**
     * YUV420 旋转180度
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
//       源y的数据集，源u+源v的数据集
        byte[] newData = new byte[imageWidth * imageHeight * 3/2];
        //y
        int i = 0;
        // A half turn of the luma plane is just the byte sequence reversed.
        for (int row = imageHeight * imageWidth - 1; row >= 0; row--) {
            newData[i++] = data[row];
        }
        // Chroma pairs are taken from the last pair backwards, but each pair is copied as column-1
        // then column. Pixel order is reversed while the byte order inside each pair is kept.
        for (int column = imageWidth * imageHeight * 3 / 2 - 1;column >= imageWidth * imageHeight; column = column - 2) {
            newData[i++] = data[column - 1];
            newData[i++] = data[column];
        }
        return newData;
    }
    /**
     * YUV420 旋转270度
     */
    private static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
//        源y的数据集，源u+源v的数据集
        byte[] newData = new byte[imageWidth * imageHeight * 3/2];
        // Single running output index, first for the luma plane and later reset to the start of
        // the chroma section.
        int i = 0;
        //y
        for (int column = imageWidth - 1; column >= 0; column--) {
            // Counter-clockwise turn: output rows come from source columns, rightmost first, each
            // read top to bottom.
            for (int row = 0; row < imageHeight; row++) {
                newData[i++] = data[row * imageWidth + column];
            }
        }
        // u，v
        i=imageWidth * imageHeight; //初始化位置很重要很重要
        // Source chroma pairs are read from the rightmost pair leftwards, row by row, writing
        // column-1 before column to keep each pair's byte order.
        for (int column = imageWidth - 1; column > 0; column=column-2) {
            for (int row = 0; row < imageHeight/2; row++)
            {
                newData[i] = data[imageWidth*imageHeight+(imageWidth*row)+(column-1)]; // Store v
                i++;
                newData[i] = data[imageWidth*imageHeight+(imageWidth*row)+column]; // Store u
                i++;
            }
        }
        return newData;
    }
    /**
     * 为每一帧生成当前显示的错误类型列表：
     * 错误类型首次出现（与上一帧不同且不在列表中）时加入，repeatCount 帧后移除。
     */
    public static List<List<Integer>> extendError(List<Integer> errorSet) {

        // One output list per input frame, so the result indexes exactly like the frames' error
        // types.
        List<List<Integer>> newErrorSet = new ArrayList<>();
        List<Integer> errorNumsList = new ArrayList<>();
        List<Integer> errorTypeList = new ArrayList<>();
        // Starts at 0, so an error at frame 0 counts as new. Only positive codes are treated as
        // errors.
        int lastErr = 0;
        for(int i = 0; i < errorSet.size(); i++) {
            int err = errorSet.get(i);
            // A code repeated on consecutive frames is ignored, so a run of the same error does
            // not restart its window.
            if (err > 0 && err != lastErr){
                // Linear search over the active types; j ends equal to the size only when err is
                // not already shown.
                int j = errorTypeList.size();
                if (errorTypeList.size() > 0){
                    for(j = 0; j < errorTypeList.size(); j++){
                        if (errorTypeList.get(j) == err){
                            break;
                        }
                    }
                }
                // errorNumsList holds the first frame of each active type. Entries are appended in
                // frame order, so index 0 is always the oldest.
                if (j == errorTypeList.size()){
                    errorNumsList.add(i);
                    errorTypeList.add(err);
                }
            }
            // Only the oldest entry is checked, and at most one removal happens per frame. Example
            // with repeatCount 50: an error first seen at frame 1 is listed for frames 1 to 50 and
            // dropped at frame 51 before that frame's snapshot.
            if (errorNumsList.size() > 0 && errorNumsList.get(0) + repeatCount == i){
                errorNumsList.remove(0);
                errorTypeList.remove(0);
            }
            // A fresh copy per frame, so later additions and removals do not alter lists already
            // stored.
            List<Integer> temp = new ArrayList<>();
            for(int j = 0; j < errorTypeList.size(); j++){
                temp.add(errorTypeList.get(j));
            }
            newErrorSet.add(temp);
            lastErr = err;
        }
        return newErrorSet;
    }

    /**
     * Redraws every frame file in the directory in place. Each file name's numeric suffix selects
     * the frame's entries from the lists. Returns quietly when the path is not a directory or
     * holds no files. Files are handled independently, so listing order does not matter.
     */
    public static void drawVideoImage(String videoImagePath, String referencePicturePath, List<PointF[]> newPoseList, List<Integer> handDirectionList,
                                      List<Integer> errorTypeList, List<Integer> successCountList, List<Integer> totalCountList) {
//        获取所有帧图
        File file = new File(videoImagePath);
        if (!file.isDirectory()){
            return;
        }
        File[] files = file.listFiles();
        int count = files.length;
        if (count <= 0){
            Log.d(TAG, "No frame thumb");
            return;
        }

//        错误类型字典
        PoseDetectorProcessor.setErrorTypeDict(PoseDetectorProcessor.errorTypeDict);
        // Error windows are computed once for all frames; the frame number then selects which
        // active types to print.
        List<List<Integer>> newErrorSet = extendError(errorTypeList);
        Log.d(TAG, "newErrorSet.size" + newErrorSet.size());
//        白色字体
        Paint whiteAlphaPaint = new Paint();
        whiteAlphaPaint.setStrokeWidth(2);
        whiteAlphaPaint.setStyle(Paint.Style.STROKE);
        whiteAlphaPaint.setTextSize(20);
        whiteAlphaPaint.setColor(Color.parseColor("#FFFFFF"));
//            红色字体
        Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStrokeWidth(1);
        redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        redPaint.setTextSize(20);
        redPaint.setColor(Color.RED);
//        青色线
        Paint greenLine = new Paint();
        greenLine.setStrokeWidth(VIDEO_STROKE_WIDTH);
        greenLine.setColor(Color.parseColor("#00FFFF"));
//        红色线
        Paint redLine = new Paint();
        redLine.setStrokeWidth(VIDEO_STROKE_WIDTH);
        redLine.setColor(Color.RED);
        for(int i = 0; i < count; i++){
            File thumbImg = files[i];
            // The decoded bitmap is immutable, so a mutable ARGB_8888 copy is needed before a
            // Canvas can draw on it.
            Bitmap bitmap = BitmapFactory.decodeFile(thumbImg.getPath()).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            // Takes the text between the first underscore and the following dot of the file name.
            // Example: 7_12.jpg yields 12, the addCount it was saved with.
            String positionEnd = thumbImg.getName().split("_")[1].split("\\.")[0];
            int thumbCount = Integer.parseInt(positionEnd);
            Log.d(TAG, "thumbCount" + thumbCount);
//            获取参考图片
            Bitmap referencePicture = BitmapFactory.decodeFile(referencePicturePath).copy(Bitmap.Config.ARGB_8888, true);
//        缩放图片
            Bitmap smallImg = Bitmap.createScaledBitmap(referencePicture, referencePicture.getWidth() / 3, referencePicture.getHeight() / 3, true);
//            创建图片框
            Paint paint = new Paint();
            // The reference picture is loaded and scaled to a third of its size on every frame,
            // then drawn 60 px left of the right edge and 5 px from the top, with 90 alpha.
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(90);
//            右上角显示参考图
            canvas.drawBitmap(smallImg, bitmap.getWidth() - (60), 5, paint);

//            左上角显示次数
            String countText = ("成功次数：" + successCountList.get(thumbCount) + " 总次数：" + totalCountList.get(thumbCount));
            // Counts come from the lists at this frame's index, so those lists must reach at least
            // the highest frame number.
            drawText(canvas, countText, 10, 20,whiteAlphaPaint);

//            错误信息
            int drawHeight = 45;
            for (int j = 0; j < newErrorSet.get(thumbCount).size(); j++){
                // Codes without a dictionary entry still produce a visible line, using the fixed
                // placeholder text.
                String describeText = PoseDetectorProcessor.errorTypeDict.get(newErrorSet.get(thumbCount).get(j));
                if (describeText == null){
                    describeText = "--错误类型配置错误--";
                }
                drawText(canvas, describeText, 10, drawHeight, redPaint);
                drawHeight += 25;
            }

            // The raw code for this frame (not the extended window) decides which skeleton parts
            // turn red.
            drawPose(canvas, greenLine, redLine, whiteAlphaPaint, newPoseList.get(thumbCount), handDirectionList.get(thumbCount), errorTypeList.get(thumbCount), VIDEO_DOT_RADIUS);

            // Writing back to the same path means FFmpeg later encodes the annotated frames;
            // running this twice would stack overlays.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumbImg);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // errorType: 错误类型编号; handDirection: 出错的一侧（1 左, 2 右）
    public static void drawPose(Canvas canvas, Paint greenLine, Paint redLine, Paint whiteAlphaPaint, PointF[] landmarkPoints, int handDirection, int errorType, float dotRadius){
        // An empty array skips drawing. Any non-empty array must hold at least 29 points, because
        // indices up to 28 are read.
        if (landmarkPoints.length == 0){
            return;
        }
//        关节点
//    左上
        PointF nosePoint, leftShoulderPoint, rightShoulderPoint, leftElbowPoint, rightElbowPoint, leftWristPoint, rightWristPoint;
//    左下
        PointF leftHipPoint, rightHipPoint, leftKneePoint, rightKneePoint, leftAnklePoint, rightAnklePoint;
//    额外点1, 2
        PointF bottomNosePoint, testPoint;
//         landmarkList的点按顺序传过来
        nosePoint = landmarkPoints[0];
        // Indices follow a fixed landmark order: 0 is the nose, 11 to 16 are the shoulders, elbows
        // and wrists, and 23 to 28 the hips, knees and ankles. Even indices are the right side and
        // odd indices the left.
        leftShoulderPoint = landmarkPoints[11];
        rightShoulderPoint = landmarkPoints[12];
        leftElbowPoint = landmarkPoints[13];
        rightElbowPoint = landmarkPoints[14];
        leftWristPoint = landmarkPoints[15];
        rightWristPoint = landmarkPoints[16];

        leftHipPoint = landmarkPoints[23];
        rightHipPoint = landmarkPoints[24];
        leftKneePoint = landmarkPoints[25];
        rightKneePoint = landmarkPoints[26];
        leftAnklePoint = landmarkPoints[27];
        rightAnklePoint = landmarkPoints[28];

        // Neck point used in place of a drawn neck. It sits on the nose's x and between shoulder
        // level and the nose.
        bottomNosePoint = new PointF();
        bottomNosePoint.x = nosePoint.x;
        // Absolute difference over two plus the smaller value equals the shoulder midpoint.
        // Example: shoulders at y 300 and 320 give 310.
        bottomNosePoint.y = Math.abs(leftShoulderPoint.y - rightShoulderPoint.y)/2 + Math.min(leftShoulderPoint.y, rightShoulderPoint.y);
        // Moves a third of the way from the shoulder midpoint toward the nose. Example: midpoint
        // 310, nose 250, gives 310 - 20 = 290.
        bottomNosePoint.y = bottomNosePoint.y - (Math.abs(bottomNosePoint.y - nosePoint.y) / 3);
        // Mirrors the neck offset above the nose. With the numbers above: 250 - 40 = 210.
        testPoint = new PointF();
        testPoint.x = nosePoint.x;
        testPoint.y = nosePoint.y - Math.abs(bottomNosePoint.y - nosePoint.y);

//        关键连线Y轴距离 = Math.abs(肩膀左-肩膀右)    /2  + Math.min(肩膀左-肩膀右)

//        头颈
        drawLine(canvas, bottomNosePoint, leftShoulderPoint, errorType != 16 && errorType != 27 ? greenLine : redLine);
        // Code 16 marks every line and point red. For sided codes, handDirection picks the side: 1
        // is left, 2 is right.
        drawLine(canvas, bottomNosePoint, rightShoulderPoint, errorType != 16 && errorType != 27 ? greenLine : redLine);

//        肩肘腕
        drawLine(canvas, rightWristPoint, rightElbowPoint, errorType != 16 &&
                (errorType != 3 && errorType != 2 && errorType != 6 && errorType != 8 && errorType != 7 && errorType != 28
                        && errorType != 22 && errorType != 23 && errorType != 24 && errorType != 25 && errorType != 26
                        || handDirection != 2) ? greenLine : redLine);
        // Left forearm: red for code 16, or for any listed forearm code when handDirection is 1.
        // Example: code 3 with handDirection 2 reddens only the right forearm.
        drawLine(canvas, leftWristPoint, leftElbowPoint, errorType != 16 &&
                (errorType != 3 && errorType != 2 && errorType != 6 && errorType != 8 && errorType != 7 && errorType != 28
                        && errorType != 22 && errorType != 23 && errorType != 24 && errorType != 25 && errorType != 26
                        || handDirection != 1) ? greenLine : redLine);
        // Upper-arm codes differ from forearm codes; 6, 7, 8, 26 and 28 appear in both sets, so
        // they redden the whole arm on the flagged side.
        drawLine(canvas, rightElbowPoint, rightShoulderPoint, errorType != 16 &&
                (errorType != 4 && errorType != 6 && errorType != 8 && errorType != 7 && errorType != 28 && errorType != 29
                        && errorType != 18 && errorType != 19 && errorType != 20 && errorType != 21 && errorType != 26
                        || handDirection != 2) ? greenLine : redLine);
        drawLine(canvas, leftElbowPoint, leftShoulderPoint, errorType != 16 &&
                (errorType != 4 && errorType != 6 && errorType != 8 && errorType != 7 && errorType != 28 && errorType != 29
                        && errorType != 18 && errorType != 19 && errorType != 20 && errorType != 21 && errorType != 26
                        || handDirection != 1) ? greenLine : redLine);

//        肩盯
        drawLine(canvas, rightShoulderPoint, rightHipPoint, errorType != 16 && errorType != 1 && errorType != 11
                && (errorType != 4 && errorType != 29 || handDirection != 2) ? greenLine : redLine);
        // Codes 1 and 11 redden the trunk on both sides; codes 4 and 29 only on the side given by
        // handDirection.
        drawLine(canvas, leftShoulderPoint, leftHipPoint, errorType != 16 && errorType != 1 && errorType != 11
                && (errorType != 4 && errorType != 29 || handDirection != 1) ? greenLine : redLine);

//        腰锣
        drawLine(canvas, rightHipPoint, leftHipPoint, errorType != 16 && errorType != 1 && errorType != 11
                && errorType != 5 ? greenLine : redLine);
        // Thigh lines share the whole-body codes 16, 1 and 11 and turn red on one side for code
        // 10.
        drawLine(canvas, rightHipPoint, rightKneePoint, errorType != 16 && errorType != 1 && errorType != 11
                && (errorType != 10 || handDirection != 2) ? greenLine : redLine);
        drawLine(canvas, leftHipPoint, leftKneePoint, errorType != 16 && errorType != 1 && errorType != 11
                && (errorType != 10 || handDirection != 1) ? greenLine : redLine);

//        腿膝脚
        drawLine(canvas, rightKneePoint, rightAnklePoint, errorType != 16 && errorType != 1 && errorType != 11
                && errorType != 14 && errorType != 15
                && (errorType != 10 || handDirection != 2) ? greenLine : redLine);
        // Lower legs also turn red on both sides for 14 and 15, and on one side for 10.
        drawLine(canvas, leftKneePoint, leftAnklePoint, errorType != 16 && errorType != 1 && errorType != 11
                && errorType != 14 && errorType != 15
                && (errorType != 10 || handDirection != 1) ? greenLine : redLine);
//        关键点

        drawPoint(canvas, dotRadius, bottomNosePoint, errorType != 16 && errorType != 27 ? greenLine : redLine, whiteAlphaPaint);
//        手腕
        drawPoint(canvas, dotRadius, rightWristPoint, errorType != 16 && (errorType != 9 || handDirection != 2) ? greenLine : redLine, whiteAlphaPaint, "RIGHT_WRIST");
        // Point colours use their own code sets, which can differ from the adjoining lines.
        // Example: code 9 reddens the wrist and elbow dots but not the forearm line.
        drawPoint(canvas, dotRadius, leftWristPoint, errorType != 16 && (errorType != 9 || handDirection != 1) ? greenLine : redLine, whiteAlphaPaint, "LEFT_WRIST");
//        手肘
        drawPoint(canvas, dotRadius, rightElbowPoint, errorType != 16 && (errorType != 3 && errorType != 2 && errorType != 9 || handDirection != 2) ? greenLine : redLine, whiteAlphaPaint);
        drawPoint(canvas, dotRadius, leftElbowPoint, errorType != 16 && (errorType != 3 && errorType != 2 && errorType != 9 || handDirection != 1) ? greenLine : redLine, whiteAlphaPaint);
//        肩膀
        drawPoint(canvas, dotRadius, rightShoulderPoint, errorType != 16 && errorType != 1 && errorType != 11 && errorType != 27 && (errorType != 4 || handDirection != 2) ? greenLine : redLine, whiteAlphaPaint);
        // Shoulder dots share the neck's code 27 as well as the trunk codes.
        drawPoint(canvas, dotRadius, leftShoulderPoint, errorType != 16 && errorType != 1 && errorType != 11 && errorType != 27 && (errorType != 4 || handDirection != 1) ? greenLine : redLine, whiteAlphaPaint);
//        腰锣
        drawPoint(canvas, dotRadius, rightHipPoint, errorType != 16 && errorType != 1 && errorType != 11 ? greenLine : redLine, whiteAlphaPaint);
        // Hip dots react only to the whole-body codes, never to a sided code.
        drawPoint(canvas, dotRadius, leftHipPoint, errorType != 16 && errorType != 1 && errorType != 11 ? greenLine : redLine, whiteAlphaPaint);
//        膝盖
        drawPoint(canvas, dotRadius, rightKneePoint, errorType != 16 && errorType != 1 && errorType != 11 && (errorType != 10 || handDirection != 2) ? greenLine : redLine, whiteAlphaPaint);
        drawPoint(canvas, dotRadius, leftKneePoint, errorType != 16 && errorType != 1 && errorType != 11 && (errorType != 10 || handDirection != 1) ? greenLine : redLine, whiteAlphaPaint);
//        脚
        drawPoint(canvas, dotRadius, rightAnklePoint, errorType != 16 && errorType != 1 && errorType != 11 && errorType != 14 && errorType != 15 && (errorType != 12 && errorType != 13 || handDirection != 2) ? greenLine : redLine, whiteAlphaPaint);
        // Ankle dots are red on one side for codes 12 and 13, which no line reacts to.
        drawPoint(canvas, dotRadius, leftAnklePoint, errorType != 16 && errorType != 1 && errorType != 11 && errorType != 14 && errorType != 15 && (errorType != 12 && errorType != 13 || handDirection != 1) ? greenLine : redLine, whiteAlphaPaint);
    }

    /**
     * Unnamed point; with debug on, only its coordinates are labelled.
     */
    public static void drawPoint(Canvas canvas, float dotRadius, PointF point, Paint pointPaint, Paint textPaint) {
        drawPoint(canvas, dotRadius, point, pointPaint, textPaint, null);
    }

    /**
     * Draws a filled dot with the line's paint. A null textPaint or debug off suppresses all
     * labels.
     */
    public static void drawPoint(Canvas canvas, float dotRadius, PointF point, Paint pointPaint, Paint textPaint, String pointName) {
//        点
        canvas.drawCircle(point.x, point.y, dotRadius, pointPaint);
//        点说明
        if (debug && textPaint != null){
            // Coordinates are truncated to whole pixels; the label sits 50 px below the point and
            // the name 90 px below.
            String pointLoc = "(" + (int) point.x + "," + (int) point.y + ")";
            drawText(canvas, pointLoc, point.x, point.y + 50.0f, textPaint);
            if (pointName != null){
                drawText(canvas, pointName, point.x, point.y + 90.0f, textPaint);
            }
        }
    }
    /**
     * A null paint skips the text silently, which lets callers disable labels by passing null.
     */
    public static void drawText(Canvas canvas, String string, float x, float y, Paint textPaint) {
        if (textPaint != null){
            canvas.drawText(string, x, y, textPaint);
        }
    }
    /**
     * Thin wrapper taking PointF ends; the paint's stroke width sets the line thickness.
     */
    public static void drawLine(Canvas canvas, PointF pointF1, PointF pointF2, Paint paint) {
        canvas.drawLine(pointF1.x, pointF1.y, pointF2.x, pointF2.y, paint);
    }

    /**
     * Deletes everything beneath the directory, then the directory itself. Subfolders are removed
     * by recursion, which also deletes each subfolder. Returns false as soon as one file fails,
     * leaving the remaining files in place. A missing path or a non-directory also returns false.
     */
    public static boolean deleteFilesInDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (directory.exists() && directory.isDirectory()) {
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // 递归删除子目录中的文件
                            if (!deleteFilesInDirectory(file.getAbsolutePath())) {
                                return false;
                            }
                        } else {
                            // A failed delete stops the whole walk immediately, so earlier
                            // deletions stay done and later ones are not tried.
                            if (!file.delete()) {
                                Log.d(TAG, "Failed to delete file: " + file.getAbsolutePath());
                                return false;
                            } else {
                                Log.d(TAG, "Success to delete file: " + file.getAbsolutePath());
                            }
                        }
                    }
                }
                // 删除空目录
                directory.delete();
            }
            // True means every file was removed; whether the final directory delete succeeded is
            // not checked.
            return true;
        } else {
            Log.d(TAG, "The directory does not exist or is not a directory: " + directoryPath);
            return false;
        }
    }
}
