/* Stand-in for the USB camera driver library (no registry serves it) and for the camera device itself:
 * its control ids, the sizes it offers, and the frames it gives, a colour-bar picture that follows
 * the brightness and contrast controls (0 to 100, 50 leaves the picture as it is). */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    public static final int PU_BRIGHTNESS = 0x80000001;
    public static final int PU_CONTRAST = 0x80000002;

    private static final int[] BARS = {0xFFC0C0C0, 0xFFC0C000, 0xFF00C0C0, 0xFF00C000, 0xFFC000C0, 0xFFC00000, 0xFF0000C0, 0xFF101010};

    /** The sizes in the order the device reports them. */
    public List<Size> getSupportedSizeList() {
        return new ArrayList<>(Arrays.asList(
                new Size(0, 0, 0, 1280, 720),
                new Size(0, 0, 1, 320, 240),
                new Size(0, 0, 2, 800, 600),
                new Size(0, 0, 3, 640, 480)));
    }

    public Bitmap getFrame(int width, int height, int brightness, int contrast) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        float scale = contrast / 50f;
        float shift = 128 * (1 - scale) + (brightness - 50) * 2.55f;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0})));
        for (int i = 0; i < BARS.length; i++) {
            paint.setColor(BARS[i]);
            canvas.drawRect(width * i / (float) BARS.length, 0, width * (i + 1) / (float) BARS.length, height, paint);
        }
        return frame;
    }
}
