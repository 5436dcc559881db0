package com.midatia.android.beautylib;

import android.os.Environment;

/**
 * Paths shared by the camera, the preview and the editor screens.
 */
public class AppUtils {

    /** The app's font, under assets/. */
    public static final String FONT_STYLE = "fonts/Roboto-Regular.ttf";

    /** The app's picture folder on external storage. */
    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeautyCamera/";

    /** Working copies of the picture being edited; deleted when the camera or the editor is left. */
    public static final String TEMP_FOLDER_NAME = FOLDER_NAME + ".temp/";
}
