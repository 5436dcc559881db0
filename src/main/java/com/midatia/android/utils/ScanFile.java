package com.midatia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Working files of the camera: the captured photo, and deleting what is no longer needed.
 */
public class ScanFile {

    private final Context context;

    public ScanFile(Context context) {
        this.context = context;
    }

    /**
     * Writes the captured photo as a JPEG to a new file in the app's files folder and returns its
     * path, or null when it can't be written.
     */
    public String saveImage(Bitmap bitmap) {
        try {
            // The folder is app-private, and each call gets its own "cap" name.
            return ResizeImage.write(bitmap, File.createTempFile("cap", ".jpg", context.getFilesDir()), Bitmap.CompressFormat.JPEG);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteRecursiveFile(File file) {
        // This is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        // Children go first because a folder that isn't empty can't be deleted. A failed delete is
        // ignored.
        file.delete();
    }
}
