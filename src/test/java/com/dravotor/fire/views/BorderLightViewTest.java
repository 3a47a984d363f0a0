/*
 * Checks BorderLightView's border animation by drawing it into a canvas that records, in place of
 * painting, where the centre of each bitmap lands after its matrix and what alpha its paint has.
 * The view is laid out and started at 100 by 50 and drawn thirty-five times. Every frame must give
 * fifty images, all on the rectangle's edge. The lead image must move one step per frame, and the
 * trailing images must fade to clear.
 */
package com.dravotor.fire.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderLightViewTest {
    @Test
    public void theLogoRunsRoundTheBorderOneStepAFrameWithAFadingTail() {
        List<float[]> centres = new ArrayList<>();
        List<Integer> alphas = new ArrayList<>();
        // Only the drawBitmap overload that takes a Matrix is overridden, so an image the view
        // draws any other way is not counted. The backing bitmap is there only so the canvas is
        // valid.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                // mapPoints turns the bitmap's own centre into canvas coordinates, so the recorded
                // point is where the image sits however it is moved, rotated or scaled.
                matrix.mapPoints(centre);
                centres.add(centre);
                alphas.add(paint.getAlpha());
            }
        };
        BorderLightView view = new BorderLightView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        view.start(100, 50);
        for (int frame = 0; frame <= 34; frame++) {
            view.draw(canvas);
        }
        // Fifty images per frame over frames 0 to 34, so the first image of frame f is at index
        // 50·f; that is how the checks below find frames 1 and 34.
        assertEquals(35 * 50, centres.size());
        for (float[] c : centres) {
            // A centre counts as on the border when it lies within 0.01 of x = 0, x = 100, y = 0
            // or y = 50.
            assertTrue(Math.min(Math.min(Math.abs(c[0]), Math.abs(c[0] - 100)), Math.min(Math.abs(c[1]), Math.abs(c[1] - 50))) < 0.01f);
        }
        // the path is 300 long, walked in 100 steps: frame 1 is 3 along the top, frame 34 is 2 down the right side
        assertArrayEquals(new float[]{3, 0}, centres.get(50), 0.01f);
        assertArrayEquals(new float[]{100, 2}, centres.get(34 * 50), 0.01f);
        // the tail fades out: the 26th image is nearly clear, the rest are clear
        assertEquals(List.of(255, 5, 0, 0), List.of(alphas.get(0), alphas.get(25), alphas.get(26), alphas.get(49)));
    }
}
