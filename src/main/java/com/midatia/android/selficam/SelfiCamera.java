/*
 * Runs a selfie camera screen that opens a front or back camera through CameraLoader, streams its
 * preview into a GLSurfaceView through GPUImage with one of sixteen selectable filters, and
 * captures a still on demand. onStart opens the camera and onStop releases it, while onPause and
 * onResume stop and restart a timed capture that is in flight. A capture goes from
 * startCaptureImage through the on-screen countdown to mMyRunnable, which focuses if needed, takes
 * the picture, saves it through ScanFile and hands the file path, crop flag, device rotation,
 * camera id and filter index to Preview. Shared fields such as time, cap_clicked, flag,
 * filterPosition and the static count and rotation carry state from the click handlers into that
 * capture path.
 */
package com.midatia.android.selficam;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ScanFile;

import java.io.File;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SelfiCamera extends AppCompatActivity implements View.OnClickListener {

    private CameraHelper mCameraHelper;
    GLSurfaceView glSurfaceView;
    /**
     * The single CameraLoader. Its mCameraInstance is read directly by mMyRunnable and
     * takePicture, and it is null whenever the camera is released or failed to open.
     */
    private CameraLoader mCamera;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private RelativeLayout camera_layout;
    private TextView fil_name;
    private TextView seekBarValue;
    private SeekBar time_bar;
    private View strip1, strip2, background;
    /**
     * Full-size bitmap of the last capture. It lives from onPictureTaken until openPreview
     * recycles it, and the result for request code 110 still saves it, so it must not be recycled
     * before then.
     */
    Bitmap cap_bitmap = null;
    ImageView timer, capture, random_filter, square, rectangle, effects, gallery, iv, imageView, switch_camera, line;
    /**
     * currentEffect changes only in setRandomFilter. The filter actually shown is tracked by
     * filterPosition, which Image_effect updates and openPreview passes on.
     */
    int activeColor, deactiveColor, currentEffect;
    int filterPosition;
    private boolean isClicked = false;
    /**
     * Time of the last accepted camera switch, taken from SystemClock.elapsedRealtime, for the
     * 2500 ms debounce in switchCamera.
     */
    private long mLastClickTime = 0;

    private LinearLayout timer_layout, bar2, bar3;
    private LinearLayout effectsGallery;
    private ImageButton hide;
    private LinearLayout fil_layout;
    /**
     * Static, so both outlive a recreated activity, such as the restart in mMyRunnable. count
     * remembers which camera to reopen, and rotation holds the last angle from the orientation
     * listener, in degrees or OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device
     * lies flat.
     */
    private static int count = 0, rotation;
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    private Context mContext;

    Handler myHandler;

    private View overlay_view;

    /**
     * Parallel to image_effects: entry i labels thumbnail i. Loops bounded by image_effects.length
     * index this array too, so both arrays must keep the same length and order (16 entries each).
     */
    String[] filter_names = {"1977", "AMARO", "BRANNAN", "EARLYBIRD", "HEFE", "HUDSON", "INKWELL",
            "LOMO", "LORD KELVIN", "NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL",
            "XPROLL"};

    /**
     * Thumbnail drawables in filter order. The length of this array bounds every thumbnail loop,
     * and index i becomes the view id of thumbnail i.
     */
    private Integer[] image_effects = {

            R.drawable.first,
            R.drawable.amaro,
            R.drawable.brannan,
            R.drawable.earlybird,
            R.drawable.hefe,
            R.drawable.hudson,
            R.drawable.inkwell,
            R.drawable.lomo,
            R.drawable.lordkelvin,
            R.drawable.nashville,
            R.drawable.rise,
            R.drawable.sierra,
            R.drawable.sutro,
            R.drawable.toaster,
            R.drawable.valencial,
            R.drawable.xproll
    };

    /**
     * Runs once the countdown delay has passed. When the camera uses continuous-picture focus the
     * picture is taken at once; otherwise an autofocus pass runs first, and the picture is taken
     * in its callback whether or not focus succeeded. A RuntimeException from takePicture resets
     * the capture state, finishes this activity and starts it again with the same intent.
     */
    private Runnable mMyRunnable = new Runnable() {

        @Override
        public void run() {

            // The camera is null after releaseCamera or a failed open. Nothing is captured then,
            // and cap_clicked stays true.
            if (mCamera.mCameraInstance == null) {
                return;
            }

            // setUpCamera selects this mode only when the device lists it, so this branch follows
            // that choice.
            if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                try {
                    takePicture();
                } catch (RuntimeException e) {
                    Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                    resetchanges();
                    finish();
                    // Finishing and restarting with getIntent gives a fresh instance, and the
                    // static count makes it reopen the same camera.
                    startActivity(getIntent());
                }

            } else {
                mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        try {
                            takePicture();
                        } catch (RuntimeException e) {
                            Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                            resetchanges();
                            finish();
                            startActivity(getIntent());
                        }
                    }
                });
            }

        }

    };

    /**
     * perms[0] is checked at startup and perms[1] before saving or opening the gallery. Every
     * request asks for a single permission, so the result handler reads only index 0.
     */
    String[] perms = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ScanFile scanFile;
    private OrientationEventListener orientationListener;
    private Dialog picmaker_dialog = null;


    int currentapiVersion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selficam);

        mContext = this;

        // Requests code 111. onStart still tries to open the camera meanwhile, and any failure
        // there is swallowed in setUpCamera. A grant in onRequestPermissionsResult opens the
        // camera again.
        if (!hasPermission(perms[0])) {
            ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{Manifest.permission.CAMERA}, 111);
        }


        currentapiVersion = Build.VERSION.SDK_INT;
        scanFile = new ScanFile(mContext);

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.text_color);

        timer = findViewById(R.id.timer);
        effects = findViewById(R.id.filter);
        switch_camera = findViewById(R.id.img_switch_camera);
        capture = findViewById(R.id.button_capture);
        random_filter = findViewById(R.id.random);
        square = findViewById(R.id.square);
        rectangle = findViewById(R.id.rectangle);
        gallery = findViewById(R.id.gallery);
        effectsGallery = findViewById(R.id.effects_gallery);
        fil_layout = findViewById(R.id.fil_layout);
        hide = findViewById(R.id.hide);
        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();
        glSurfaceView = findViewById(R.id.surfaceView);
        camera_layout = findViewById(R.id.rl);
        fil_name = findViewById(R.id.filter_name);
        seekBarValue = findViewById(R.id.time_set);
        strip1 = findViewById(R.id.strip1);
        strip2 = findViewById(R.id.strip2);
        background = findViewById(R.id.background);
        time_bar = findViewById(R.id.seekBar);
        timer_layout = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        line = findViewById(R.id.line);

        // GPUImage draws camera frames through the current filter onto glSurfaceView; setUpCamera
        // binds a camera to it later.
        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);

        // The listener stays enabled until onDestroy. It only records the angle, which is read
        // when a capture is handed to Preview.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };
        orientationListener.enable();

        // Switching needs both a front and a back camera, so the button is hidden when either one
        // is missing.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            switch_camera.setVisibility(View.GONE);
        }

        // The overlay list is built later, by addFilterThumbnails, but filter 0 is applied first
        // so the preview starts filtered. currentEffect is still 0 here, so highlightThumbnail
        // highlights the first thumbnail.
        Image_effect(0);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[0]);
        fil_name.setTextSize(30);

        // The filter name stays large for five seconds and is then hidden; every filter change
        // repeats this pattern.
        fil_name.postDelayed(new Runnable() {

            @Override
            public void run() {

                fil_name.setVisibility(View.INVISIBLE);

            }
        }, 5000);

        // background is hidden one second after creation.
        background.postDelayed(new Runnable() {

            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        // addFilterThumbnails must run before highlightThumbnail, which finds the thumbnail by the
        // numeric id assigned there.
        setEventListeners();
        addFilterThumbnails();
        highlightThumbnail(currentEffect);

    }


    private void setEventListeners() {
        timer.setOnClickListener(SelfiCamera.this);
        random_filter.setOnClickListener(SelfiCamera.this);
        square.setOnClickListener(SelfiCamera.this);
        rectangle.setOnClickListener(SelfiCamera.this);
        switch_camera.setOnClickListener(SelfiCamera.this);
        capture.setOnClickListener(SelfiCamera.this);
        hide.setOnClickListener(SelfiCamera.this);
        gallery.setOnClickListener(SelfiCamera.this);
        effects.setOnClickListener(SelfiCamera.this);
    }

    /**
     * Returns a uniform index from 0 to list.length - 1, so 0 to 15 for 16 entries. An empty array
     * makes nextInt throw.
     */
    public static int getRandom(Integer[] list) {
        return new Random().nextInt(list.length);
    }

    /**
     * Timer length in seconds, kept equal to the seek bar progress by the listener set in
     * setTimer. 0 means capture at once.
     */
    int time = 0;

    private TextView text_animation = null;
    /**
     * count_onpause tracks the digit countDown is showing. onPause copies it into count_onresume
     * so that onResume restarts the countdown from that digit.
     */
    int count_onpause = 0;
    int count_onresume = 0;
    /**
     * True from startCaptureImage until openPreview hands the picture on. onPause and onResume
     * stop and restart the countdown only while it is true.
     */
    boolean cap_clicked = false;

    /**
     * Shows countdown, fades it out over one second, and at the end of each fade calls itself with
     * one less. A start of 3 therefore shows 3, 2 and 1 over about three seconds and then clears
     * the text. The fade is only visual; myHandler times the capture separately with the same
     * total delay. tv is stored in text_animation so that onPause and resetchanges can cancel the
     * running animation.
     */
    private void countDown(final TextView tv, final int countdown) {

        text_animation = tv;
        // At zero the bar returns to 0. If the progress changes and the setTimer listener is
        // attached, this also writes "0" into seekBarValue and sets time to 0. The following
        // setText then blanks that text.
        if (countdown == 0) {

            time_bar.setProgress(countdown);
            text_animation.setText("");

            return;
        }

        text_animation.setText(String.valueOf(countdown));

        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(1000);
        count_onpause = countdown;
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The recursion goes through the animation callback, so each digit starts only
                // after the previous fade has ended.
                countDown(text_animation, countdown - 1);
            }
        });

        text_animation.startAnimation(a);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is opened here and released in onStop, so it is held only while the activity
        // is visible.
        mCamera.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no timer, or with a timer but no capture in flight, all controls come back. This
        // also re-enables them on return from Preview or the gallery, because openGallery and
        // startCaptureImage disabled them.
        if (time <= 0) {
            enableall();
        } else {
            if (cap_clicked) {

                disableall();
                seekBarValue.setText(String.valueOf(count_onresume));
                countDown(seekBarValue, count_onresume);
                // Example: if the activity was paused while "3" showed, the countdown restarts at
                // 3 and the capture is reposted for 3000 ms, so the picture is still taken when
                // the digits run out. myHandler is non-null here because only startCaptureImage
                // sets cap_clicked, and it also creates the handler.
                myHandler.postDelayed(mMyRunnable, count_onresume * 1000);
            } else {
                enableall();
            }
        }

    }

    @Override
    public void onPause() {

        // Only a capture in flight is cancelled. The pending runnable is removed, the fade is
        // stopped, and the last digit shown is kept for onResume.
        if (cap_clicked) {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            text_animation.clearAnimation();

            count_onresume = count_onpause;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the camera while the screen is hidden; onStart reopens it.
        mCamera.onPause();

    }

    /**
     * Builds one overlay view per filter and gives its ImageView the id i, from 0 to 15.
     * highlightThumbnail, selectThumbnail and setThumbnailClickListeners all rely on
     * findViewById(i) returning these views, so the ids must stay as they are. The imageView and
     * overlay_view fields end up referring to the last thumbnail.
     */
    private void addFilterThumbnails()

    {

        for (int i = 0; i < image_effects.length; i++) {

            overlay_view = getLayoutInflater().inflate(R.layout.overlay_layout, null);
            imageView = overlay_view.findViewById(R.id.overlay_img);

            TextView textView = overlay_view.findViewById(R.id.fil_name);
            textView.setText(filter_names[i]);
            textView.setTextSize(8);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageView.setId(i);
            imageView.setImageResource(image_effects[i]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);

            effectsGallery.addView(overlay_view);
        }

    }

    /**
     * position must be one of the thumbnail ids set in addFilterThumbnails. Any other value makes
     * findViewById return null.
     */
    private void highlightThumbnail(int position) {

        iv = findViewById(position);
        iv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Gives position a black background and the other thumbnails white. setRandomFilter calls it
     * so the strip follows a randomly chosen filter.
     */
    private void selectThumbnail(int position) {

        for (int i = 0; i < image_effects.length; i++) {

            iv = findViewById(i);

            if (position == i) {
                iv.setBackgroundColor(Color.BLACK);
            } else {
                iv.setBackgroundColor(Color.WHITE);
            }

        }
    }

    /**
     * Attaches a listener to each thumbnail. setFilters calls this every time the panel opens, and
     * each call replaces the earlier listeners. A click recolours all thumbnails, shows the filter
     * name for five seconds and applies the filter; currentEffect is left as it was.
     */
    private void setThumbnailClickListeners() {

        for (int i = 0; i < image_effects.length; i++) {

            final ImageView imageView1 = findViewById(i);

            imageView1.setOnClickListener(new View.OnClickListener() {

                // Read once when the listener is built. It equals the thumbnail's id, so it is
                // also the index into filter_names and image_effects.
                int effectIndex = imageView1.getId();

                @Override
                public void onClick(View v) {

                    for (int i = 0; i < image_effects.length; i++) {

                        ImageView iv_action = findViewById(i);

                        if (i == v.getId()) {
                            iv_action.setBackgroundColor(Color.BLACK);
                        } else {

                            iv_action.setBackgroundColor(Color.WHITE);

                        }
                    }

                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[effectIndex]);
                    fil_name.setTextSize(30);
                    fil_name.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            fil_name.setVisibility(View.INVISIBLE);

                        }
                    }, 5000);

                    Image_effect(effectIndex);
                    System.gc();
                }
            });
        }
    }


    /**
     * Asks GPUImageFilterTools for the filter at index. The callback records filterPosition (which
     * openPreview passes to Preview), switches the filter and requests a redraw.
     */
    public void Image_effect(final int index) {

        GPUImageFilterTools tools = new GPUImageFilterTools();
        tools.Applyeffects(index, getApplicationContext(), new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

            @Override
            public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                filterPosition = index;
                switchFilterTo(filter);
                mGPUImage.requestRender();
            }
        });
    }

    /**
     * The filter is replaced only when none is set yet, or when the new one is non-null and of a
     * different class. A null filter never clears an existing one, and two filters of the same
     * class never replace each other, whatever their settings.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null ||
                (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Holds the single open Camera and the id it uses, 0 or 1. setUpCamera opens the camera only
     * when none is held and releaseCamera closes it, so a switch must release before it sets up.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        /**
         * With a single camera, id 0 opens. Otherwise the static count decides whether the front
         * or back id is reopened, so the camera last chosen with switchCamera survives a stop and
         * start.
         */
        public void onResume() {
            if (mCameraHelper.hasSingleCamera()) {
                mCurrentCameraId = 0;
            } else if (count == 0) {
                mCurrentCameraId = 1;
            } else {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        /**
         * Toggles between ids 0 and 1. Example: from id 1, the camera is released, id 0 is opened
         * and count is set to 1, which onResume later maps back to id 0.
         */
        public void switchCamera() {
            releaseCamera();
            if (mCurrentCameraId == 1) {
                mCurrentCameraId = 0;
            } else {
                mCurrentCameraId++;
            }

            if (mCurrentCameraId == 1) {
                count = 0;
            } else {
                count = 1;
            }
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera only if none is held. It then sets the preview size nearest 640x480, a
         * 4:3 picture size and continuous-picture focus where the device lists it, and binds the
         * camera to GPUImage with the display orientation and a horizontal flip for a front-facing
         * camera. Every exception is swallowed: if opening fails, the camera stays null,
         * getParameters throws, and the preview stays unbound.
         */
        private void setUpCamera(final int id) {

            try {
                if (mCameraInstance == null) {
                    Log.e("hello", "hello" + id);
                    mCameraInstance = getCameraInstance(id);
                }

                Camera.Parameters parameters = mCameraInstance.getParameters();

                final Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                final Camera.Size pictureSize = determineBestPictureSize(parameters);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(parameters);

                final int orientation = mCameraHelper.getCameraDisplayOrientation(SelfiCamera.this, mCurrentCameraId);
                final CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();

                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                final boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

                if (mCameraInstance != null) {
                    mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
                }


            } catch (Exception ignored) {

            }

        }


        /**
         * Returns null when openCamera throws; the stack trace is only printed.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Does nothing when no camera is held, so onStop, resetchanges and onDestroy may each call
         * it. The preview callback is cleared before the preview is stopped and the camera
         * released.
         */
        private void releaseCamera() {

            try {
                if (mCameraInstance != null) {
                    mCamera.mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            } catch (NullPointerException e) {
            }

        }
    }


    /**
     * Picks the size whose width-to-height ratio is within 0.1 of w/h and whose height is nearest
     * h, and falls back to the nearest height at any ratio. Example for 640x480 (ratio 1.333):
     * 1280x720 (1.778) is skipped, 800x600 is 120 off in height and 640x480 is 0 off, so 640x480
     * wins. A null list gives null, and ties keep the earlier size because the comparison is
     * strict.
     */
    private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final int w, final int h) {
        final double ASPECT_TOLERANCE = 0.1;
        final double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        final int targetHeight = h;
        // Try to find a size matching both aspect ratio and height
        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore
        // the
        // requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }


    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Returns the widest size that is roughly 4:3 and no wider than PICTURE_SIZE_MAX_WIDTH. If no
     * size qualifies it returns the first listed size, and an empty list makes get(0) throw.
     */
    public Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;

        for (Camera.Size currentSize : sizes) {
            // Integer division makes the ratio test approximate. 1280x960 gives 320 and 320 and
            // passes, 1280x720 gives 320 and 240 and fails, and 1283x962 also passes because both
            // sides round down to 320.
            boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
            boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
            boolean isInBounds = currentSize.width <= PICTURE_SIZE_MAX_WIDTH;

            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }

        if (bestSize == null) {
            return sizes.get(0);
        }

        return bestSize;
    }

    /**
     * super.onBackPressed runs first, which by default finishes the activity. If the filter panel
     * is open, the normal bars come back and capture is re-enabled; otherwise the toolbar icons
     * get their default images. In both cases the folder named by AppUtils.TEMP_FOLDER_NAME is
     * then deleted recursively, and any failure is only printed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fil_layout.getVisibility() == View.VISIBLE) {

            bar2.setVisibility(View.VISIBLE);
            bar3.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            fil_layout.setVisibility(View.INVISIBLE);
            capture.setEnabled(true);

        } else {

            square.setImageResource(R.drawable.square);
            rectangle.setImageResource(R.drawable.rect);
            gallery.setImageResource(R.drawable.selfie_gallery);
            random_filter.setImageResource(R.drawable.shuffle);
            timer.setImageResource(R.drawable.timer);

        }

        try {

            File folder = new File(AppUtils.TEMP_FOLDER_NAME);
            if (folder.exists()) {
                scanFile.deleteRecursiveFile(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens src with ACTION_VIEW only when some network reports CONNECTED; otherwise a toast asks
     * the user to check the connection. A failure to start the intent is swallowed.
     */
    private void actionView(String src) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(src));
                startActivity(intent);
            } catch (Exception ex) {
            }
        } else {
            Toast.makeText(SelfiCamera.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network reported by the connectivity service is CONNECTED. A
     * missing service, an empty list or any exception gives false.
     */
    private boolean isConnectedToInternet() {
        try {
            final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                final NetworkInfo[] info = conMgr.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Hands a saved capture to Preview. cap_bitmap can be recycled here because callers pass the
     * path from scanFile.saveImage(cap_bitmap), which is evaluated before this method runs. The
     * extras are the file path, the crop flag (1 after setPreviewRectangle, otherwise 0), the last
     * orientation angle, the camera id and the filter index.
     */
    public void openPreview(String filename) {

        if (picmaker_dialog != null && picmaker_dialog.isShowing()) {
            picmaker_dialog.dismiss();
        }

        clearBitmap(cap_bitmap);
        Intent i = new Intent(this, Preview.class);
        i.putExtra("file_cap", filename);
        i.putExtra("flag", flag);
        i.putExtra("rotation", rotation);
        i.putExtra("cameraId", mCamera.mCurrentCameraId);
        i.putExtra("filterPos", filterPosition);
        startActivity(i);
        // Clearing cap_clicked ends the capture, so the next onResume re-enables the controls
        // instead of restarting the countdown.
        cap_clicked = false;
    }

    /**
     * Locks every toolbar control during a capture or while the gallery opens; enableall undoes
     * this.
     */
    public void disableall() {
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
    }

    public void enableall() {
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
    }


    /**
     * Runtime checks apply only above API 22. On older versions permissions are granted at
     * install, so this returns true.
     */
    private boolean hasPermission(String val) {
        if (isAboveLollipop()) {
            if (ContextCompat.checkSelfPermission(SelfiCamera.this, val) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Each request asks for one permission, so only grantResults[0] is read, and an empty result
     * counts as denied. Code 100 comes from openGallery, 110 from takePicture after a capture, and
     * 111 from onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 100:
                boolean gallery = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (gallery) {
                    clearBitmap(cap_bitmap);
                    clearTimer();

                    startActivity(new Intent(SelfiCamera.this, Preview.class));
                }

                break;

            case 110:
                boolean camera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (camera) {
                    // The bitmap decoded in onPictureTaken is still held, so it can be saved now
                    // that storage access is granted. A denial drops the capture and closes the
                    // screen.
                    openPreview(scanFile.saveImage(cap_bitmap));
                } else {
                    resetchanges();
                    finish();
                }
                break;

            case 111:
                boolean camera_start = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (camera_start) {
                    // The attempt in onStart may have run before the grant, so the camera is
                    // opened again. setUpCamera reuses the camera if one is already held.
                    mCamera.onResume();
                } else {
                    resetchanges();
                    finish();
                }
                break;
        }

    }

    /**
     * Recycles b once; a null or already recycled bitmap is left alone.
     */
    private void clearBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.timer:
                setTimer();
                break;

            case R.id.filter:
                setFilters();
                break;

            case R.id.img_switch_camera:
                switchCamera();
                break;

            case R.id.button_capture:
                startCaptureImage();
                break;

            case R.id.random:
                setRandomFilter();
                break;

            case R.id.square:
                setPreviewSquare();
                break;

            case R.id.rectangle:
                setPreviewRectangle();
                break;

            case R.id.gallery:
                openGallery(v);
                break;

            case R.id.hide:
                hideFilters();
                break;

        }
    }

    /**
     * Highlights the gallery icon, disables the controls, then opens Preview with no extras.
     * isClicked blocks repeat taps for two seconds, but the icon change and disableall still run
     * for a blocked tap. Without storage permission, request 100 is made instead, and its grant
     * performs the same steps.
     */
    private void openGallery(View v) {

        activeGallery();
        disableall();

        if (!isClicked) {
            isClicked = true;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 2000);

            if (hasPermission(perms[1])) {
                clearBitmap(cap_bitmap);
                clearTimer();
                startActivity(new Intent(SelfiCamera.this, Preview.class));
            } else {
                ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }

        }
    }

    /**
     * Resets the timer to zero and hides its bar. The text is blanked after setProgress because
     * the setTimer listener, when attached, writes the new progress into seekBarValue.
     */
    private void clearTimer() {
        time = 0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    private void activeGallery() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(activeColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);

    }

    /**
     * Dims the icons, replaces the bottom bars with the filter panel and disables capture until
     * hideFilters or Back brings the bars back.
     */
    private void setFilters() {

        activeFilters();
        bar2.setVisibility(View.GONE);
        bar3.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        timer_layout.setVisibility(View.GONE);
        fil_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(false);
        setThumbnailClickListeners();

    }

    private void activeFilters() {

        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);

    }

    private void hideFilters() {

        fil_layout.setVisibility(View.INVISIBLE);

        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        capture.setEnabled(true);
    }

    /**
     * Ignores taps within 2500 ms of the last accepted one. The time comes from elapsedRealtime,
     * which wall-clock changes do not affect.
     */
    private void switchCamera() {

        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        mCamera.switchCamera();
    }

    /**
     * Starts a capture after time seconds, with the countdown fades and the handler delay running
     * side by side. With time = 3, the digits 3, 2 and 1 fade over about 3 s while mMyRunnable is
     * posted for 3000 ms. With time = 0, the runnable is posted with no delay and the countdown
     * only resets the bar. A new Handler on the main thread is made for each capture, and onPause
     * and resetchanges cancel through it.
     */
    private void startCaptureImage() {
        cap_clicked = true;
        activeCapture();
        disableall();

        timer_layout.setVisibility(View.GONE);
        gallery.setEnabled(false);

        countDown(seekBarValue, time);
        myHandler = new Handler();
        myHandler.postDelayed(mMyRunnable, time * 1000);

    }

    private void activeCapture() {

        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    int flag = 0;

    /**
     * Requests only the JPEG callback (no shutter or raw) and decodes the picture at full size as
     * ARGB_8888. Rendering switches to on-demand, so the preview redraws only when asked. With
     * storage access the bitmap is saved and Preview is opened; otherwise request code 110 is
     * made, and onRequestPermissionsResult completes the save.
     */
    private void takePicture() {

        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inPurgeable = true;
                opts.inInputShareable = true;

                cap_bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                if (hasPermission(perms[1])) {
                    openPreview(scanFile.saveImage(cap_bitmap));
                } else {
                    ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                }
            }
        });
    }

    /**
     * Sizes two strips at (h - w) / 2 each, so together they take up h - w of the layout height
     * and leave w. Example: a 1080x1920 layout gives strips 420 px high, totalling 840 and leaving
     * 1080. The layout must already be measured, since both sizes read 0 before layout. flag
     * becomes 1 for Preview, and the square and rectangle buttons swap visibility so they act as a
     * toggle.
     */
    private void setPreviewRectangle() {
        activeRectangle();

        flag = 1;
        int w = camera_layout.getWidth();
        int h = camera_layout.getHeight();

        h = (h - w) / 2;

        ViewGroup.LayoutParams strip1params = strip1.getLayoutParams();
        ViewGroup.LayoutParams strip2params = strip2.getLayoutParams();
        strip1params.height = h;
        strip1params.width = w;
        strip2params.height = h;
        strip2params.width = w;
        strip1.setLayoutParams(strip1params);
        strip2.setLayoutParams(strip2params);

        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);

    }

    private void activeRectangle() {

        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Sets flag back to 0, hides both strips and swaps the two buttons back.
     */
    private void setPreviewSquare() {
        activeSquare();

        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);

    }

    private void activeSquare() {

        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Picks a random index, applies that filter, shows its name for five seconds and highlights
     * its thumbnail in the strip.
     */
    private void setRandomFilter() {

        activeRandomFilter();
        currentEffect = getRandom(image_effects);
        Image_effect(currentEffect);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[currentEffect]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {

            @Override
            public void run() {

                fil_name.setVisibility(View.INVISIBLE);

            }
        }, 5000);

        selectThumbnail(currentEffect);
    }

    private void activeRandomFilter() {

        random_filter.setColorFilter(activeColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }


    /**
     * Shows the timer bar and installs a listener that copies progress into seekBarValue and time,
     * so time always equals the bar position in seconds. Each call replaces the listener.
     */
    private void setTimer() {
        activeTimer();
        timer_layout.setVisibility(View.VISIBLE);

        time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar time_bar, int progress, boolean fromUser) {
                seekBarValue.setText(String.valueOf(progress));
                // Parsing the text just written gives back the same integer as progress.
                time = Integer.parseInt(seekBarValue.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    private void activeTimer() {

        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(activeColor);
    }

    /**
     * Cancels a pending capture, blanks the countdown, resets the timer bar and releases the
     * camera. All steps run in order inside one try. If no capture has started, myHandler is null,
     * the first line throws, and the remaining steps, including the camera release, are skipped.
     */
    private void resetchanges() {
        try {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            text_animation.setAnimation(null);
            text_animation.setText("");
            seekBarValue.setText("");
            time_bar.setProgress(0);
            seekBarValue.setText(String.valueOf(0));
            countDown(seekBarValue, 0);
            mCamera.releaseCamera();
        } catch (Exception e) {

        }
    }

    /**
     * Stops orientation updates and releases the camera if onStop has not already done so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationListener.disable();

        try {
            mCamera.releaseCamera();
        } catch (Exception e) {

        }

    }


}
