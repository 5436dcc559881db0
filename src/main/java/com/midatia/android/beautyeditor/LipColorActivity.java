package com.midatia.android.beautyeditor;

import android.os.Bundle;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.CVHelper;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

// Lip colour, blush and foundation: one screen, opened in the mode of the editor's "isBlushChecked" extra
public class LipColorActivity extends ToolActivity {
    private int LIPS_RESULT_CODE = 200;//the editor's code for all three modes

    private FaceTuneEditor.Options option;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must be read before super.onCreate, because ToolActivity.onCreate calls titleId()
        // and swatchesId(), and both index by option.
        option = (FaceTuneEditor.Options) getIntent().getSerializableExtra("isBlushChecked");
        if (option == null) {
            // When the extra is absent, the screen opens in lip colour mode.
            option = FaceTuneEditor.Options.LIPCOLOR;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    int resultCode() {
        return LIPS_RESULT_CODE;
    }

    @Override
    int titleId() {
        // Each of these arrays needs one entry per Options constant, in declaration order, since
        // they are indexed by ordinal.
        return new int[]{R.string.tool_lips, R.string.tool_blush, R.string.tool_foundation}[option.ordinal()];
    }

    @Override
    int swatchesId() {
        return new int[]{R.array.tool_lip_colors, R.array.tool_blush_colors, R.array.tool_skin_colors}[option.ordinal()];
    }

    @Override
    void apply(Mat dst, int color) {
        Mat mask = CVHelper.mask(dst, 0);
        switch (option) {
            case LIPCOLOR:
                // the lips: inside the outer lip contour, outside the inner one
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 48, 59), 255, 0);
                // This must come after the outer fill, so the open mouth is cut back out of the
                // lips.
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 60, 67), 0, 0);
                CVHelper.blendColor(dst, color, mask, faceWidth / 150, 0.5);
                break;
            case BLUSH:
                // a round patch on each cheek, midway between the jaw and the side of the nose
                int radius = (int) (CVHelper.distance(landmarks, 2, 31) / 3);
                // A polygon of 2,2,31,31 has just those two points, so its centre is their
                // midpoint.
                Imgproc.circle(mask, CVHelper.center(CVHelper.polygon(landmarks, 2, 2, 31, 31)), radius, new Scalar(255), -1);
                Imgproc.circle(mask, CVHelper.center(CVHelper.polygon(landmarks, 14, 14, 35, 35)), radius, new Scalar(255), -1);
                CVHelper.blendColor(dst, color, mask, radius / 2.0, 0.35);
                break;
            case FOUNDATION:
                // the face inside the jaw and the brows, less the eyes and the mouth and a margin round them
                int margin = (int) (faceWidth / 25) + 1;
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 0, 16, 26, 17), 255, 0);
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 36, 41), 0, margin);
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 42, 47), 0, margin);
                CVHelper.fill(mask, CVHelper.polygon(landmarks, 48, 59), 0, margin);
                CVHelper.blendColor(dst, color, mask, margin / 2.0, 0.35);
                break;
        }
    }
}
