package com.midatia.android.beautyeditor;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.CVHelper;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

// Blurs the background round the face; the seek bar sets how much, the face stays sharp
public class BlurActivity extends ToolActivity {
    private int BLUR_RESULT_CODE = 400;

    @Override
    int resultCode() {
        return BLUR_RESULT_CODE;
    }

    @Override
    int titleId() {
        return R.string.tool_blur;
    }

    @Override
    int swatchesId() {
        return 0;
    }

    @Override
    void apply(Mat dst, int strength) {
        if (strength == 0) {
            return;
        }
        // at full strength the blur's sigma is a tenth of the face's width
        Mat blurred = new Mat();
        // With strength 100 and a face 400 px wide the sigma is 0.5 + 100 * 400 / 1000 = 40.5. A
        // Size of 0,0 makes OpenCV derive the kernel from the sigma, and faceWidth being a double
        // keeps the division exact.
        Imgproc.GaussianBlur(dst, blurred, new Size(0, 0), 0.5 + strength * faceWidth / 1000);
        // everywhere but the face (jaw and brows, widened a little)
        Mat mask = CVHelper.mask(dst, 255);
        // With a face 400 px wide the face outline is widened by a 41 px stroke.
        CVHelper.fill(mask, CVHelper.polygon(landmarks, 0, 16, 26, 17), 0, (int) (faceWidth / 10) + 1);
        // The feather is 10 px on that face.
        CVHelper.blend(dst, blurred, mask, faceWidth / 40, 1);
    }
}
