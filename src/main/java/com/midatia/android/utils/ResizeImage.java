package com.midatia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.midatia.android.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads pictures at screen size, turns them and writes them back to storage.
 */
public class ResizeImage {

    /**
     * Returns the picture scaled to width, keeping its aspect ratio, or null when the file can't
     * be decoded. It is first decoded at the largest power-of-two reduction still at least width
     * wide, so a big photo never loads at full size.
     */
    public Bitmap getScaledBitmap(String path, int width) {
        // The first pass reads only the size and allocates no pixels. A file that can't be decoded
        // leaves outWidth or outHeight not above zero, and the check below returns null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0 || width <= 0) {
            return null;
        }
        // Keeps the aspect ratio. For example, 1000x250 scaled to width 100 gives 25, and to width
        // 600 gives 150. Math.max keeps a very wide picture from getting height 0.
        int height = Math.max(1, Math.round((float) opts.outHeight * width / opts.outWidth));
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // outWidth still holds the full width from the first pass. For 1000 wide and width 100,
        // the sample goes 2, 4, 8 and stops at 16 because 62 < 100. The picture then decodes 125
        // wide before the final scale.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // The result is always exactly width wide, so a picture narrower than width is enlarged.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as PNG to a new file in folder, made if missing, and returns its path, or
     * null when it can't be written.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        try {
            File dir = new File(folder);
            // The result is ignored. If the folder can't be made, createTempFile throws and null
            // is returned.
            dir.mkdirs();
            // Each call gets a new unique name, so earlier saves are never overwritten.
            return write(bitmap, File.createTempFile("img", ".png", dir), Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns a new bitmap turned clockwise by degrees.
     */
    public Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        // A positive angle turns clockwise on screen. With the matrix, createBitmap sizes the
        // result to the turned bounds, so 90 degrees swaps width and height.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes a JPEG to AppUtils.FOLDER_NAME + file + ".jpg", the path the editor is opened with.
     */
    public void saveImage(Bitmap bitmap, String file) throws IOException {
        write(bitmap, new File(AppUtils.FOLDER_NAME + file + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    /**
     * Returns a new ARGB_8888 copy that can be drawn on. The source bitmap is left as it is.
     */
    public static Bitmap convertToMutable(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes at full quality, making the parent folder if needed, and returns the file's path.
     */
    static String write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and is lossless. JPEG still loses a little at 100.
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }
}
