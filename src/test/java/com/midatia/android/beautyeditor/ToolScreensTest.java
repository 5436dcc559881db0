/*
 * Runs each colouring and retouch tool from its editor button to the editor showing the result,
 * all on one 320x320 picture. Landmark indices follow the 68-point layout the model file is named
 * for: 30 is the nose tip, 36 to 47 the eyes, 48 to 67 the mouth and 60 to 67 the inner lips. Each
 * test opens the tool, checks that it shows the editor's picture under the expected title, moves a
 * swatch or the seek bar, and then calls done. done checks the result code, checks one changed and
 * one kept pixel, feeds the result back to the editor and checks that the editor shows it.
 */
package com.midatia.android.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caller.beautyfacemaker.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Each tool from the editor's button to the editor showing its result, on the stand-in detector's face
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceTuneEditorTest.RealMedia.class)
public class ToolScreensTest {
    /**
     * Both fields carry state between the helpers: done needs the same editor and request that
     * open used, so the result reaches the right call.
     */
    private FaceTuneEditor editor;
    private Intent request;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);//the editor's SpotsDialog animates forever
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);//FaceDetectTask runs as it is started
    }

    // The editor on a 320x320 checkerboard of two yellowish skin tones; the face is its middle 160x160
    private void startEditor() throws Exception {
        // (x/4 + y/4) % 2 changes every 4 pixels, which gives 4x4 squares of the two tones.
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                b.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? 0xFFC89678 : 0xFF785A3C);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = FaceTuneEditorTest.open(file);
        // The editor finishes when it cannot read the picture, so the test stops here with a clear
        // message.
        assertFalse("the editor could not read the picture", editor.isFinishing());
    }

    // Clicks the tool's button and starts the screen it asks for, which shows the editor's picture
    private ToolActivity open(int button, Class<? extends ToolActivity> screen, String title) {
        editor.findViewById(button).performClick();
        request = shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        ToolActivity tool = Robolectric.buildActivity(screen, request).setup().get();
        // The tool must show the very same pixels as the editor.
        assertTrue(shown(editor, R.id.editor_image_view).sameAs(shown(tool, R.id.picture)));
        assertEquals(title, ((TextView) tool.findViewById(R.id.txtTitle)).getText().toString());
        return tool;
    }

    /**
     * This assumes the view holds a BitmapDrawable.
     */
    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * The first swatch picks the tool's first colour.
     */
    private static void swatch(ToolActivity tool) {
        ((ViewGroup) tool.findViewById(R.id.swatches)).getChildAt(0).performClick();
    }

    /**
     * The seek bar moves to 100 to give the tool's effect.
     */
    private static void seek(ToolActivity tool) {
        ((SeekBar) tool.findViewById(R.id.seekBar)).setProgress(100);
    }

    // Mean of the detected landmarks idx
    private static PointF at(int... idx) {
        // Each point adds its share q/n, so at(57, 66) is the midpoint of two landmarks and at(30)
        // is the nose tip itself.
        PointF p = new PointF();
        for (int i : idx) {
            PointF q = FaceTuneEditor.faceLandmarks.get(i).getPoint();
            p.offset(q.x / idx.length, q.y / idx.length);
        }
        return p;
    }

    /**
     * The coordinates are truncated to whole pixels.
     */
    private static int px(Bitmap b, PointF p) {
        return b.getPixel((int) p.x, (int) p.y);
    }

    // Done: the result has the code, differs at changed and not at kept; then the editor shows it
    private Bitmap done(ToolActivity tool, int code, PointF changed, PointF kept) {
        // The editor's picture is captured before done replaces it.
        Bitmap before = shown(editor, R.id.editor_image_view);
        tool.findViewById(R.id.done).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(code, shadowOf(tool).getResultCode());
        Intent data = shadowOf(tool).getResultIntent();
        Bitmap after = BitmapFactory.decodeFile(data.getData().getPath());
        // A null changed point skips that check, which the no-face test needs.
        if (changed != null) {
            assertNotEquals(px(before, changed), px(after, changed));
        }
        assertEquals(px(before, kept), px(after, kept));
        shadowOf(editor).receiveResult(request, code, data);
        assertTrue(after.sameAs(shown(editor, R.id.editor_image_view)));
        return after;
    }

    @Test
    public void lipsColourTheLips() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutLips, LipColorActivity.class, "Lip Color");
        swatch(tool);
        // Lip Color answers 200; Eye Color answers 100, Blur 400 and Whiten Teeth 500.
        done(tool, 200, at(57, 66), at(30));
    }

    @Test
    public void blushColoursTheCheeks() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutBlush, LipColorActivity.class, "Blush");
        swatch(tool);
        Bitmap after = done(tool, 200, at(2, 31), at(27));
        // The cheek point shows blush on screen, while tool.bitmap must still hold the unedited
        // picture.
        assertNotEquals(px(shown(tool, R.id.picture), at(14, 35)), px(tool.bitmap, at(14, 35)));
        // A corner far from the face keeps its original pixel.
        assertEquals(tool.bitmap.getPixel(5, 5), after.getPixel(5, 5));
    }

    @Test
    public void foundationCoversTheFaceButTheEyes() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutFoundation, LipColorActivity.class, "Foundation");
        swatch(tool);
        // The nose tip must change while the mean of one eye's six points stays, so the eyes are
        // left out.
        Bitmap after = done(tool, 200, at(30), at(36, 37, 38, 39, 40, 41));
        assertEquals(tool.bitmap.getPixel(5, 5), after.getPixel(5, 5));
    }

    @Test
    public void eyesTintTheIrises() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutEyes, EyeColorActivity.class, "Eye Color");
        swatch(tool);
        done(tool, 100, at(42, 43, 44, 45, 46, 47), at(30));
    }

    @Test
    public void blurKeepsTheFaceSharp() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutBlur, BlurActivity.class, "Blur");
        seek(tool);
        // The far corner must blur while the nose tip stays sharp.
        done(tool, 400, new PointF(5, 5), at(30));
    }

    @Test
    public void teethWhitenInsideTheLips() throws Exception {
        startEditor();
        ToolActivity tool = open(R.id.layoutWhitten, WhittenTeethActivity.class, "Whiten Teeth");
        seek(tool);
        // The inner lip points must change while the outer lip point 57 stays.
        done(tool, 500, at(60, 61, 62, 63, 64, 65, 66, 67), at(57));
    }

    @Test
    public void noFaceLeavesThePicture() throws Exception {
        // an unreadable model: the detector finds no face
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "shape_detector.dat").createNewFile();
        // The empty model file exists before the editor opens, so the editor finds it already
        // present.
        startEditor();
        assertTrue(FaceTuneEditor.faceLandmarks.isEmpty());
        int toasts = ShadowToast.shownToastCount();
        ToolActivity tool = open(R.id.layoutLips, LipColorActivity.class, "Lip Color");
        // Opening the tool must raise exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        swatch(tool);
        // Done still answers 200, but the result must match tool.bitmap pixel for pixel, and the
        // point (160,240) is checked as kept.
        assertTrue(done(tool, 200, null, new PointF(160, 240)).sameAs(tool.bitmap));
    }
}
