/*
 * Checks, under Robolectric, the pose widget's helpers. It covers how per-frame error codes become
 * the list of errors shown on each frame, how an NV21 camera frame is turned upright, which
 * skeleton segments drawPose paints red, and how a folder tree is deleted. Each test builds its
 * own input and reads the result directly, with assertFrame and pose as shared helpers.
 */
package com.soltelio.advisor.posedetection;

import static com.soltelio.advisor.posedetection.LivePage.colorBetween;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.YuvImage;

import androidx.camera.core.ImageProxy;

import com.soltelio.advisor.posedetection.widget.ImgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pingpong.advisor.example.Device;

@RunWith(RobolectricTestRunner.class)
public class ImgHelperTest {

    @Test
    public void anErrorStaysListedFiftyFramesFromItsFirstAndOnlyANewOneIsAdded() {
        // There are 61 frames, all 0 except error 4 at frames 1, 2, 20 and 52 and error 5 at frame
        // 10. Error 4 is listed from 1 through 50, and its repeats at 2 and 20 add nothing. Error
        // 5 is listed from 10 through 59, after 4. At 51 only 5 remains. At 52 a new 4 is appended
        // after 5, and at 60 only that 4 is left.
        List<Integer> errors = new ArrayList<>(Collections.nCopies(61, 0));
        errors.set(1, 4);
        errors.set(2, 4);
        errors.set(10, 5);
        errors.set(20, 4);
        errors.set(52, 4);
        List<List<Integer>> shown = ImgHelper.extendError(errors);
        assertEquals(List.of(), shown.get(0));
        assertEquals(List.of(4), shown.get(2));
        assertEquals(List.of(4, 5), shown.get(50));
        assertEquals(List.of(5), shown.get(51));
        assertEquals(List.of(5, 4), shown.get(52));
        assertEquals(List.of(4), shown.get(60));
    }

    @Test
    public void framesAreTurnedUprightByTheirRotation() {
        // A 4x2 frame: luma 0..7 row by row, then the V U pairs 10 11 and 12 13. The camera's V
        // plane stops one byte short of the block, as on Android, so the last U reads 0.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};
        // With 90, each upright row reads a source column from bottom to top, so the first row is
        // 4 then 0, and each V U pair stays whole, one per row. With 180, both planes are reversed
        // pair by pair. With 270, columns are read from the right, top to bottom.
        assertFrame(ImgHelper.toYuvImage(new ImageProxy(nv21, 4, 2, 90), 90), 2, 4, 4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 12, 0);
        assertFrame(ImgHelper.toYuvImage(new ImageProxy(nv21, 4, 2, 180), 180), 4, 2, 7, 6, 5, 4, 3, 2, 1, 0, 12, 0, 10, 11);
        assertFrame(ImgHelper.toYuvImage(new ImageProxy(nv21, 4, 2, 270), 270), 2, 4, 3, 7, 2, 6, 1, 5, 0, 4, 12, 0, 10, 11);
    }

    private static void assertFrame(YuvImage image, int width, int height, int... data) {
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        byte[] expected = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            expected[i] = (byte) data[i];
        }
        assertArrayEquals(expected, image.getYuvData());
    }

    @Test
    public void drawPoseReddensTheErrorsSideOrForCode16TheWholeBody() {
        PointF[] p = Device.person(100, 10, 280);
        Bitmap rightLeg = pose(p, 2, 10);
        assertEquals(Color.RED, colorBetween(rightLeg, p[24], p[26]));
        assertEquals(Color.CYAN, colorBetween(rightLeg, p[23], p[25]));
        assertEquals(Color.CYAN, colorBetween(rightLeg, p[12], p[14]));
        Bitmap whole = pose(p, 1, 16);
        int[][] lines = {{11, 13}, {12, 14}, {15, 13}, {11, 23}, {23, 24}, {24, 26}, {25, 27}};
        for (int[] line : lines) {
            assertEquals(Color.RED, colorBetween(whole, p[line[0]], p[line[1]]));
        }
    }

    /**
     * Draws with a 3-pixel cyan stroke and a red copy of it, so colorBetween at a segment's
     * midpoint lands on the drawn line.
     */
    private static Bitmap pose(PointF[] landmarks, int side, int errorType) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Paint green = new Paint();
        green.setStrokeWidth(3);
        green.setColor(Color.CYAN);
        Paint red = new Paint(green);
        red.setColor(Color.RED);
        ImgHelper.drawPose(new Canvas(bitmap), green, red, null, landmarks, side, errorType, 2);
        return bitmap;
    }

    @Test
    public void deleteFilesInDirectoryRemovesTheTreeAndRefusesAMissingOne() throws Exception {
        File folder = Files.createTempDirectory("frames").toFile();
        assertTrue(new File(folder, "nested").mkdir());
        assertTrue(new File(folder, "7_0.jpg").createNewFile());
        assertTrue(new File(folder, "nested/7_1.jpg").createNewFile());
        // The whole tree is removed, including the nested folder and its file, and a second call
        // on the now missing folder answers false.
        assertTrue(ImgHelper.deleteFilesInDirectory(folder.getPath()));
        assertFalse(folder.exists());
        assertFalse(ImgHelper.deleteFilesInDirectory(folder.getPath()));
    }
}
