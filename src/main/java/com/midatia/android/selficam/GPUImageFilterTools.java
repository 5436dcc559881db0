package com.midatia.android.selficam;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the camera's looks as colour matrix filters.
 */
public class GPUImageFilterTools {

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * These luma weights make the grey that a saturation of 0 falls to.
     */
    private static final float[] LUMA = {0.299f, 0.587f, 0.114f};

    /**
     * One look per entry of SelfiCamera.filter_names, in its order: saturation, contrast, and the
     * red, green and blue gains.
     */
    private static final float[][] LOOKS = {
            {1.2f, 1.1f, 1.15f, 0.95f, 1.05f},  // 1977
            {1.1f, 1.2f, 1.05f, 1.05f, 1.15f},  // AMARO
            {0.8f, 1.3f, 1.1f, 1.05f, 0.85f},   // BRANNAN
            {0.7f, 0.9f, 1.15f, 1f, 0.8f},      // EARLYBIRD
            {1.3f, 1.2f, 1.1f, 1f, 0.9f},       // HEFE
            {1f, 1.1f, 0.9f, 1f, 1.2f},         // HUDSON
            {0f, 1.1f, 1f, 1f, 1f},             // INKWELL
            {1.4f, 1.4f, 1f, 1.05f, 0.95f},     // LOMO
            {1f, 1.1f, 1.25f, 1.05f, 0.75f},    // LORD KELVIN
            {0.9f, 0.9f, 1.15f, 1f, 1.05f},     // NASHVILLE
            {0.9f, 1f, 1.1f, 1.05f, 0.95f},     // RISE
            {0.75f, 0.85f, 1.05f, 1f, 0.95f},   // SIERRA
            {0.6f, 1.2f, 1f, 0.9f, 1f},         // SUTRO
            {1.1f, 1.2f, 1.2f, 0.95f, 0.8f},    // TOASTER
            {0.95f, 1.05f, 1.08f, 1.02f, 0.92f}, // VALENCIAL
            {1.3f, 1.3f, 1f, 1.1f, 0.85f}       // XPROLL
    };

    /**
     * Hands the listener the look at index. Each group of four floats gives one output channel
     * from the input red, green, blue and alpha; on opaque pixels the alpha weight acts as the
     * offset that keeps mid grey in place under the contrast.
     */
    public void Applyeffects(int index, Context context, OnGpuImageFilterChosenListener listener) {
        // An index outside 0..15 throws here, so the switch's default is reached only for 15.
        float[] look = LOOKS[index];
        float[] matrix = new float[16];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // The row mixes the pixel's grey with the channel itself. For INKWELL (saturation
                // 0, contrast 1.1, gains 1), every row is 1.1 times the luma weights, so red's
                // first weight is 0.3289.
                matrix[i * 4 + j] = look[1] * look[2 + i] * ((1 - look[0]) * LUMA[j] + (i == j ? look[0] : 0));
            }
            // Each row's colour weights sum to contrast times gain, so with gain 1 and contrast
            // 1.1 the offset is -0.05, and a mid grey of 0.5 becomes 0.55 - 0.05 = 0.5.
            matrix[i * 4 + 3] = look[2 + i] * (1 - look[1]) / 2;
        }
        // The alpha row passes the input alpha through unchanged.
        matrix[15] = 1;
        GPUImageFilter filter;
        switch (index) {
            case 0: filter = new IF1977(matrix); break;
            case 1: filter = new Amaro(matrix); break;
            case 2: filter = new Brannan(matrix); break;
            case 3: filter = new Earlybird(matrix); break;
            case 4: filter = new Hefe(matrix); break;
            case 5: filter = new Hudson(matrix); break;
            case 6: filter = new Inkwell(matrix); break;
            case 7: filter = new Lomo(matrix); break;
            case 8: filter = new LordKelvin(matrix); break;
            case 9: filter = new Nashville(matrix); break;
            case 10: filter = new Rise(matrix); break;
            case 11: filter = new Sierra(matrix); break;
            case 12: filter = new Sutro(matrix); break;
            case 13: filter = new Toaster(matrix); break;
            case 14: filter = new Valencia(matrix); break;
            default: filter = new XproII(matrix); break;
        }
        listener.onGpuImageFilterChosenListener(filter);
    }

    /**
     * Each look is a class of its own: SelfiCamera swaps the live filter only when the chosen
     * filter's class differs from the current one.
     */
    static class Look extends GPUImageColorMatrixFilter {
        Look(float[] matrix) {
            // An intensity of 1 makes the matrix apply in full.
            super(1f, matrix);
        }
    }

    static class IF1977 extends Look { IF1977(float[] m) { super(m); } }
    static class Amaro extends Look { Amaro(float[] m) { super(m); } }
    static class Brannan extends Look { Brannan(float[] m) { super(m); } }
    static class Earlybird extends Look { Earlybird(float[] m) { super(m); } }
    static class Hefe extends Look { Hefe(float[] m) { super(m); } }
    static class Hudson extends Look { Hudson(float[] m) { super(m); } }
    static class Inkwell extends Look { Inkwell(float[] m) { super(m); } }
    static class Lomo extends Look { Lomo(float[] m) { super(m); } }
    static class LordKelvin extends Look { LordKelvin(float[] m) { super(m); } }
    static class Nashville extends Look { Nashville(float[] m) { super(m); } }
    static class Rise extends Look { Rise(float[] m) { super(m); } }
    static class Sierra extends Look { Sierra(float[] m) { super(m); } }
    static class Sutro extends Look { Sutro(float[] m) { super(m); } }
    static class Toaster extends Look { Toaster(float[] m) { super(m); } }
    static class Valencia extends Look { Valencia(float[] m) { super(m); } }
    static class XproII extends Look { XproII(float[] m) { super(m); } }
}
