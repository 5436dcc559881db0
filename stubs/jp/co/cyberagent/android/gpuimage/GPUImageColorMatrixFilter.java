// Stand-in for GPUImage's GPUImageColorMatrixFilter: GPUImage renders only with OpenGL ES 2.0, which Robolectric lacks.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    // matrix: 4x4, row i holds the R,G,B,A weights of output channel i, as in GPUImage; the
    // result is blended with the input by intensity.
    public GPUImageColorMatrixFilter(float intensity, float[] matrix) {
        float[] m = new float[20];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                m[i * 5 + j] = intensity * matrix[i * 4 + j] + (i == j ? 1 - intensity : 0);
            }
        }
        colorMatrix = new ColorMatrix(m);
    }
}
