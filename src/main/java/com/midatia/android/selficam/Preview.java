/*
 * Shows one picture for review, taken either from a camera file named in the intent or from the
 * device gallery, and lets the user delete it, turn it or open it in the beauty editor. A camera
 * file is scaled to screen width and passed to ProcessCaptureTask, which turns it, may crop it
 * square and may mirror it off the UI thread, then applies the GPUImage filter picked by filterPos
 * and saves the result under the random name held in file. A gallery pick goes through the image
 * picker callback, then verifyImagePath checks the path before scaling, showing and saving the
 * image. filterBitmap holds the shown image and is shared by rotate, delete and onDestroy, while a
 * native banner ad and an AdMob interstitial load alongside.
 */
package com.midatia.android.selficam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caller.beautyfacemaker.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ResizeImage;
import com.midatia.android.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Preview extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback {

    private static final int ACTION_REQUEST_GALLERY = 99;
    /**
     * Static, so showToast can cancel whichever message is still on screen before posting the next
     * one, and messages don't queue up.
     */
    private static Toast toast;
    ImageView cap_image;
    ProgressDialog dialog;
    int count = 0;
    String editedImagePath = null;
    LinearLayout share_layout;
    DisplayMetrics displaymetrics;
    ResizeImage resizeImage;
    /**
     * A new random name for each screen instance. It is the base name passed to saveImage, and it
     * forms the FOLDER_NAME + file + ".jpg" path that the editor receives and that deleteImage
     * removes.
     */
    String file = UUID.randomUUID().toString();
    /**
     * Path taken from the "file_cap" extra. A non-null value selects the camera branch in
     * onCreate; null sends the user to the gallery picker.
     */
    String file_camera = null;
    /**
     * The image currently on screen. When it is null or recycled, the delete and rotate taps just
     * close the screen instead of acting on it.
     */
    Bitmap filterBitmap = null;
    ScanFile scanFile;
    int filterPos = 0;
    /**
     * From the "flag" extra: 1 makes ProcessCaptureTask crop to a centred square, 0 keeps the full
     * frame.
     */
    int flag = 0;
    /**
     * From the "cameraId" extra: 1 selects a 270-degree turn in the default orientation range and
     * a horizontal mirror.
     */
    int id = 0;
    /**
     * Device orientation in degrees from the "rotation" extra. ProcessCaptureTask sorts it into
     * 90-degree bands to choose the turn.
     */
    int rotation = 0;
    int activeColor, deactiveColor;
    private Context context;
    private ImagePicker imagePicker;
    private int chooserType;
    private String filePath;
    private InterstitialAd mInterstitialAd;


    private ImageView deleteImageView, rotateImageView, editImageView;
    private LinearLayout deleteLayout, rotateLayout, editLayout;
    private TextView deleteTextView, rotateTextView, editTextView;


    public enum Direction {
        no_flip, HORIZONTAL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        // The native banner request starts before the rest of the screen is set up; its listener
        // shows or hides the ad card on its own once loading finishes.
        NativeAdLayout nativeBanner = findViewById(R.id.native_banner_ad_container);
        NativeBannerAds(this,nativeBanner);
        context = this;
        displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        resizeImage = new ResizeImage();
        scanFile = new ScanFile(context);
        init();
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        cap_image = findViewById(R.id.cap_image);
        share_layout = findViewById(R.id.share_layout);
        share_layout.setVisibility(View.INVISIBLE);
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);
        Intent intent = getIntent();
        // Each extra falls back to 0, so these non-zero checks give the same result as plain
        // assignment. They only skip the write when the extra is absent or 0.
        if (intent.getIntExtra("flag",0)!=0){
            flag=intent.getIntExtra("flag",0);
        }
        if (intent.getIntExtra("rotation",0)!=0){
            rotation=intent.getIntExtra("rotation",0);
        }
        if (intent.getIntExtra("cameraId",0)!=0){
            id=intent.getIntExtra("cameraId",0);
        }
        if (intent.getStringExtra("file_cap")!=null){
            file_camera = intent.getStringExtra("file_cap");
        }
        // When no filter index is passed, 0 is handed to GPUImageFilterTools.
        filterPos = intent.getIntExtra("filterPos",0);
        if(file_camera!=null) {
            share_layout.setVisibility(View.VISIBLE);
            // Scaled to the screen width before processing. If this gives null or zero width, only
            // a toast appears and the screen stays open with nothing loaded.
            Bitmap bitmap = resizeImage.getScaledBitmap(file_camera, displaymetrics.widthPixels);
            if (bitmap != null && bitmap.getWidth() > 0) {
                new ProcessCaptureTask(context, bitmap).execute();
            } else {
                Toast.makeText(context, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Without a camera file the gallery opens at once. The result comes back through
            // onActivityResult and then onImagesChosen or onError.
            pickImageFromGallery();
        }
    }


    private void init(){
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        Typeface font = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        deleteLayout = findViewById(R.id.layoutDelete);
        rotateLayout = findViewById(R.id.layoutRotate);
        editLayout = findViewById(R.id.layoutEdit);
        deleteImageView = findViewById(R.id.img_delete);
        rotateImageView = findViewById(R.id.img_rotate);
        editImageView = findViewById(R.id.img_edit);
        deleteTextView = findViewById(R.id.txt_delete);
        rotateTextView = findViewById(R.id.txt_rotate);
        editTextView = findViewById(R.id.txt_edit);
        deleteTextView.setTypeface(font);
        rotateTextView.setTypeface(font);
        editTextView.setTypeface(font);
        deleteLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }


    /**
     * Shared by the delete and edit branches, so a tap on either one blocks both for the next 2000
     * ms. Rotate is not guarded, so each rotate tap runs.
     */
    private boolean isClicked = false;
    private long mLastClickTime = 0;


    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layoutDelete:
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);

                // When no image was ever loaded, deleting just leaves the screen. Otherwise the
                // delete icon is highlighted and deleteImage removes the files and finishes.
                if(filterBitmap==null||filterBitmap.isRecycled()){
                    finish();
                }else {
                    activeDelete();
                    deleteImage();
                }
                } else {
                    return;
                }
                break;
            case R.id.layoutRotate:
                // Turning needs a live bitmap. Without one the screen closes; a save failure
                // inside rotateImage becomes a toast rather than a crash.
                if(filterBitmap==null||filterBitmap.isRecycled()){
                    finish();
                }else {
                    activeRotate();
                    try {
                        rotateImage();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        showToast("Could not save image");
                    }
                }
                break;
            case R.id.layoutEdit:
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);

                    activeEdit();
                    editImage();
                } else {
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void editImage() {
        try {
            // Removes the app files directory, the camera source and any edited copy first. The
            // saved image at FOLDER_NAME + file + ".jpg" is not touched here because
            // launchFaceEnhancer passes that path to the editor.
            scanFile.deleteRecursiveFile(new File(context.getFilesDir().getPath()));
            if (file_camera != null) {
                scanFile.deleteRecursiveFile(new File(file_camera));
            }
            if (editedImagePath != null) {
                scanFile.deleteRecursiveFile(new File(editedImagePath));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        launchFaceEnhancer();

    }

    private void launchFaceEnhancer() {
        // Built the same way as in deleteImage, so the editor opens the file that was last passed
        // to saveImage under this name.
        String imagepath = AppUtils.FOLDER_NAME + file + ".jpg";
        Intent i = new Intent(Preview.this, FaceTuneEditor.class);
        i.putExtra("imagePath",imagepath);
        startActivity(i);
        // Called right after starting the editor. The ad shows only if the interstitial loaded in
        // onResume has not since been cleared by a close or a load failure.
        showAdmobInterstitial();
        System.gc();
    }

    private void rotateImage() throws IOException {
        // Each tap turns the current bitmap by a further 90 degrees and overwrites the saved file,
        // so the editor always opens the latest orientation. The turn is shown only once saved.
        count = 1;
        Bitmap rotated = resizeImage.rotateImage(filterBitmap, 90);
        resizeImage.saveImage(rotated, file);
        filterBitmap = rotated;
        cap_image.setImageBitmap(filterBitmap);
        if (editedImagePath != null) {
            scanFile.deleteRecursiveFile(new File(editedImagePath));
        }
    }
    /**
     * Colours the delete icon and label with activeColor and the other two buttons with
     * deactiveColor. activeRotate and activeEdit repeat this pattern for their own button.
     */
    public void activeDelete() {
        deleteImageView.setColorFilter(activeColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(deactiveColor);
        deleteTextView.setTextColor(activeColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(deactiveColor);
    }

    private void activeRotate() {
        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(activeColor);
        editImageView.setColorFilter(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(activeColor);
        editTextView.setTextColor(deactiveColor);
    }

    private void activeEdit() {
        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(activeColor);
        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(activeColor);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then deleteImage removes the working files and
        // calls finish.
        super.onBackPressed();
        deleteImage();
    }


    /**
     * HORIZONTAL mirrors left to right. no_flip returns the same src object with no copy, so
     * callers must not recycle src separately from the result.
     */
    public Bitmap flip(Bitmap src, Direction type) {
        Matrix matrix = new Matrix();
        if (type == Direction.no_flip) {
            return src;
        } else if (type == Direction.HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        }

        // For a 400x300 image, preScale(-1, 1) sends the pixel column at x=0 to x=399. The size is
        // unchanged and filtering is on, so edges are smoothed.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result shows the progress dialog. For picker results, onImagesChosen or onError
        // dismisses it after submit hands the data to the library.
        if (resultCode == RESULT_OK) {
            showDialog();
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker can be null here if the activity was rebuilt before the result
                // arrived, so it is recreated and the callback reattached before submitting.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            }

        } else if (resultCode == RESULT_CANCELED) {
            // Backing out of the gallery closes the preview, since there is nothing to show.
            finish();
        }
    }

    //apply filter
    private void setModifiedFilter(final GPUImage gpuImage, int filterPos) {
        // Applyeffects maps filterPos to a GPUImageFilter and hands it back through the listener.
        // That listener sets the filter and asks for a render.
        GPUImageFilterTools filterTools = new GPUImageFilterTools();
        filterTools.Applyeffects(filterPos, getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                    @Override
                    public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                        switchFilterTo(gpuImage, filter);
                        gpuImage.requestRender();
                    }
                });
    }

    private void switchFilterTo(GPUImage mImage, final GPUImageFilter filter) {
        // A null filter leaves the one already set on the GPUImage unchanged.
        if (filter != null) {
            mImage.setFilter(filter);
        }
    }


    private void deleteImage() {
        try {
            if (file_camera != null) {
                scanFile.deleteRecursiveFile(new File(file_camera));
            }
            if (editedImagePath != null) {
                scanFile.deleteRecursiveFile(new File(editedImagePath));
            }
            // Also removes the saved copy and the app files directory, so none of this session's
            // images are left behind.
            scanFile.deleteRecursiveFile(new File(AppUtils.FOLDER_NAME + file + ".jpg"));
            scanFile.deleteRecursiveFile(new File(context.getFilesDir().getPath()));
        } catch (Exception ex) {
            ex.printStackTrace();
            // finish is called on both paths. The catch finishes early, and the unconditional
            // finish after it still runs.
            finish();
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shown bitmap's pixels when the screen is destroyed. The isRecycled checks in
        // onClick depend on this state.
        if(filterBitmap!=null&&!filterBitmap.isRecycled()){
            filterBitmap.recycle();
            filterBitmap=null;
            System.gc();
        }
    }

    private void pickImageFromGallery(){
        imagePicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        try {
            dismissDialog();
            // Only the first chosen image is used. An empty list or a bad path throws here, which
            // is caught and reported as an unsupported format.
            verifyImagePath(list.get(0).getOriginalPath());
        } catch (Exception ex) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onError(String s) {
        dismissDialog();
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        finish();
    }

    private boolean verifyImageHeightAndWidth(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the header is read, so the size check does not load pixel data into memory.
        opt.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(path), null, opt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true only when both reported dimensions are non-zero. A stream that cannot be
        // opened is logged, the decode is skipped, and the options stay unset.
        return opt.outWidth!=0&&opt.outHeight!=0;
    }

    public boolean dontaccept(String path) {
        // Only these two exact spellings are rejected; the match is case-sensitive per spelling.
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    private void dismissDialog() {
        try {
            // Exceptions here are swallowed, so callers can dismiss even when no dialog was ever
            // created.
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }

    private void verifyImagePath( final String path) {
    // A null path and a GIF path both lead to a toast and finish on the UI thread, without
    // decoding anything.
    if(path==null){
        //show toast
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("Image format not supported..");
                finish();
            }
        });
    }else if(dontaccept(path)){
        //show toast
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("Image format not supported..");
                finish();
            }
        });
    }else {
        // Failing the size check shows a message and closes the screen without loading.
        if(!verifyImageHeightAndWidth(path)){
            //show toast
            showToast("Image format not supported..");
            finish();
            return;
        }
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               try {
                   // Scaling and display run on the UI thread because the views are changed here.
                   // A failed decode becomes null, which shows a toast and closes the screen.
                   filterBitmap = resizeImage.getScaledBitmap(path, displaymetrics.widthPixels);
               }catch (Exception ex){
                   ex.printStackTrace();
                   filterBitmap = null;
               }
               if(filterBitmap!=null){
                   share_layout.setVisibility(View.VISIBLE);
                   cap_image.setImageBitmap(filterBitmap);
                   try {
                       // The image is already on screen when saving starts, so a failed save
                       // leaves it visible with only a toast.
                       resizeImage.saveImage(filterBitmap, file);
                   } catch (IOException ex) {
                       ex.printStackTrace();
                       showToast("Could not save image");
                   }
               }else{
                   showToast("Unsupported image file..");
                   finish();
               }
           }
       });
    }

    }


    private void showToast(String msg){
        // Cancelling first makes the newest message replace any visible one instead of waiting
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh interstitial is created and requested on each resume, so returning from the
        // editor prepares another one.
        initAdmobInterstitial(this);
    }

    private void initAdmobInterstitial(Context context){
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing the reference after a close or a load failure makes
                // showAdmobInterstitial skip until the next onResume loads a new ad.
                mInterstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mInterstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: "+i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    private void showAdmobInterstitial() {
        // Shows the ad only when one is held and fully loaded; otherwise the call does nothing.
        if (mInterstitialAd!=null&&mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    // Turns, crops and mirrors the captured picture off the UI thread, then filters it.
    private class ProcessCaptureTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The task reads the activity's rotation, id, flag and filterPos, and writes filterBitmap
         * only in onPostExecute, on the UI thread.
         */
        Context asynchContext;
        ProgressDialog dialog;
        Bitmap asynchbitmap = null;
        Bitmap rotatedBitmap;
        Bitmap imagebitmap;
        Bitmap flipped;

        public ProcessCaptureTask(Context context, Bitmap bitmap) {
            asynchContext = context;
            asynchbitmap = bitmap;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Orientation bands: (45,135] turns 180, (135,225] turns 270, (225,315] turns 0.
            // Anything else, including the default 0, turns 270 when id is 1 and 90 otherwise. For
            // example, rotation 100 gives 180.
            if (rotation <= 315 && rotation > 45) {
                if (rotation > 45 && rotation <= 135) {
                    rotatedBitmap = resizeImage.rotateImage(asynchbitmap, 180);
                } else if (rotation > 135 && rotation <= 225) {
                    rotatedBitmap = resizeImage.rotateImage(asynchbitmap, 270);
                } else if (rotation > 225 && rotation <= 315) {
                    rotatedBitmap = resizeImage.rotateImage(asynchbitmap, 0);
                }
            } else {
                if (id == 1) {
                    rotatedBitmap = resizeImage.rotateImage(asynchbitmap, 270);
                } else {
                    rotatedBitmap = resizeImage.rotateImage(asynchbitmap, 90);
                }
            }
            // DENSITY_NONE stops the bitmap from being rescaled for screen density when it is
            // drawn or copied later.
            rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);
            if (flag == 1) {
                // For 1200x900 the crop starts at x=(1200-900)/2=150 with width 1200-300=900,
                // giving 900x900. A 900x1200 bitmap starts at y=150 instead.
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
                    //crop a wide bitmap to a centered square
                    imagebitmap = Bitmap.createBitmap(rotatedBitmap, (rotatedBitmap.getWidth() - rotatedBitmap.getHeight()) / 2, 0, rotatedBitmap.getWidth() - (rotatedBitmap.getWidth() - rotatedBitmap.getHeight()), rotatedBitmap.getHeight());
                } else {
                    //crop a tall bitmap to a centered square
                    imagebitmap = Bitmap.createBitmap(rotatedBitmap, 0, (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()) / 2, rotatedBitmap.getWidth(), rotatedBitmap.getHeight() - (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()));
                }

            } else if (flag == 0) {

                // flag 0 copies the whole turned frame. Any other flag value leaves imagebitmap
                // null, so the flip below would fail.
                imagebitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            }

            // Only camera id 1 is mirrored, which undoes the left-right reversal, and that same id
            // picks the 270-degree turn above.
            if (id == 1) {
                flipped = flip(imagebitmap, Direction.HORIZONTAL);
            } else {
                flipped = flip(imagebitmap, Direction.no_flip);
            }
            // The result is converted to a mutable bitmap before being handed to GPUImage in
            // onPostExecute.
            return ResizeImage.convertToMutable(flipped);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Preview.this);
            dialog.setMessage("Please wait..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                // The filter is requested before getBitmapWithFilterApplied is read, so the saved
                // output reflects filterPos only if the listener has set the filter by then.
                final GPUImage gpuImage = new GPUImage(Preview.this);
                gpuImage.setImage(bitmap);
                setModifiedFilter(gpuImage, filterPos);
                filterBitmap = gpuImage.getBitmapWithFilterApplied();
                cap_image.setImageBitmap(filterBitmap);
                resizeImage.saveImage(filterBitmap, file);
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                // Any exception or out-of-memory error during filtering or saving closes the
                // screen instead of showing a partial result.
                finish();
            } catch (OutOfMemoryError error) {
                finish();
            }
        }
    }


    private void NativeBannerAds(Context activity, NativeAdLayout nativeBannerAdLayout) {
        // The ad placement id comes from the fb_banner_native string resource; the listener below
        // reacts when loading ends.
        NativeBannerAd nativeBannerAd = new NativeBannerAd(Preview.this, getString(R.string.fb_banner_native));

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // A load error hides the whole ad card, so no empty space is left in the layout.
                findViewById(R.id.cv_native_ad).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // The card is made visible first. The ad is only inflated when the callback is for
                // this same request, which guards against a stale or foreign ad object.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd, nativeBannerAdLayout, activity);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }

    private void inflateAd(NativeBannerAd nativeBannerAd, NativeAdLayout nativeAdLayout, Context activity) {

        // Unregistering first drops any earlier view binding, so a repeated inflate doesn't leave
        // two views registered for clicks.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, nativeAdLayout, false);
        // Clearing the container before adding keeps only one ad view in it when this method runs
        // again.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The ad options control goes at index 0 of its cleared container, so it appears before
        // any other children.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Title and call-to-action are the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The icon is registered as the ad's icon view, and only the title and call-to-action
        // button respond to taps.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);

    }
}
