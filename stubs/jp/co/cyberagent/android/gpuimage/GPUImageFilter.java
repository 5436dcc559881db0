// Stand-in for GPUImage's GPUImageFilter: GPUImage renders only with OpenGL ES 2.0, which Robolectric lacks.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    // The colour change this filter makes; null passes pixels unchanged.
    ColorMatrix colorMatrix;

    public GPUImageFilter() {
    }
}
