/*
 * A view over the camera preview on which each frame's graphics draw themselves. setImageSourceInfo
 * gives the size of the upright image the graphics' points come from; translateX and translateY
 * map those image coordinates onto this view, scaled so the image fills the view (centred, the
 * overflow cropped, as the preview shows it) and mirrored when the image is flipped, as a front
 * camera's preview is. The display flags, set per frame, tell the graphics which drawings to make,
 * and the frame's ImageProxy is kept for the processor that records it.
 */
package com.soltelio.advisor.posedetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.ImageProxy;

import java.util.ArrayList;
import java.util.List;

public class GraphicOverlay extends View {
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;
    private boolean isDraw;
    private boolean isTeachDraw;
    private boolean isTeachDrawFoot;
    private boolean isCatchBallDraw;
    private boolean isRightHand;
    private ImageProxy imageProxy;

    /**
     * One frame's drawing. The overlay calls all three draw methods on every redraw; each decides
     * from its own flags whether it draws.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public abstract void teachDraw(Canvas canvas);

        public abstract void catchBallDraw(Canvas canvas);

        public float translateX(float x) {
            float scaled = x * overlay.scaleFactor - overlay.postScaleWidthOffset;
            return overlay.isImageFlipped ? overlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return y * overlay.scaleFactor - overlay.postScaleHeightOffset;
        }

        public Context getApplicationContext() {
            return overlay.getContext().getApplicationContext();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        graphics.add(graphic);
    }

    public void clear() {
        graphics.clear();
        postInvalidate();
    }

    /**
     * Example: a 480x640 image in a 960x1080 view is scaled by 2 to 960x1280, and 100 px are
     * cropped at the top and at the bottom.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isImageFlipped = isFlipped;
        updateTransformation();
        postInvalidate();
    }

    private void updateTransformation() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        postScaleWidthOffset = (imageWidth * scaleFactor - getWidth()) / 2;
        postScaleHeightOffset = (imageHeight * scaleFactor - getHeight()) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransformation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
            graphic.teachDraw(canvas);
            graphic.catchBallDraw(canvas);
        }
    }

    public boolean isDraw() {
        return isDraw;
    }

    public void setDraw(boolean draw) {
        isDraw = draw;
    }

    public boolean isTeachDraw() {
        return isTeachDraw;
    }

    public void setTeachDraw(boolean teachDraw) {
        isTeachDraw = teachDraw;
    }

    public boolean isTeachDrawFoot() {
        return isTeachDrawFoot;
    }

    public void setTeachDrawFoot(boolean teachDrawFoot) {
        isTeachDrawFoot = teachDrawFoot;
    }

    public boolean isCatchBallDraw() {
        return isCatchBallDraw;
    }

    public void setCatchBallDraw(boolean catchBallDraw) {
        isCatchBallDraw = catchBallDraw;
    }

    public boolean isRightHand() {
        return isRightHand;
    }

    public void setRightHand(boolean rightHand) {
        isRightHand = rightHand;
    }

    public ImageProxy getImageProxy() {
        return imageProxy;
    }

    public void setImageProxy(ImageProxy imageProxy) {
        this.imageProxy = imageProxy;
    }
}
