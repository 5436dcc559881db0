package com.midatia.android.beautylib;

import android.content.Context;
import android.graphics.Color;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * OpenCV for the editor screens: loads the native library, and holds the steps the tools share.
 */
public class CVHelper {

    private static boolean loaded;

    public static synchronized void init(Context context) {
        // The flag and the synchronized keyword make the library load once, however many screens
        // call this.
        if (!loaded) {
            System.loadLibrary("opencv_java3");
            loaded = true;
        }
    }

    /**
     * The polygon through the landmarks of each range in ends (pairs of first and last index,
     * walked either way round, both included), e.g. 0,16, 26,17 for the jaw and then the brows
     * back, the outline of the face.
     */
    public static MatOfPoint polygon(List<Landmark> marks, int... ends) {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < ends.length; i += 2) {
            // When the second end is lower the range is walked downwards, as in 26,17.
            int step = ends[i + 1] < ends[i] ? -1 : 1;
            // Stopping one step past the last index keeps it in the range. A pair with equal ends,
            // like 2,2, adds a single point. ends must have an even length.
            for (int j = ends[i]; j != ends[i + 1] + step; j += step) {
                points.add(new Point(marks.get(j).getPoint().x, marks.get(j).getPoint().y));
            }
        }
        MatOfPoint polygon = new MatOfPoint();
        polygon.fromList(points);
        return polygon;
    }

    /** The mean of the polygon's points. */
    public static Point center(MatOfPoint polygon) {
        // The points are 32-bit pairs, so the mean's first two values are x and y.
        Scalar mean = Core.mean(polygon);
        return new Point(mean.val[0], mean.val[1]);
    }

    /** Distance between landmarks a and b, in pixels. */
    public static double distance(List<Landmark> marks, int a, int b) {
        return Math.hypot(marks.get(a).getPoint().x - marks.get(b).getPoint().x,
                marks.get(a).getPoint().y - marks.get(b).getPoint().y);
    }

    /** A one-channel 8-bit mask of the image's size, every pixel value. */
    public static Mat mask(Mat image, int value) {
        // CV_8UC1 stores values clipped to 0..255.
        return new Mat(image.size(), CvType.CV_8UC1, new Scalar(value));
    }

    /** Fills the polygon into the mask with value, its outline also drawn grow pixels wide (0: not drawn). */
    public static void fill(Mat mask, MatOfPoint polygon, int value, int grow) {
        List<MatOfPoint> polygons = Collections.singletonList(polygon);
        Imgproc.fillPoly(mask, polygons, new Scalar(value));
        if (grow > 0) {
            // The stroke is centred on the outline, so the region grows by about half of grow on
            // each side.
            Imgproc.polylines(mask, polygons, true, new Scalar(value), grow);
        }
    }

    /**
     * Soft blend: image becomes over where the mask is 255, scaled by alpha (0..1), with the
     * mask's edge blurred by a Gaussian of sigma feather pixels. Both are RGBA of one size; the
     * image keeps its own alpha channel.
     */
    public static void blend(Mat image, Mat over, Mat mask, double feather, double alpha) {
        Mat weight = new Mat();
        // With a kernel Size of 0,0 OpenCV derives the kernel from the sigma, which therefore has
        // to stay positive even for a feather of 0.
        Imgproc.GaussianBlur(mask, weight, new Size(0, 0), Math.max(feather, 0.5));
        // For example, mask 255 with alpha 0.5 gives a weight of 0.5, and mask 0 gives 0.
        weight.convertTo(weight, CvType.CV_32F, alpha / 255);
        // A fourth weight of 0 keeps the image's alpha exactly as it was.
        Core.merge(Arrays.asList(weight, weight, weight, Mat.zeros(weight.size(), CvType.CV_32F)), weight);

        Mat base = new Mat();
        Mat top = new Mat();
        image.convertTo(base, CvType.CV_32F);
        over.convertTo(top, CvType.CV_32F);
        // base + (top - base) * weight
        Core.subtract(top, base, top);
        Core.multiply(top, weight, top);
        Core.add(base, top, base);
        // Converting back to 8-bit rounds the values and clips them to 0..255.
        base.convertTo(image, image.type());
    }

    /** Soft blend of one colour (an Android colour int) into the masked region, as blend. */
    public static void blendColor(Mat image, int color, Mat mask, double feather, double alpha) {
        // Red, green, blue, alpha is the channel order of the RGBA Mat from bitmapToMat.
        Mat over = new Mat(image.size(), image.type(), new Scalar(Color.red(color), Color.green(color), Color.blue(color), 255));
        blend(image, over, mask, feather, alpha);
    }
}
