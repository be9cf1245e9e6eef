/*
 * Renders pose landmarks as dots and connecting lines on a GraphicOverlay canvas in one of three
 * modes, each turned on by its own constructor flag: a full pose with error highlighting handed to
 * ImgHelper, a teaching view of one arm (optionally with both feet), and a catch-ball view marking
 * two index points. Callers must pass the landmark array through setLandmarks before the overlay
 * calls any draw method, because all three methods read it. The full pose also uses the error type
 * and hand direction set beforehand. Sizes are converted from dp so marks keep the same physical
 * size on screens of any density.
 */
package com.soltelio.advisor.posedetection.posedetector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.soltelio.advisor.posedetection.widget.GraphicOverlay;
import com.soltelio.advisor.posedetection.widget.ImgHelper;

import java.util.List;

/**
 * Draw the detected pose in preview.
 */
public class PoseGraphic extends GraphicOverlay.Graphic {

    /**
     * Both initial values are overwritten in the constructor with density-scaled ones before any
     * paint uses them.
     */
    private float DOT_RADIUS = 8.0f;
    private float STROKE_WIDTH = 10.0f;
    private static final float IN_FRAME_LIKELIHOOD_TEXT_SIZE = 30.0f;
    private static final float POSE_CLASSIFICATION_TEXT_SIZE = 60.0f;

    /**
     * Selects which arm chain (right or left shoulder, elbow and wrist) the teaching view draws.
     */
    private final boolean isRightHand;
    private final boolean showInFrameLikelihood;
    private final boolean visualizeZ;
    private final boolean rescaleZForVisualization;
    private final List<String> poseClassification;
    private final boolean isDraw;
    private final boolean isTeachDraw;
    private final boolean isTeachDrawFoot;
    private final boolean isCatchBallDraw;
    private final Paint normalPaint;
    private final Paint shoulderPaint;
    private final Paint elbowPaint;
    private final Paint wristPaint;
    private final Paint kneePaint;
    private final Paint errorPaint;
    private final Paint catchBallPaint;
    private final Paint textPaint;
    private float zMin = Float.MAX_VALUE;
    private float zMax = Float.MIN_VALUE;
    /**
     * Shared by all draw methods and must be non-null before drawing. teachDraw reads up to index
     * 32, so a non-empty array needs at least 33 entries.
     */
    private PointF[] landmarks;
    /**
     * errorType and handDirection are read here only to be forwarded to ImgHelper.drawPose.
     */
    private int errorType;
    private int handDirection;
    private boolean debug;


    PoseGraphic(
            GraphicOverlay overlay,
            boolean showInFrameLikelihood,
            boolean visualizeZ,
            boolean rescaleZForVisualization,
            List<String> poseClassification,
            boolean isDraw,
            boolean isTeachDraw,
            boolean isTeachDrawFoot,
            boolean isCatchBallDraw,
            boolean isRightHand) {
        super(overlay);
        this.isRightHand = isRightHand;
        // At a density of 2.75, 8 dp gives a radius of 22 px, and 5 dp gives a stroke of
        // round(13.75) = 14 px.
        DOT_RADIUS = dpToPx(getApplicationContext(), 8);
        STROKE_WIDTH = dpToPx(getApplicationContext(), 5);
        this.showInFrameLikelihood = showInFrameLikelihood;
        this.visualizeZ = visualizeZ;
        this.rescaleZForVisualization = rescaleZForVisualization;
        this.poseClassification = poseClassification;
        this.isDraw = isDraw;
        this.isTeachDraw = isTeachDraw;
        this.isTeachDrawFoot = isTeachDrawFoot;
        this.isCatchBallDraw = isCatchBallDraw;

        normalPaint = new Paint();
        normalPaint.setStrokeWidth(STROKE_WIDTH);
        normalPaint.setColor(Color.parseColor("#00FFFF"));

        shoulderPaint = new Paint();
        shoulderPaint.setStrokeWidth(STROKE_WIDTH);
        shoulderPaint.setColor(Color.parseColor("#ffb934"));

        elbowPaint = new Paint();
        elbowPaint.setStrokeWidth(STROKE_WIDTH);
        elbowPaint.setColor(Color.parseColor("#27f0f0"));

        wristPaint = new Paint();
        wristPaint.setStrokeWidth(STROKE_WIDTH);
        wristPaint.setColor(Color.parseColor("#b7ed44"));

        kneePaint = new Paint();
        kneePaint.setStrokeWidth(STROKE_WIDTH);
        kneePaint.setColor(Color.parseColor("#9f86e5"));

        errorPaint = new Paint();
        // The error stroke is set directly to 6 dp, so it is slightly thicker than the 5 dp normal
        // strokes.
        errorPaint.setStrokeWidth(dpToPx(getApplicationContext(), 6));
        errorPaint.setColor(Color.RED);

        catchBallPaint = new Paint();
        // Half the normal stroke, so 14 px becomes 7.0 px; the division is in float, so an odd
        // width keeps its half pixel.
        catchBallPaint.setStrokeWidth(STROKE_WIDTH / 2);
        catchBallPaint.setColor(Color.parseColor("#b7ed44"));

        textPaint = new Paint();
        textPaint.setStrokeWidth(2.0f);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(IN_FRAME_LIKELIHOOD_TEXT_SIZE);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setHandDirection(int handDirection) {
        this.handDirection = handDirection;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLandmarks(PointF[] landmarks) {
        this.landmarks = landmarks;
    }

    @Override
    public void draw(Canvas canvas) {
        // isDraw is checked before landmarks is touched. An empty array draws nothing, while a
        // null one throws on the length check.
        if (!isDraw) return;
        if (landmarks.length == 0) return;
        ImgHelper.drawPose(canvas, normalPaint, errorPaint, textPaint, landmarks, handDirection, errorType, DOT_RADIUS);
    }

    @Override
    public void teachDraw(Canvas canvas) {
        // All sixteen joints are read up front, even in arm-only mode, so indices up to 32 must
        // exist whenever the array is not empty.
        if (landmarks.length == 0) return;
        if (!isTeachDraw) return;
        PointF leftShoulder = landmarks[11];
        PointF rightShoulder = landmarks[12];
        PointF leftElbow = landmarks[13];
        PointF rightElbow = landmarks[14];
        PointF leftWrist = landmarks[15];
        PointF rightWrist = landmarks[16];
        PointF leftHip = landmarks[23];
        PointF rightHip = landmarks[24];
        PointF leftKnee = landmarks[25];
        PointF rightKnee = landmarks[26];
        PointF leftAnkle = landmarks[27];
        PointF rightAnkle = landmarks[28];
        PointF leftHeel = landmarks[29];
        PointF rightHeel = landmarks[30];
        PointF leftFootIndex = landmarks[31];
        PointF rightFootIndex = landmarks[32];

        // Without feet, only the chosen arm is drawn, then the method returns. Points go first, so
        // the lines are painted over them.
        if (!isTeachDrawFoot) {
            if (isRightHand) {
                drawPoint(canvas, rightShoulder, normalPaint);
                drawPoint(canvas, rightElbow, normalPaint);
                drawPoint(canvas, rightWrist, normalPaint);
                drawLine(canvas, rightShoulder, rightElbow, normalPaint);
                drawLine(canvas, rightElbow, rightWrist, normalPaint);
            } else {
                drawPoint(canvas, leftShoulder, normalPaint);
                drawPoint(canvas, leftElbow, normalPaint);
                drawPoint(canvas, leftWrist, normalPaint);
                drawLine(canvas, leftShoulder, leftElbow, normalPaint);
                drawLine(canvas, leftElbow, leftWrist, normalPaint);
            }
            return;
        }

        // Foot mode links each ankle to its heel and its foot index, forming two forks, then adds
        // the same arm chain as the arm-only branch.
        drawPoint(canvas, leftHeel, normalPaint);
        drawPoint(canvas, rightHeel, normalPaint);
        drawPoint(canvas, leftFootIndex, normalPaint);
        drawPoint(canvas, rightFootIndex, normalPaint);
        drawPoint(canvas, leftAnkle, normalPaint);
        drawPoint(canvas, rightAnkle, normalPaint);
        drawLine(canvas, rightAnkle, rightHeel, normalPaint);
        drawLine(canvas, rightAnkle, rightFootIndex, normalPaint);
        drawLine(canvas, leftAnkle, leftHeel, normalPaint);
        drawLine(canvas, leftAnkle, leftFootIndex, normalPaint);


        if (isRightHand) {
            drawPoint(canvas, rightShoulder, normalPaint);
            drawPoint(canvas, rightElbow, normalPaint);
            drawPoint(canvas, rightWrist, normalPaint);
            drawLine(canvas, rightShoulder, rightElbow, normalPaint);
            drawLine(canvas, rightElbow, rightWrist, normalPaint);
        } else {
            drawPoint(canvas, leftShoulder, normalPaint);
            drawPoint(canvas, leftElbow, normalPaint);
            drawPoint(canvas, leftWrist, normalPaint);
            drawLine(canvas, leftShoulder, leftElbow, normalPaint);
            drawLine(canvas, leftElbow, leftWrist, normalPaint);
        }

    }

    @Override
    public void catchBallDraw(Canvas canvas) {
        // Only landmarks 19 and 20 are marked, with the thinner catchBallPaint and no connecting
        // lines.
        if (!isCatchBallDraw) return;
        if (landmarks.length == 0) return;
        PointF leftIndex = landmarks[19];
        PointF rightIndex = landmarks[20];
        drawPoint(canvas, leftIndex, catchBallPaint);
        drawPoint(canvas, rightIndex, catchBallPaint);
    }

    /**
     * Fixes the radius and text paint so callers only choose the colour paint.
     */
    void drawPoint(Canvas canvas, PointF point, Paint paint) {
        ImgHelper.drawPoint(canvas, DOT_RADIUS, point, paint, textPaint, null);
    }

    void drawLine(Canvas canvas, PointF p1, PointF p2, Paint paint) {
        ImgHelper.drawLine(canvas, p1, p2, paint);
    }

    // 定义一个方法来将dp值转换为px值
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
