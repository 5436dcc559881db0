/*
 * Runs the face-editing screen. It scales the image path from the launching intent to the screen
 * width, saves that copy to a temporary folder and shows it. It then runs dlib face detection in
 * the background to fill the static face box and landmark list. Each tool tab highlights itself
 * and starts a tool screen for a result with the current image path; an image that comes back
 * replaces the shown bitmap, and its path is the one passed to the next tool. Back either closes
 * the ad container or leaves the screen, clearing the landmarks, freeing the bitmap and deleting
 * the temporary folder; a native banner ad loads on its own into a separate card.
 */
package com.midatia.android.beautyeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caller.beautyfacemaker.R;
import com.caller.beautyfacemaker.activities.S_ShareActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.beautylib.Landmark;
import com.midatia.android.utils.ResizeImage;
import com.midatia.android.utils.ScanFile;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editor screen that detects the face in the chosen image and opens the individual
 * tools (blemish, blur, blush, eyes, foundation, lips, teeth whitening) on it.
 */
public class FaceTuneEditor extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it and showToast can cancel whichever message is still on
     * screen before showing the next.
     */
    private static Toast toast;
    /**
     * Set by saveImage to the full path of the last saved file, and it stays set after the
     * activity finishes.
     */
    public static String url;
    /**
     * Reset to an empty list in each onCreate and appended to by FaceDetectTask off the main
     * thread, so it holds points from every face found in the current image; onBackPressed clears
     * it.
     */
    public static List<Landmark> faceLandmarks;
    /**
     * Holds the last bitmap captured by Create_save_image from the image view.
     */
    public static Bitmap finaleditedbitmap;
    /**
     * Four entries, in the order left, top, right, bottom, and rect mirrors the same values. Both
     * are overwritten for each detected face, so with several faces they end up describing the
     * last one in the detector's list.
     */
    public static int[] faceRects;
    public static Rect rect;
    private Context context;
    /**
     * Each of these codes is the request code used when a tool is started, and also a resultCode
     * value that onActivityResult accepts as carrying an edited image.
     */
    private int BLEMISH_RESULT_CODE = 300;
    private int BLUR_RESULT_CODE = 400;
    private int EYE_RESULT_CODE = 100;
    /**
     * True while the ad container opened by the popup button is showing; onClick ignores every tap
     * while it is set, and onBackPressed clears it.
     */
    private boolean IsNativeAdVisible = false;
    private int LIPS_RESULT_CODE = 200;
    private int WHITTEN_RESULT_CODE = 500;

    /**
     * Passed to LipColorActivity under the "isBlushChecked" extra as a Serializable enum, to pick
     * which of these three looks that single screen applies.
     */
    public enum Options {
        LIPCOLOR, BLUSH, FOUNDATION,
    }

    /**
     * activeColor and deactiveColor are loaded in init; the active* methods paint the chosen tool
     * with the first and every other tool with the second.
     */
    private int activeColor;
    private LinearLayout layoutEyes;
    private LinearLayout layoutLips;
    private LinearLayout layoutWhitten;
    private LinearLayout layoutBlemish;
    private LinearLayout layoutBlur;
    private LinearLayout layoutBlush;
    private LinearLayout layoutFoundation;
    private TextView txtBlush;
    private LinearLayout editor_done;
    private TextView txtBlemish;
    private TextView txtBlur;
    private TextView txtEye;
    private TextView txtLips;
    private TextView txtFoundation;
    private TextView txtEditor;
    private TextView txtWhitten;


    private int deactiveColor;
    private ImageView editorImageview;

    /**
     * Path handed to each tool screen: first the scaled temp copy written in onCreate, then the
     * path of the last image a tool returned.
     */
    private String imagePath;
    private ImageView imgEye;
    private ImageView imgLips;
    private ImageView imgBlemish;
    private ImageView imgBlur;
    private ImageView imgBlush;
    private ImageView imgFoundation;
    private ImageView imgWhitten;
    /**
     * The bitmap on screen and the input to face detection; whenever a tool returns an image, the
     * old one is recycled and this one replaced.
     */
    private Bitmap originalBmp;

    private ScanFile scanFile;

    /**
     * Set together with imagePath whenever getEditedImage decodes a returned image.
     */
    public Uri imageuri = null;
    public int currentapiVersion;

    /**
     * Set in doInBackground to shape_detector.dat under the app's files directory, before
     * copyDatToFilesDir writes to it.
     */
    String datFilePath;

    /**
     * Runs detection on originalBmp off the main thread while a progress dialog is showing, so it
     * must be executed only after originalBmp has been loaded.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created, so it uses the activity context that is assigned
         * at the top of onCreate.
         */
        AlertDialog dialog = new SpotsDialog(context, R.style.DetectFace);


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {


                String filesDir = getFilesDir().getAbsolutePath();

                datFilePath = new File(filesDir + "/shape_detector" + ".dat").toString();

                // Copy the landmark model out of the raw resources on first use
                if (!new File(datFilePath).exists()) {
                    copyDatToFilesDir();
                }

                // Loads the model from the copied file. If construction or detection fails,
                // control lands in the catch blocks below: an Exception shows the toast, and any
                // other Throwable is only logged.
                FaceDet faceDet = new FaceDet(datFilePath);
                List<VisionDetRet> results = faceDet.detect(originalBmp);
                // A non-null but empty list skips both the loop and the else branch, so no toast
                // appears and faceRects stays all zero.
                if (results != null) {
                    for (final VisionDetRet ret : results) {
                        faceRects[0] = ret.getLeft();
                        faceRects[1] = ret.getTop();
                        faceRects[2] = ret.getRight();
                        faceRects[3] = ret.getBottom();
                        rect.left = faceRects[0];
                        rect.top = faceRects[1];
                        rect.right = faceRects[2];
                        rect.bottom = faceRects[3];
                        ArrayList<Point> landmarks = ret.getFaceLandmarks();
                        // Landmark indices restart at 0 for each face, so with two faces the list
                        // holds two runs of indices, each from 0 to size minus 1.
                        for (int index = 0; index != landmarks.size(); index++) {
                            PointF pt = new PointF();
                            pt.set(landmarks.get(index).x, landmarks.get(index).y);
                            faceLandmarks.add(new Landmark(pt, index));
                        }
                    }
                } else {
                    // Toasts must be shown from the main thread, so the failure message is posted
                    // there; onPostExecute dismisses the dialog again afterwards.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showToast("Could not find face...");
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showToast("Could not find face...");
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();

        }
    }

    LinearLayout layoutContainer;
    Animation animation;
    private LinearLayout requestPopup;
    boolean isNativeInstall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned first because the FaceDetectTask dialog, created later in this
        // method, reads it.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);

        // The banner request starts before the image is loaded, so it is sent even if the image
        // then fails and the activity finishes.
        NativeAdLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        NativeBannerAds(this, nativeBannerAdContainer);

        // Static face state is reset for each new editor screen before detection refills it.
        faceLandmarks = new ArrayList<>();
        faceRects = new int[4];
        rect = new Rect();
        scanFile = new ScanFile(FaceTuneEditor.this);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        currentapiVersion = Build.VERSION.SDK_INT;
        ResizeImage resizeImage = new ResizeImage();

        imagePath = getIntent().getStringExtra("imagePath");
        try {
            // Scales to the screen width in pixels, then replaces imagePath with the path of the
            // saved scaled copy, so the tool screens are given that copy.
            originalBmp = resizeImage.getScaledBitmap(imagePath, displaymetrics.widthPixels);
            imagePath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, originalBmp);

            editorImageview = findViewById(R.id.editor_image_view);
            editor_done = findViewById(R.id.facetuneditor_done_btn);

            editorImageview.setImageBitmap(originalBmp);
            // init must run after setContentView and before any active* call, because it looks up
            // the tab views and loads both colors those methods use.
            init();

            layoutBlemish = findViewById(R.id.layoutBlemish);
            layoutLips = findViewById(R.id.layoutLips);
            layoutEyes = findViewById(R.id.layoutEyes);
            layoutBlush = findViewById(R.id.layoutBlush);
            layoutWhitten = findViewById(R.id.layoutWhitten);
            layoutContainer = findViewById(R.id.layoutContainer);
            layoutBlur = findViewById(R.id.layoutBlur);
            layoutFoundation = findViewById(R.id.layoutFoundation);

            layoutBlemish.setOnClickListener(FaceTuneEditor.this);
            layoutLips.setOnClickListener(FaceTuneEditor.this);
            layoutEyes.setOnClickListener(FaceTuneEditor.this);
            layoutBlush.setOnClickListener(FaceTuneEditor.this);
            layoutWhitten.setOnClickListener(FaceTuneEditor.this);
            layoutBlur.setOnClickListener(FaceTuneEditor.this);
            layoutFoundation.setOnClickListener(FaceTuneEditor.this);

            // Detect face
            new FaceDetectTask().execute();

            editor_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Create_save_image();
                }
            });
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();

        } catch (Throwable err) {
            err.printStackTrace();
            showToast("unsupported image file");
            finish();
        }
    }

    /**
     * Captures what the image view currently shows, writes it to storage, then, once it is
     * written, opens the share screen, which reads the static url set by saveImage.
     */
    private void Create_save_image() {

        // Renders the image view itself at its laid-out width and height, not originalBmp, so the
        // saved file matches what is on screen, including the view's background and any area the
        // image doesn't cover.
        finaleditedbitmap = getMainFrameBitmap(editorImageview);
        // When writing fails, saveImage has already shown a message and the share screen is not
        // opened.
        if (!saveImage(finaleditedbitmap)) {
            return;
        }

        Intent intent = new Intent(this, S_ShareActivity.class);
        startActivity(intent);

    }

    /**
     * The file name uses the time to the second, so two saves within the same second reuse one
     * name and the later one overwrites the earlier. Returns false, after saying so, when the file
     * can't be written.
     */
    private boolean saveImage(Bitmap myBitmap) {

        // The target folder is named after the app_name string under the external storage root.
        // The result of mkdirs is not checked, so a missing folder shows up as a failure when the
        // stream below is opened.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/" + getResources().getString(R.string.app_name));
        myDir.mkdirs();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date today = new Date();
        String fileName = df.format(today) + ".jpg";
        File file = new File(myDir, fileName);
        file.renameTo(file);
        // Built from the same pieces as file, so it names the file written below. It is assigned
        // before the write, so after a failed save it still names the file that could not be
        // written.
        url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

            // Asks the media scanner to index the new file so galleries can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            showToast("Could not save image");
            return false;
        }

    }

    private Bitmap getMainFrameBitmap(ImageView mainFrame) {

        // getWidth and getHeight are 0 before layout, and Bitmap.createBitmap throws for a zero
        // size, so this is valid only after the view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        mainFrame.draw(c);

        return bitmap;

    }

    private void showToast(String msg) {
        // Cancelling first keeps a quick series of messages from queueing up to show one after
        // another.
        if (toast != null) {
            toast.cancel();
        }
        // Using the application context keeps the toast from holding a reference to this activity.
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void init() {
        // The font from assets is applied to every tab label and the editor title. If the asset
        // cannot be loaded, the exception reaches onCreate's catch, which shows a message and
        // finishes.
        Typeface fontstyle = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        imgBlemish = findViewById(R.id.img_blemish);
        imgEye = findViewById(R.id.img_eyes);
        imgLips = findViewById(R.id.img_lips);
        imgBlush = findViewById(R.id.img_blush);
        imgBlur = findViewById(R.id.img_blur);
        imgWhitten = findViewById(R.id.img_whitten);
        imgFoundation = findViewById(R.id.img_foundation);

        txtBlemish = findViewById(R.id.txt_blemish);
        txtBlemish.setTypeface(fontstyle);
        txtEye = findViewById(R.id.txt_eyes);
        txtEye.setTypeface(fontstyle);
        txtLips = findViewById(R.id.txt_lips);
        txtLips.setTypeface(fontstyle);
        txtBlush = findViewById(R.id.txt_blush);
        txtBlush.setTypeface(fontstyle);
        txtBlur = findViewById(R.id.txt_blur);
        txtBlur.setTypeface(fontstyle);
        txtWhitten = findViewById(R.id.txt_whitten);
        txtWhitten.setTypeface(fontstyle);

        txtEditor = findViewById(R.id.txt_editor);
        txtEditor.setTypeface(fontstyle);

        txtFoundation = findViewById(R.id.txt_foundation);
        txtFoundation.setTypeface(fontstyle);

        // The toolbar back arrow goes through onBackPressed, so it gets the same two-step
        // behaviour as the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // The branch is chosen by resultCode, not requestCode, so it runs only when a tool
        // finishes with one of these five values as its result.
        if (resultCode == BLEMISH_RESULT_CODE || resultCode == BLUR_RESULT_CODE || resultCode == LIPS_RESULT_CODE
                || resultCode == EYE_RESULT_CODE || resultCode == WHITTEN_RESULT_CODE) {

            // The old bitmap is recycled before the new one is decoded, so the two are not held in
            // memory together. If decoding then fails, getEditedImage returns null and the view is
            // cleared.
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            originalBmp = getEditedImage(data, resultCode, requestCode);
            editorImageview.setImageBitmap(originalBmp);
        }

        // On cancel the view is set again to the current originalBmp, which is either the last
        // successful result or the scaled starting image.
        if (resultCode == RESULT_CANCELED)
            editorImageview.setImageBitmap(originalBmp);
    }

    @Override
    public void onBackPressed() {
        // With the ad container open, a back press only closes it and re-enables tool taps;
        // otherwise the screen finishes and its resources are released below.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            return;
        }

        super.onBackPressed();

        try {
            // Releases the static landmarks, the bitmap and the temporary folder holding the
            // scaled copy written in onCreate; any exception during this cleanup is swallowed.
            faceLandmarks.clear();
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            super.onBackPressed();

            try {

                // AppUtils.TEMP_FOLDER_NAME is used here directly as a file path, and the folder
                // is handed to deleteRecursiveFile only if it exists.
                File outputFileSave = new File(AppUtils.TEMP_FOLDER_NAME);

                if (outputFileSave.exists()) {

                    scanFile.deleteRecursiveFile(outputFileSave);
                }

            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        } catch (
                Exception e) {


        }

    }

    /**
     * Decodes the image at the Uri in the result intent through the content resolver. A null
     * intent or Uri, or a failed decode, returns null, because every exception here is swallowed.
     */
    private Bitmap getEditedImage(Intent data, int resultCode, int requestCode) {
        Bitmap bitmap = null;
        try {
            Uri uri = data.getData();
            if (uri != null) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                imageuri = uri;
                // imageuri and imagePath are updated only after the decode succeeds, so a failed
                // result leaves the previous path for the next tool.
                imagePath = imageuri.getPath();
            }
        } catch (Exception e) {

        }
        return bitmap;

    }

    @Override
    public void onClick(View v) {
        // While the ad container is showing, every tap is ignored, whether on a tool or on the
        // popup.
        if (IsNativeAdVisible == false) {
            Intent intent = null;
            // Each tool case highlights its tab, passes the current imagePath and starts the
            // screen for a result. Blush, lips and foundation all open LipColorActivity with
            // LIPS_RESULT_CODE and differ only in the Options value they pass.
            switch (v.getId()) {
                case R.id.layoutBlemish:
                    this.activeBlemish();
                    intent = new Intent(this, BlemishActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    this.startActivityForResult(intent, BLEMISH_RESULT_CODE);
                    break;

                case R.id.layoutBlush:
                    this.activeBlush();
                    intent = new Intent(this, LipColorActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isBlushChecked", Options.BLUSH);
                    this.startActivityForResult(intent, LIPS_RESULT_CODE);
                    break;

                case R.id.layoutLips:
                    this.activeLips();
                    intent = new Intent(this, LipColorActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isBlushChecked", Options.LIPCOLOR);
                    this.startActivityForResult(intent, LIPS_RESULT_CODE);
                    break;

                case R.id.layoutEyes:
                    this.activeEyes();
                    intent = new Intent(this, EyeColorActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    this.startActivityForResult(intent, EYE_RESULT_CODE);
                    break;

                case R.id.layoutBlur:
                    this.activeBlur();
                    intent = new Intent(this, BlurActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    this.startActivityForResult(intent, BLUR_RESULT_CODE);
                    break;

                case R.id.layoutFoundation:
                    this.activeFoundation();
                    intent = new Intent(this, LipColorActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("isBlushChecked", Options.FOUNDATION);
                    this.startActivityForResult(intent, LIPS_RESULT_CODE);
                    break;
                case R.id.layoutWhitten:
                    this.activeWhitten();
                    intent = new Intent(this, WhittenTeethActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    this.startActivityForResult(intent, WHITTEN_RESULT_CODE);
                    break;

                case R.id.popupButton:
                    // Stops the popup's animation, hides and disables the popup, then shows the ad
                    // container and sets IsNativeAdVisible, which blocks tool taps until back
                    // closes the container. When isNativeInstall is set, the container is emptied
                    // right after it is shown.
                    requestPopup.clearAnimation();
                    animation.cancel();
                    animation.reset();
                    requestPopup.setVisibility(View.INVISIBLE);
                    requestPopup.setEnabled(false);
                    layoutContainer.setVisibility(View.VISIBLE);
                    IsNativeAdVisible = true;
                    if (layoutContainer.getVisibility() == View.VISIBLE) {
                        if (isNativeInstall == true) {
                            layoutContainer.removeAllViews();
                        }
                    }

                    break;
            }
        }
    }


    /**
     * Each active* method sets the color filter on all seven icons and the text color on all seven
     * labels, with only its own tool in activeColor, so whichever ran last decides the highlight;
     * txtEditor is never changed.
     */
    private void activeWhitten() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(activeColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(activeColor);
    }

    /**
     * Called just before BlurActivity starts; only the blur icon and label turn active.
     */
    private void activeBlur() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(activeColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(activeColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Called just before EyeColorActivity starts; only the eyes tab turns active.
     */
    private void activeEyes() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(activeColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(activeColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Called before LipColorActivity opens in blush mode; only the blush tab turns active.
     */
    private void activeBlush() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(activeColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(activeColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Called before LipColorActivity opens in lip color mode; only the lips tab turns active.
     */
    private void activeLips() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(activeColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(activeColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Called just before BlemishActivity starts; only the blemish tab turns active.
     */
    private void activeBlemish() {
        imgBlemish.setColorFilter(activeColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(activeColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Called before LipColorActivity opens in foundation mode; only the foundation tab turns
     * active.
     */
    private void activeFoundation() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(activeColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);
        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(activeColor);
        txtWhitten.setTextColor(deactiveColor);
    }


    /**
     * Streams the raw model resource into datFilePath in 4096-byte chunks; read returns -1 at the
     * end of the stream, which ends the loop. A failed copy deletes its partial file, so a later
     * run copies again instead of accepting it.
     */
    private void copyDatToFilesDir() throws Throwable {
        // The model ships as a raw resource, and it is copied because FaceDet is constructed from
        // a file path.
        InputStream inputStream = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(datFilePath);
            byte[] buffer = new byte[4096];
            while (true) {

                int charsRead = inputStream.read(buffer);
                // A read that returns 0 also ends the loop here, not only -1.
                if (charsRead <= 0) break;
                fileOutputStream.write(buffer, 0, charsRead);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new File(datFilePath).delete();
        } finally {
            try {
                // Both streams are closed here whether or not the copy succeeded.
                if (null != inputStream) inputStream.close();

                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Native banner ads
     */
    private void NativeBannerAds(final Context mContext, final NativeAdLayout nativeAdLayout) {

        // The placement id comes from the fb_banner_native string resource; nothing is shown until
        // the request made by loadAd at the end of this method completes.
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_banner_native));
        // A one-element array lets the anonymous listener store the inflated view, because it can
        // capture only final locals.
        final LinearLayout[] adView = new LinearLayout[1];
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // On an error the whole ad card is hidden, so the layout doesn't keep an empty
                // slot.
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // Callbacks for any ad object other than this one return here, after the card has
                // been made visible.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeBannerAd.unregisterView();
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflate the Ad view.
                adView[0] = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, nativeAdLayout, false);
                // The view is inflated without being attached, and the container is emptied first,
                // so it holds only this one ad view.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(adView[0]);
                // Add the AdOptionsView
                RelativeLayout relativeLayout = adView[0].findViewById(R.id.ad_choices_container);
                // The AdOptionsView goes in at index 0 of the choices container, which is cleared
                // first.
                AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, nativeAdLayout);
                relativeLayout.removeAllViews();
                relativeLayout.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = adView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift
                // when an ad has no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button respond to clicks, and the icon
                // view is passed as the ad's icon.
                nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {


            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }


}
