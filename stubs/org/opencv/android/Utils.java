// Stand-in for OpenCV's org.opencv.android.Utils, which exists only in OpenCV's Android build.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    // Makes mat a CV_8UC4 RGBA copy of the bitmap.
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives unpremultiplied colours, whereas OpenCV by default copies the bitmap's
        // premultiplied bytes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            bytes[4 * i] = (byte) (c >> 16);
            bytes[4 * i + 1] = (byte) (c >> 8);
            bytes[4 * i + 2] = (byte) c;
            bytes[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    // mat: CV_8UC4 (RGBA), CV_8UC3 (RGB) or CV_8UC1 (grey), the bitmap's size; bitmap: ARGB_8888.
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows(), n = mat.channels();
        if (mat.depth() != CvType.CV_8U || n == 2 || w != bitmap.getWidth() || h != bitmap.getHeight()) {
            // Mismatches throw IllegalArgumentException here; OpenCV throws its CvException
            // instead.
            throw new IllegalArgumentException("matToBitmap: " + mat + " into " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        byte[] bytes = new byte[w * h * n];
        mat.get(0, 0, bytes);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = bytes[n * i] & 255;
            int g = n > 1 ? bytes[n * i + 1] & 255 : r;
            int b = n > 1 ? bytes[n * i + 2] & 255 : r;
            int a = n == 4 ? bytes[n * i + 3] & 255 : 255;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
