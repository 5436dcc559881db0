/*
 * Tests Preview on two paths. Opened from a camera capture, it turns, crops, mirrors and gives the
 * picture the chosen look. Opened with no extras, it asks a gallery picker, then scales, shows and
 * saves what comes back, and it refuses GIFs, undecodable files and a cancelled picker. Rotate,
 * edit and delete act on both the shown picture and the saved JPEG, and a last test covers
 * ResizeImage's scaling and lossless PNG saving. SelfiCameraTest supplies the camera shadow, the
 * shot, its QUARTERS colours, the looks and the idle helper.
 */
package com.midatia.android.selficam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.caller.beautyfacemaker.R;
import com.kbeanie.multipicker.api.Picker;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ResizeImage;
import com.midatia.android.utils.ScanFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.midatia.android.selficam.SelfiCameraTest.QUARTERS;
import static com.midatia.android.selficam.SelfiCameraTest.idle;
import static com.midatia.android.selficam.SelfiCameraTest.look;
import static com.midatia.android.selficam.SelfiCameraTest.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfiCameraTest.JpegCamera.class)
public class PreviewTest {

    /**
     * Pictures for the picker are written to the cache folder.
     */
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    ResizeImage resize = new ResizeImage();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // SelfiCameraTest's setup runs here as well, so the camera tests and these tests start
        // from the same state.
        new SelfiCameraTest().setUp();
    }

    static Bitmap shown(Preview p) {
        return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
    }

    static File saved(Preview p) {
        // This is the same path ResizeImage.saveImage writes, built from Preview's file field.
        return new File(AppUtils.FOLDER_NAME + p.file + ".jpg");
    }

    static Bitmap read(Preview p) {
        return BitmapFactory.decodeFile(saved(p).getPath());
    }

    /**
     * JPEG is lossy, so the check sums the channel differences and allows under 48; being off by
     * 15 in each channel gives 45 and passes.
     */
    static void assertNear(int want, int got) {
        int d = Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got)) + Math.abs(Color.blue(want) - Color.blue(got));
        assertTrue(want + " " + got, d < 48);
    }

    File png() {
        // The shot is written as a PNG into the cache folder.
        return new File(resize.saveBitmap(null, dir.getPath(), shot()));
    }

    /** Opens Preview as the gallery, answers its picker with f and waits for the picture. */
    Preview pick(File f) throws Exception {
        Preview p = Robolectric.buildActivity(Preview.class).setup().get();
        // With no extras, Preview starts the device picker for a result.
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Picker.PICK_IMAGE_DEVICE, r.requestCode);
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The loop polls up to 100 times, 50 ms apart, idling the looper each time, until the
        // picture is set or Preview finishes; after about 5 s the Preview is returned either way.
        for (int n = 0; n < 100 && p.filterBitmap == null && !p.isFinishing(); n++) {
            Thread.sleep(50);
            idle(0);
        }
        return p;
    }

    @Test
    public void captureIsTurnedCroppedMirroredAndGivenItsLook() {
        SelfiCamera cam = SelfiCameraTest.start();
        // The filter list opens, the filter whose view id is 8 is chosen, and then the rectangle
        // option is picked before capturing.
        cam.findViewById(R.id.filter).performClick();
        cam.findViewById(8).performClick();
        cam.findViewById(R.id.rectangle).performClick();
        Intent i = SelfiCameraTest.capture(cam);
        assertEquals(1, i.getIntExtra("flag", 0));
        assertEquals(1, i.getIntExtra("cameraId", 0));
        assertEquals(8, i.getIntExtra("filterPos", 0));
        // The captured file handed over is 160 wide.
        assertEquals(160, BitmapFactory.decodeFile(i.getStringExtra("file_cap")).getWidth());

        Preview p = Robolectric.buildActivity(Preview.class, i).setup().get();
        idle(0);
        // Turned 270, cropped square and mirrored: the shot's top left lands bottom right.
        int[][] at = {{180, 180}, {180, 60}, {60, 180}, {60, 60}};
        // The shown bitmap and the JPEG read from disk are checked alike.
        for (Bitmap b : new Bitmap[]{shown(p), read(p)}) {
            assertEquals(240, b.getWidth());
            assertEquals(240, b.getHeight());
            for (int q = 0; q < 4; q++) {
                assertNear(look(8, QUARTERS[q]), b.getPixel(at[q][0], at[q][1]));
            }
        }
    }

    @Test
    public void deleteRemovesWorkingFilesAndCloses() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Preview.class);
        // The capture is saved through ScanFile into the app's files folder, as the camera would
        // do.
        File cap = new File(new ScanFile(RuntimeEnvironment.getApplication()).saveImage(shot()));
        Preview p = Robolectric.buildActivity(Preview.class, i.putExtra("file_cap", cap.getPath())).setup().get();
        idle(0);
        // A back camera's full frame is only turned by 90.
        assertEquals(320, shown(p).getHeight());
        // The pixel there must carry look 0 of the first quarter's colour.
        assertNear(look(0, QUARTERS[0]), shown(p).getPixel(180, 80));
        assertTrue(saved(p).exists());
        // Delete removes both the capture and the saved JPEG, then closes.
        p.findViewById(R.id.layoutDelete).performClick();
        assertFalse(cap.exists());
        assertFalse(saved(p).exists());
        assertTrue(p.isFinishing());
    }

    @Test
    public void galleryPictureIsScaledShownAndSaved() throws Exception {
        Preview p = pick(png());
        // The 320x240 shot must come back at 320x240.
        assertEquals(320, shown(p).getWidth());
        assertEquals(240, shown(p).getHeight());
        assertNear(QUARTERS[0], shown(p).getPixel(80, 60));
        assertEquals(240, read(p).getHeight());
    }

    @Test
    public void gifUndecodableFileOrCancelCloses() throws Exception {
        File gif = new File(dir, "g.gif");
        // The renamed PNG differs only in its extension, yet Preview refuses it as a GIF.
        assertTrue(png().renameTo(gif));
        assertTrue(pick(gif).isFinishing());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());

        File bad = new File(dir, "bad.jpg");
        // An empty file cannot be decoded, so no picture is set and another toast is shown.
        new FileOutputStream(bad).close();
        Preview p = pick(bad);
        assertTrue(p.isFinishing());
        assertNull(p.filterBitmap);
        assertEquals("Unsupported image file..", ShadowToast.getTextOfLatestToast());

        p = Robolectric.buildActivity(Preview.class).setup().get();
        // A cancelled picker with null data must also close Preview.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(p.isFinishing());
    }

    @Test
    public void rotateTurnsShownAndSavedPictureClockwise() throws Exception {
        Preview p = pick(png());
        // In the 320x240 picture, the top-left quarter spans x 0 to 160 and y 0 to 120. A
        // clockwise turn gives 240x320 with that quarter at x 120 to 240 and y 0 to 160, centred
        // on (180,80).
        p.findViewById(R.id.layoutRotate).performClick();
        for (Bitmap b : new Bitmap[]{shown(p), read(p)}) {
            assertEquals(240, b.getWidth());
            assertNear(QUARTERS[0], b.getPixel(180, 80));
        }
    }

    @Test
    public void editOpensEditorWithSavedPicture() throws Exception {
        Preview p = pick(png());
        p.findViewById(R.id.layoutEdit).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), i.getComponent().getClassName());
        assertEquals(saved(p).getPath(), i.getStringExtra("imagePath"));
        // Edit passes the saved JPEG's path, and that picture is still 320 wide.
        assertEquals(320, read(p).getWidth());
    }

    @Test
    public void scalingKeepsAspectAndBitmapsSaveLosslessly() throws Exception {
        Bitmap wide = Bitmap.createBitmap(1000, 250, Bitmap.Config.ARGB_8888);
        wide.setPixel(3, 7, Color.rgb(1, 2, 3));
        // The folder new does not exist yet; saveBitmap creates it.
        String path = resize.saveBitmap(null, dir + "/new/", wide);
        // PNG is lossless, so even the single changed pixel at (3,7) survives.
        assertTrue(wide.sameAs(BitmapFactory.decodeFile(path)));
        // Scaling to width 100, the sample size doubles while 1000/(2s) is still at least 100,
        // giving 2, 4 and then 8 (1000/16 = 62 is too small). The picture is decoded near 125 wide
        // and then scaled to 100 by 250*100/1000 = 25.
        Bitmap b = resize.getScaledBitmap(path, 100);
        assertEquals(25, b.getHeight());
        assertEquals(100, b.getWidth());
        // For width 600, 1000/2 = 500 is already below 600, so the sample size stays 1 and the
        // height is 250*600/1000 = 150.
        assertEquals(150, resize.getScaledBitmap(path, 600).getHeight());
        // A missing file leaves the bounds at zero or below, so null is returned.
        assertNull(resize.getScaledBitmap(dir + "/none.png", 100));
    }
}
