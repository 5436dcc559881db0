/*
 * Tests the editor from opening to closing. On opening it scales a copy of the picture to the
 * screen width for the tools, copies the landmark model out of the raw resources only when that
 * file is absent, and publishes the face rectangle and 68 landmarks in static fields. Unreadable
 * pictures, and pictures whose decoding throws OutOfMemoryError, are refused with a toast and the
 * editor finishes. A blemish result comes back through onActivityResult, is shown, and its path is
 * passed to the next tool. Per-test @Config shadows replace BitmapFactory.decodeFile or
 * MediaStore's getBitmap.
 */
package com.midatia.android.beautyeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * height is three quarters of the screen width, so pictures made with these sizes are 4:3
     * landscape.
     */
    int width = app.getResources().getDisplayMetrics().widthPixels, height = width * 3 / 4;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The share and tool tests reuse this; idling after setup lets face detection and the first
     * layout finish.
     */
    public static FaceTuneEditor open(File file) {
        FaceTuneEditor editor = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", file.getPath())).setup().get();
        BlemishActivityTest.idle();
        return editor;
    }

    @Test
    public void opensOnAScaledCopyAndFindsTheFace() throws Exception {
        // The picture is twice the screen size each way, so it must be scaled down.
        File picture = BlemishActivityTest.write(width * 2, height * 2, false);
        FaceTuneEditor editor = open(picture);
        // the tools get a copy scaled to the screen's width
        editor.findViewById(R.id.layoutBlemish).performClick();
        String copy = shadowOf(editor).getNextStartedActivity().getStringExtra("imagePath");
        // The tools get a copy exactly as wide as the screen.
        assertEquals(width, BitmapFactory.decodeFile(copy).getWidth());

        File model = new File(app.getFilesDir(), "shape_detector.dat");
        // The copied model must equal the raw resource byte for byte; the path is read relative to
        // the module folder in which tests run.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/shape_predictor_68_face_landmarks.dat")),
                Files.readAllBytes(model.toPath()));
        // the stand-in's face: a square of half the height in the middle
        int side = height / 2, left = (width - side) / 2, top = (height - side) / 2;
        // faceRects holds left, top, right and bottom in that order, and rect must hold the same
        // box.
        assertArrayEquals(new int[]{left, top, left + side, top + side}, FaceTuneEditor.faceRects);
        assertEquals(new Rect(left, top, left + side, top + side), FaceTuneEditor.rect);
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
        for (int i = 0; i < 68; i++) {
            // Landmarks must come in index order, 0 to 67.
            assertEquals(i, FaceTuneEditor.faceLandmarks.get(i).getIndex());
            PointF p = FaceTuneEditor.faceLandmarks.get(i).getPoint();
            // Every landmark must lie inside the face square, edges included.
            assertTrue(p.x >= left && p.x <= left + side && p.y >= top && p.y <= top + side);
        }

        // the model is copied only once
        model.setLastModified(1000);
        // The timestamp was set to 1000 ms just before reopening, so rewriting the model would
        // change it.
        open(picture);
        assertEquals(1000, model.lastModified());
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
    }

    @Test
    public void unreadableFileIsRefused() throws Exception {
        File file = new File(app.getFilesDir(), "in.png");
        // Text bytes under a .png name cannot be decoded.
        Files.write(file.toPath(), "not a picture".getBytes());
        // The editor must already be finishing when setup returns.
        assertTrue(open(file).isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }

    // a picture too big for the phone's memory: decoding it throws, as Android's decoder does
    @Implements(BitmapFactory.class)
    public static class NoMemory extends ShadowNativeBitmapFactory {
        /**
         * Only the decodeFile(String, Options) overload is replaced, and every call to it throws
         * an Error rather than an Exception; the test expects the editor to handle it and still
         * finish with the toast.
         */
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
            throw new OutOfMemoryError();
        }
    }

    @Test
    @Config(shadows = NoMemory.class)
    public void pictureTooBigForMemoryIsRefused() throws Exception {
        assertTrue(open(BlemishActivityTest.write(width, height, false)).isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }

    // Robolectric's MediaStore gives a blank 100x100 bitmap; this reads the file as Android does
    @Implements(MediaStore.Images.Media.class)
    public static class RealMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            // The stream is closed by try-with-resources, and decodeStream returns null for data
            // it cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = RealMedia.class)
    public void blemishResultIsShownAndUsedByTheNextTool() throws Exception {
        // a portrait, taller than the blemish screen's picture area
        int tall = width * 4 / 3;
        FaceTuneEditor editor = open(BlemishActivityTest.write(width, tall, false));
        editor.findViewById(R.id.layoutBlemish).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        BlemishActivity blemish = Robolectric.buildActivity(BlemishActivity.class, request).setup().get();
        BlemishActivityTest.idle();
        blemish.findViewById(R.id.txtManual).performClick();
        // In manual mode, a tap at view (100,100) places a spot.
        BlemishActivityTest.tap(blemish.findViewById(R.id.faceDetection), 100, 100);
        // storage that can't be written: the screen says so and stays, with its spots
        File temp = new File(AppUtils.TEMP_FOLDER_NAME), aside = new File(temp.getPath() + "_");
        // Moving the real folder aside and creating a plain file at its path makes any write
        // inside it fail.
        assertTrue(temp.renameTo(aside) && temp.createNewFile());
        blemish.findViewById(R.id.blemishDone).performClick();
        assertEquals("Could not save image", ShadowToast.getTextOfLatestToast());
        assertFalse(blemish.isFinishing());
        // The folder goes back before the second done, which then saves.
        assertTrue(temp.delete() && aside.renameTo(temp));
        blemish.findViewById(R.id.blemishDone).performClick();

        // The blemish screen answers with result code 300.
        assertEquals(300, shadowOf(blemish).getResultCode());
        Intent result = shadowOf(blemish).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getData().getPath());
        // The result keeps the full picture size, not the smaller size of the picture area on
        // screen.
        assertEquals(width, saved.getWidth());
        assertEquals(tall, saved.getHeight());
        assertTrue(BlemishActivityTest.purple(saved.getPixel(100, 100)));
        // The untouched corners keep the checkerboard's colours, so only the tapped area changed.
        assertEquals(Color.RED, saved.getPixel(10, 10));
        assertEquals(Color.BLUE, saved.getPixel(width - 1, tall - 2));

        // The result is delivered to the editor's onActivityResult under the original request.
        shadowOf(editor).receiveResult(request, 300, result);
        ImageView shown = editor.findViewById(R.id.editor_image_view);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
        editor.findViewById(R.id.layoutLips).performClick();
        // The next tool must open on the blemish result, not on the first picture.
        assertEquals(result.getData().getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("imagePath"));
    }

    @Test
    public void backDeletesTheWorkingFolderAndCloses() throws Exception {
        FaceTuneEditor editor = open(BlemishActivityTest.write(width, height, false));
        // Opening the editor creates the working folder, and back must remove it and close.
        assertTrue(new File(AppUtils.TEMP_FOLDER_NAME).exists());
        editor.findViewById(R.id.back).performClick();
        assertFalse(new File(AppUtils.TEMP_FOLDER_NAME).exists());
        assertTrue(editor.isFinishing());
    }
}
