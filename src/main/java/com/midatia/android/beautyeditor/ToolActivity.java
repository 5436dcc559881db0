package com.midatia.android.beautyeditor;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.beautylib.CVHelper;
import com.midatia.android.beautylib.Landmark;
import com.midatia.android.utils.ResizeImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

// The screen the face tools share: shows the editor's picture with a row of colour swatches or a
// strength seek bar, redraws the tool's edit on every choice, and done hands the result back
public abstract class ToolActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    Context context;

    Bitmap bitmap = null;//source bitmap
    Bitmap resultBitmap = null;//what done saves: the source until an edit is made
    Mat mRgba;//source pixels, never changed, so each choice replaces the last one
    String imagePath;

    List<Landmark> landmarks;//the first face's 68 points, null when no face was found
    double faceWidth;//jaw corner to jaw corner, sizes the soft edges

    private int activeColor, deactiveColor;
    private ImageView pictureView, doneView;
    private LinearLayout swatchLayout;

    /** The result code the editor matches for this tool. */
    abstract int resultCode();

    /** The title string. */
    abstract int titleId();

    /** The colour array of the swatches, or 0 for a strength seek bar. */
    abstract int swatchesId();

    /** Edits dst, a copy of the source, with the chosen colour or the strength (0..100). */
    abstract void apply(Mat dst, int value);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity);
        context = this;
        // The native library must be loaded before the first Mat is created just below.
        CVHelper.init(context);

        // A missing or unreadable file, or a failed conversion, ends up in this catch and closes
        // the screen.
        try {
            imagePath = getIntent().getStringExtra("imagePath");
            bitmap = BitmapFactory.decodeFile(imagePath);
            mRgba = new Mat();
            // bitmapToMat gives 8-bit RGBA, which the tools and CVHelper.blend rely on.
            Utils.bitmapToMat(bitmap, mRgba);
            // Pressing done before any edit saves the source unchanged.
            resultBitmap = bitmap;
        } catch (Exception ex) {
            showToast("Image not supported ");
            finish();
            return;
        }

        // The landmarks apply directly: the editor found them on a picture of this pixel size.
        List<Landmark> faces = FaceTuneEditor.faceLandmarks;
        // With fewer than 68 points the screen still opens, every edit only shows a toast, and
        // done saves the source.
        if (faces != null && faces.size() >= 68) {
            // This is a list of its own, so later changes to the editor's static list don't reach
            // it.
            landmarks = new ArrayList<>(faces.subList(0, 68));
            // Points 0 and 16 are the two ends of the jaw.
            faceWidth = CVHelper.distance(landmarks, 0, 16);
        } else {
            showToast("Could not find face...");
        }

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        pictureView = findViewById(R.id.picture);
        pictureView.setImageBitmap(bitmap);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(titleId());
        txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE));

        doneView = findViewById(R.id.done);
        doneView.setColorFilter(deactiveColor);//turns active once there is an edit to keep
        doneView.setOnClickListener(this);

        swatchLayout = findViewById(R.id.swatches);
        SeekBar seekBar = findViewById(R.id.seekBar);
        // A swatchesId of 0 selects the seek bar mode, and the swatch row is hidden.
        if (swatchesId() == 0) {
            findViewById(R.id.swatchScroll).setVisibility(View.GONE);
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            seekBar.setVisibility(View.GONE);
            int size = getResources().getDimensionPixelSize(R.dimen.tool_swatch);
            TypedArray colors = getResources().obtainTypedArray(swatchesId());
            for (int i = 0; i < colors.length(); i++) {
                View swatch = new View(context);
                // The tag holds the colour as an Integer, which onClick and markSwatch cast back.
                swatch.setTag(colors.getColor(i, 0));
                swatch.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 4, 0, 0, 0);
                swatchLayout.addView(swatch, params);
            }
            // The typed array has to be recycled once its colours are read.
            colors.recycle();
            // Passing null rings every swatch as inactive, since nothing is chosen yet.
            markSwatch(null);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Besides done, only the swatches use this listener.
        if (v.getId() != R.id.done) {
            // a swatch: its tag is its colour
            markSwatch(v);
            edit((Integer) v.getTag());
            return;
        }
        String imgPath = null;
        try {
            ResizeImage resizeImage = new ResizeImage();
            // Throwable also catches an OutOfMemoryError while writing a large bitmap.
            imgPath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, resultBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When saving failed, the screen stays open so the user can try again.
        if (imgPath == null) {
            showToast("Could not save image");
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(imgPath)));
        // The editor tells the tools apart by this code, and the data URI points at the saved copy
        // in the temp folder.
        setResult(resultCode(), intent);
        finish();
    }

    // Rings the chosen swatch in the active colour and the others in the inactive one
    private void markSwatch(View chosen) {
        for (int i = 0; i < swatchLayout.getChildCount(); i++) {
            View swatch = swatchLayout.getChildAt(i);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor((Integer) swatch.getTag());
            // The ring is a tenth of the swatch's width, as set in its layout params.
            circle.setStroke(swatch.getLayoutParams().width / 10, swatch == chosen ? activeColor : deactiveColor);
            swatch.setBackgroundDrawable(circle);
        }
    }

    // Redraws the edit from the untouched source and shows it
    private void edit(int value) {
        if (landmarks == null) {
            showToast("Could not find face...");
            return;
        }
        // The clone leaves mRgba untouched, so each choice starts from the source instead of
        // piling up.
        Mat dst = mRgba.clone();
        apply(dst, value);
        // ARGB_8888 matches the four-channel 8-bit Mat that matToBitmap expects.
        resultBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, resultBitmap);
        // This frees the copy's native memory now rather than waiting for garbage collection.
        dst.release();
        pictureView.setImageBitmap(resultBitmap);
        doneView.setColorFilter(activeColor);
    }

    // A drag redraws once, when the finger lifts: a strong blur of a big picture is slow
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A change made without a touch redraws at once. During a drag the bar is pressed, so
        // onStopTrackingTouch does the redraw.
        if (!seekBar.isPressed()) {
            edit(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        edit(seekBar.getProgress());
    }

    /**
     * The toast is static so one left by another tool screen is cancelled as well. It holds the
     * application context, not an activity.
     */
    private static Toast toast;

    private void showToast(String msg) {
        // Any toast still showing is cancelled, so only the latest message stays visible.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
