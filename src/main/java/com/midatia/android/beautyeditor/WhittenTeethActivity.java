package com.midatia.android.beautyeditor;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.CVHelper;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

// Whitens the teeth inside the inner lip contour; the seek bar sets how much
public class WhittenTeethActivity extends ToolActivity {
    private int WHITTEN_RESULT_CODE = 500;

    @Override
    int resultCode() {
        return WHITTEN_RESULT_CODE;
    }

    @Override
    int titleId() {
        return R.string.tool_whitten;
    }

    @Override
    int swatchesId() {
        return 0;
    }

    @Override
    void apply(Mat dst, int strength) {
        // white teeth in Lab: lightness a third of the way to full, yellow (b above 128) mostly gone
        Mat white = new Mat();
        // The Lab conversion takes three channels. The alpha is dropped here and added back as
        // opaque below, and blend keeps dst's own alpha anyway.
        Imgproc.cvtColor(dst, white, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(white, white, Imgproc.COLOR_RGB2Lab);
        List<Mat> lab = new ArrayList<>();
        Core.split(white, lab);
        // 8-bit L runs 0..255, and L becomes 0.7 L + 76.5, so 100 turns into 146.5.
        lab.get(0).convertTo(lab.get(0), -1, 0.7, 255 * 0.3);
        // b becomes 0.3 b + 89.6, so neutral 128 stays 128 and a yellow 170 drops to 140.6.
        lab.get(2).convertTo(lab.get(2), -1, 0.3, 128 * 0.7);
        Core.merge(lab, white);
        Imgproc.cvtColor(white, white, Imgproc.COLOR_Lab2RGB);
        Imgproc.cvtColor(white, white, Imgproc.COLOR_RGB2RGBA);

        Mat mask = CVHelper.mask(dst, 0);
        CVHelper.fill(mask, CVHelper.polygon(landmarks, 60, 67), 255, 0);
        // A strength of 0 gives an alpha of 0 and leaves the teeth as they were.
        CVHelper.blend(dst, white, mask, faceWidth / 150, strength / 100.0);
    }
}
