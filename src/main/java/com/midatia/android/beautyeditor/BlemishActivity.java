/*
 * Loads the image whose file path arrives in the "imagePath" intent extra, keeps the decoded
 * bitmap as the untouched original and copies its pixels into an OpenCV Mat that later edits read
 * from. Auto mode runs colour non-local-means denoising over that Mat on a background task and
 * shows the result. Manual mode turns each tap into a blurred, circle-cropped patch and appends it
 * to four parallel lists that the image view redraws from. Undo pops the last entry of every list,
 * holding the before/after button swaps the original in, and Done saves the rendered layout to a
 * temp file and returns its URI as the activity result.
 */
package com.midatia.android.beautyeditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.beautylib.CVHelper;
import com.midatia.android.beautylib.CircleView;
import com.midatia.android.beautylib.ImageViewSpotSingleTap;
import com.midatia.android.beautylib.ImageViewSpotSingleTap.TouchMode;
import com.midatia.android.utils.ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

// Removes blemishes from the skin, either automatically or by tapping spots manually
public class BlemishActivity extends AppCompatActivity implements View.OnClickListener, ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {
    Context context;
    private int BLEMISH_RESULT_CODE = 300;//Result code sent back with the edited image

    /**
     * Once set, later Auto presses return the cached resultBitmap instead of denoising again.
     */
    private boolean IsBlemished = false;// true once auto blemish removal has produced a result
    private boolean IsClicked = false;// blocks repeated auto blemish clicks for a second

    /**
     * Passed to every removeBlemish call; only the Done button sets it, just before the final
     * render that gets captured.
     */
    private boolean IsDone = false;
    /**
     * Gates onTap: taps become patches only after Manual or the zoom button sets it, and Auto
     * clears it again.
     */
    private boolean IsManual = false;

    private LinearLayout sizeLayout, blemishDone, sizeLayout1, sizeLayout2, sizeLayout3, sizeLayout4;//UI Layouts
    private RelativeLayout zoomLayout, layout;
    private LinearLayout undoLayout, beforeAfterLayout;
    private CircleView sizeView1, sizeView2, sizeView3, sizeView4;

    private TextView txtAuto, txtManual;
    private TextView txtBlemishDone;

    Bitmap bitmap = null;//source bitmap
    private Drawable zoomDrawable;
    private int activeColor, deactiveColor;
    private PorterDuff.Mode mode;

    /**
     * blemishSpots, brushSizes, coPoints and paths are parallel lists where index i of each
     * describes the same tapped spot, so every add, undo and clear must touch all four, and the
     * view's removeBlemish reads them as a set.
     */
    private ArrayList<Bitmap> blemishSpots = new ArrayList<>();
    /**
     * Diameter in pixels of the next manual patch; starts at 0, becomes 20 on a Manual press while
     * count is 0, or 10, 15, 20 or 25 from the size buttons.
     */
    private int brushSize = 0;
    private ArrayList<Integer> brushSizes = new ArrayList<>();

    private ArrayList<Point> coPoints = new ArrayList<>();// tap points of the manual blemish spots
    /**
     * Counts zoom button presses. An odd count means the zoom icon is tinted active and the size
     * bar is hidden, and an even count means the reverse. Zero also lets Manual apply the default
     * brush.
     */
    int count = 0;
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Stays 0; handed to the view after an auto run.
     */
    private int resetBrushSize = 0;
    /**
     * Image shown as the current result; starts as the same object as bitmap and is replaced by
     * the denoised copy after an auto run.
     */
    private Bitmap resultBitmap = null;
    private Bitmap scaledBitmap = null;
    ImageViewSpotSingleTap faceDetectionImageView;

    private Point point;

    private Path path;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    // loads the OpenCV native library
    static {
        System.loadLibrary("opencv_java3");
    }

    /**
     * Working RGBA pixels. Manual patches are sampled from it and the auto denoise overwrites it
     * in place, so spots tapped after an auto run come from the denoised image while bitmap still
     * holds the original.
     */
    Mat mRgba;
    String imagePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blemish_activity);
        context = this;
        CVHelper.init(context);

        // A missing extra, a missing file or an undecodable file makes one of these steps throw,
        // so the catch closes the activity before any view is set up.
        try {
            imagePath = getIntent().getStringExtra("imagePath");
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(imagePath)));
            mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mRgba);
            // No copy is made: resultBitmap and bitmap are the same object until an auto run.
            resultBitmap = bitmap;
        } catch (Exception ex) {
            showToast("Image not supported ");
            finish();
            return;
        }



        zoomDrawable = getResources().getDrawable(R.drawable.zoom);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        mode = PorterDuff.Mode.MULTIPLY;

        sizeView1 = findViewById(R.id.sizeView1);
        sizeView2 = findViewById(R.id.sizeView2);
        sizeView3 = findViewById(R.id.sizeView3);
        sizeView4 = findViewById(R.id.sizeView4);

        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        layout = findViewById(R.id.layout);
        faceDetectionImageView = findViewById(R.id.faceDetection);

        ViewGroup.LayoutParams layoutParams = faceDetectionImageView.getLayoutParams();
        layoutParams.width = mRgba.cols();
        layoutParams.height = mRgba.rows();
        faceDetectionImageView.setLayoutParams(layoutParams);//view sized to the image being edited

        // brushSize is still 0 here, so the view starts with no brush.
        faceDetectionImageView.setBrushSize(brushSize);
        faceDetectionImageView.setOnTapListener(this);//setting listner on every tap
        faceDetectionImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        faceDetectionImageView.setImageBitmap(resultBitmap);//showing the current result image

        zoomLayout = findViewById(R.id.zoomLayout);
        sizeLayout = findViewById(R.id.sizeLayout);
        sizeLayout1 = findViewById(R.id.sizeLayou1);
        sizeLayout2 = findViewById(R.id.sizeLayou2);
        sizeLayout3 = findViewById(R.id.sizeLayou3);
        sizeLayout4 = findViewById(R.id.sizeLayou4);
        undoLayout = findViewById(R.id.undoLayout);
        beforeAfterLayout = findViewById(R.id.beforeAfterLayout);
        beforeAfterLayout.setOnTouchListener(this);
        blemishDone = findViewById(R.id.blemishDone);
        blemishDone.setOnClickListener(this);

        undoLayout.setOnClickListener(this);
        sizeLayout1.setOnClickListener(this);
        sizeLayout2.setOnClickListener(this);
        sizeLayout3.setOnClickListener(this);
        sizeLayout4.setOnClickListener(this);

        txtAuto = findViewById(R.id.txtAuto);
        txtAuto.setOnClickListener(this);

        txtManual = findViewById(R.id.txtManual);
        txtManual.setOnClickListener(this);

        txtBlemishDone = findViewById(R.id.txt_blemishEdit);

        zoomView = findViewById(R.id.zoomView);
        zoomView.setOnClickListener(this);

        Typeface tf_roboto_regular = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        txtAuto.setTypeface(tf_roboto_regular);
        txtManual.setTypeface(tf_roboto_regular);
        txtBlemishDone.setTypeface(tf_roboto_regular);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.undoLayout:
                undo();
                break;
            case R.id.blemishDone:
                IsDone = true;
                // Renders every recorded spot with IsDone true before the layout is captured.
                faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
                faceDetectionImageView.resetMatrix();//Resets the Base Matrix loosing the scale and translate information
                // The saved image is this snapshot of the whole layout, not resultBitmap, so it
                // includes the patches drawn by the view.
                layout.setDrawingCacheEnabled(true);
                String imgPath = null;

                // Catching Throwable means any failure, including an out-of-memory error, leaves
                // imgPath null and is reported below instead of crashing.
                try {
                    ResizeImage resizeImage = new ResizeImage();
                    imgPath = resizeImage.saveBitmap(context,AppUtils.TEMP_FOLDER_NAME, layout.getDrawingCache());
                }catch (Throwable e) {
                    e.printStackTrace();
                }

                // Released on both outcomes so the snapshot does not outlive this click.
                layout.destroyDrawingCache();
                if (imgPath == null) {
                    showToast("Could not save image");
                    break;
                }
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(imgPath)));
                // The caller receives the saved file as the intent data together with result code
                // 300.
                setResult(BLEMISH_RESULT_CODE, intent);
                finish();
                break;
            case R.id.txtAuto:
                txtAuto.setTextColor(activeColor);
                txtManual.setTextColor(deactiveColor);

                zoomDrawable.setColorFilter(deactiveColor, mode);
                zoomView.setBackgroundDrawable(zoomDrawable);
                // Auto hides the zoom controls and turns off tap editing before the debounce
                // check, so a rejected second click still applies these changes.
                zoomLayout.setVisibility(View.INVISIBLE);
                IsManual = false;

                // A one-second window: further Auto clicks inside it return without starting a
                // task, and the delayed runnable posted on this view reopens it.
                if (!IsClicked) {
                    IsClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);
                    // Runs on the shared thread pool, so the task does not queue behind other
                    // AsyncTasks.
                    new AutoBlemishAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    return;
                }
                break;
            case R.id.txtManual:
                txtAuto.setTextColor(deactiveColor);
                txtManual.setTextColor(activeColor);

                // Only while the zoom button has never been pressed does Manual reset the zoom
                // tint and force the default 20-pixel brush; afterwards the current brushSize is
                // kept.
                if(count == 0){
                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    brushSize = 20;
                }
                faceDetectionImageView.setBrushSize(brushSize);
                zoomLayout.setVisibility(View.VISIBLE);
                IsManual = true;
                break;
            // Each size button highlights its own circle and sets a diameter of 10, 15, 20 or 25
            // pixels.
            case R.id.sizeLayou1:
                activeSize1();
                brushSize = 10;
                faceDetectionImageView.setBrushSize(brushSize);
                break;
            case R.id.sizeLayou2:
                activeSize2();
                brushSize = 15;
                faceDetectionImageView.setBrushSize(brushSize);
                break;
            case R.id.sizeLayou3:
                activeSize3();
                brushSize = 20;
                faceDetectionImageView.setBrushSize(brushSize);
                break;
            case R.id.sizeLayou4:
                activeSize4();
                brushSize = 25;
                faceDetectionImageView.setBrushSize(brushSize);
                break;
            case R.id.zoomView:
                // Both branches flip the view between DRAW and IMAGE touch modes, so each press
                // toggles it; the parity of count only decides the icon tint and whether the size
                // bar shows.
                count++;
                if ((count % 2) != 0) {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);

                    zoomDrawable.setColorFilter(activeColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);

                    sizeLayout.setVisibility(View.INVISIBLE);
                    setSelectedTool(faceDetectionImageView.getDrawMode() == TouchMode.DRAW ? TouchMode.IMAGE : TouchMode.DRAW);
                    IsManual = true;
                } else {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);

                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);

                    sizeLayout.setVisibility(View.VISIBLE);
                    setSelectedTool(faceDetectionImageView.getDrawMode() == TouchMode.IMAGE ? TouchMode.DRAW : TouchMode.IMAGE);
                    IsManual = true;
                }
                break;
        }
    }

    /**
     * Marks the fourth size circle active and the other three with the separator colour, then
     * redraws them; activeSize1 to activeSize3 do the same for their own circle.
     */
    private void activeSize4() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.drawable_active));

        invalidate();
    }

    /**
     * Changed CircleView paints only show on screen after these redraw requests.
     */
    private void invalidate() {
        sizeView1.invalidate();
        sizeView2.invalidate();
        sizeView3.invalidate();
        sizeView4.invalidate();
    }

    private void activeSize3() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        invalidate();
    }

    private void activeSize2() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        invalidate();
    }

    private void activeSize1() {
        sizeView1.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        invalidate();
    }

    private void setSelectedTool(final TouchMode mode) {
        faceDetectionImageView.setDrawMode(mode);
    }

    /**
     * Builds one manual patch. points[0] and points[1] are taken as pixel coordinates in mRgba and
     * truncated to ints; brushAspect is not read here.
     */
    private void applyBlemish(float points[], final float brushAspect) {
        Mat dst = new Mat();

        int cols = mRgba.cols();
        int rows = mRgba.rows();
        Rect roi = new Rect();

        int x = (int) points[0];
        int y = (int) points[1];

        // New Path and Point objects on every tap, because the lists keep references to them.
        path = new Path();
        path.reset();
        point = new Point();
        point.x = x;
        point.y = y;

        // A tap off the picture records nothing, so the four lists stay in step.
        if(x < 0 || y < 0 || x > cols || y > rows)
            return;
        coPoints.add(point);

        // Takes a window of up to 8 by 8 pixels around the tap, clipped at the image edges. For x
        // = 100 in a 500-wide image: roi.x = 96, width = 104 - 96 = 8. For x = 2: roi.x = 0, width
        // = 6. For x = 498: 502 is not below 500, so width = 500 - 494 = 6.
        int radius = 4;
        roi.x = x>radius?x-radius:0;  // roi Rect of  blemish
        roi.y = y>radius?y-radius:0;  // To overcome getting Rect out of bound exception.
        roi.width = x+radius<cols?x+radius-roi.x:cols-roi.x;
        roi.height = y+radius<rows?y+radius-roi.y:rows-roi.y;

        path.moveTo(x, y);
        paths.add(path);

        // submat shares mRgba's pixels, but resizing to brushSize by brushSize, larger than the
        // window for sizes 10 to 25, gives roiImageMat new storage, so the blur below works on a
        // copy and leaves mRgba unchanged.
        Mat roiImageMat = mRgba.submat(roi);//creating blemishspot
        Imgproc.resize(roiImageMat, roiImageMat, new Size(brushSize, brushSize));

        // Kernel size 0 lets OpenCV derive the kernel from the sigmas, 10 across and 15 down.
        Imgproc.GaussianBlur(roiImageMat, roiImageMat, new Size(0, 0), 10, 15);// blurs the spot to hide the blemish

        scaledBitmap = Bitmap.createBitmap(roiImageMat.cols(), roiImageMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(roiImageMat, scaledBitmap);

        roiImageMat.release();
        // The size is unchanged; getCroppedBitmap then masks the square patch to a circle.
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);
        scaledBitmap = getCroppedBitmap(scaledBitmap);

        // Patch and diameter are appended after coPoints and paths, so all four lists reach the
        // same length before the view redraws every spot.
        brushSizes.add(brushSize);
        blemishSpots.add(scaledBitmap);
        faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
    }

    /**
     * Drops the newest spot from all four lists at once and redraws; with nothing recorded it does
     * nothing.
     */
    private void undo() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size() - 1);
            faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    /**
     * Returns a new transparent bitmap of the same size holding only a disc of the input: a white
     * circle is drawn first, then SRC_IN keeps source pixels only where that circle is opaque. For
     * a 25-pixel patch, integer halving gives centre (12.7, 12.7) and radius 12.1.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmp) {
        Bitmap output = Bitmap.createBitmap(bitmp.getWidth(), bitmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmp.getWidth(), bitmp.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        canvas.drawCircle(bitmp.getWidth() / 2 + 0.7f,
                bitmp.getHeight() / 2 + 0.7f,
                bitmp.getWidth() / 2 + 0.1f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);

        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmp, rect, rect, paint);

        return output;
    }

    @Override
    public void onTap(float points[], float brushAspect) {

        // Taps outside manual mode are ignored, so Auto mode records no spots.
        if (IsManual) {
            applyBlemish(points, brushAspect);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The original bitmap is shown while the button is held down or the finger moves, and the
        // edited image returns on release or cancel. Every event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // PRESSED
                faceDetectionImageView.isBeforeAndAfter(true, bitmap);

                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // RELEASED
                faceDetectionImageView.isBeforeAndAfter(false, bitmap);

                return true;
            case MotionEvent.ACTION_MOVE:
                // MOVED
                faceDetectionImageView.isBeforeAndAfter(true,bitmap);

                return true;
        }
        return true;
    }


    /**
     * Shows a progress dialog, produces the auto result off the main thread, then shows it and
     * clears the view's brush.
     */
    private class AutoBlemishAsync extends AsyncTask<Void, String, Bitmap> {
        SpotsDialog dialog = new SpotsDialog(context, R.style.Custom);
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            // After the first run the cached result is returned as it is, so the denoised Mat is
            // not denoised a second time.
            if (IsBlemished) {
                return resultBitmap;
            }
            // Manual spots recorded so far are dropped from all four lists; the view gets the new
            // image in onPostExecute.
            clearBlemishSpots();
            // Denoises mRgba in place with filter strength 5 for luminance and 5 for colour, using
            // 21-pixel template and search windows.
            Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5f, 5f, 21, 21);
            resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(),  Bitmap.Config.ARGB_8888 );
            Utils.matToBitmap(mRgba, resultBitmap );


            return resultBitmap;
        }

        @Override
        public void onPostExecute(final Bitmap processedBitmap){
            super.onPostExecute(processedBitmap);
            dialog.dismiss();
            // Marks the result as cached for later Auto presses.
            IsBlemished = true;

            faceDetectionImageView.setImageBitmap(processedBitmap);
            // resetBrushSize is 0, so the view's brush is cleared after an auto run.
            faceDetectionImageView.setBrushSize(resetBrushSize);
        }
    }



    /**
     * Empties all four spot lists together so they stay the same length.
     */
    private void clearBlemishSpots() {
        paths.clear();
        coPoints.clear();
        blemishSpots.clear();
        brushSizes.clear();
    }

    /**
     * Static, so the message still showing from any instance is cancelled before the next one
     * appears.
     */
    private static Toast toast;
    private ImageView zoomView;
    private void showToast(String msg) {
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
