package com.midatia.android.beautyeditor;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.CVHelper;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

// Tints the irises with the chosen swatch colour
public class EyeColorActivity extends ToolActivity {
    private int EYE_RESULT_CODE = 100;

    @Override
    int resultCode() {
        return EYE_RESULT_CODE;
    }

    @Override
    int titleId() {
        return R.string.tool_eyes;
    }

    @Override
    int swatchesId() {
        return R.array.tool_eye_colors;
    }

    @Override
    void apply(Mat dst, int color) {
        // each eye contour (36-41, 42-47): a circle at its middle, a fifth of its width in radius, clipped to it
        for (int first = 36; first < 48; first += 6) {
            // A first index of 36 gives the contour 36..41, and 42 gives 42..47.
            MatOfPoint eye = CVHelper.polygon(landmarks, first, first + 5);
            // For an eye 50 px corner to corner the radius is 10. Rounding up keeps it at least 1
            // for any eye wider than zero.
            int radius = (int) Math.ceil(CVHelper.distance(landmarks, first, first + 3) / 5);
            Mat mask = CVHelper.mask(dst, 0);
            Mat iris = CVHelper.mask(dst, 0);
            CVHelper.fill(mask, eye, 255, 0);
            Imgproc.circle(iris, CVHelper.center(eye), radius, new Scalar(255), -1);
            // Only the part of the circle inside the eye contour stays, so the lids are left
            // untinted.
            Core.bitwise_and(mask, iris, mask);
            // The tint is a half-strength blend, softened over a quarter of the radius.
            CVHelper.blendColor(dst, color, mask, radius / 4.0, 0.5);
        }
    }
}
