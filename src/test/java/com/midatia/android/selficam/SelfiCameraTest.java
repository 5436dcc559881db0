/*
 * Robolectric tests drive the SelfiCamera activity through its real layout, with clicks on view
 * ids standing in for the user and a shadow camera that focuses at once and hands back a
 * four-colour JPEG. setUp grants the camera and storage permissions and registers a back camera at
 * 90 degrees and a front one at 270; a test may call cameras again before start to change that.
 * The helpers build the shot, register cameras, start the activity, advance the main looper and
 * press capture, returning the next started intent. Assertions read view visibility, public fields
 * of the activity (filterPosition, flag, filter_names) and shadow records such as the last opened
 * camera id or sensor listeners.
 */
package com.midatia.android.selficam;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Surface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caller.beautyfacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing JpegCamera here replaces Camera's autoFocus and takePicture for every test in the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfiCameraTest.JpegCamera.class)
public class SelfiCameraTest {

    /** The shot's quarters: top left, top right, bottom left, bottom right. */
    static final int[] QUARTERS = {0xFFC83C3C, 0xFF3CC83C, 0xFF3C3CC8, 0xFF808080};

    /** A camera that focuses at once and shoots a real 160x120 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind, passed back to the callbacks so the activity gets
         * its own camera object.
         */
        @RealObject
        Camera real;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Success is reported synchronously, so whatever the activity does after focusing runs
            // inside this same call.
            callback.onAutoFocus(true, real);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Shutter and raw callbacks are ignored and only jpeg receives data, so jpeg must not
            // be null.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG is lossy even at quality 100, so decoded quarters come back close to the
            // QUARTERS colours but not exactly equal.
            shot().compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    static Bitmap shot() {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(QUARTERS[i]);
            // Each quarter is 80x60: i=1 gives i%2=1, i/2=0, so rect (80,0,160,60), top right; i=3
            // gives (80,60,160,120), bottom right.
            new Canvas(b).drawRect(i % 2 * 80, i / 2 * 60, i % 2 * 80 + 80, i / 2 * 60 + 60, p);
        }
        return b;
    }

    /** Camera i faces i (0 back, 1 front), mounted at orientations[i]. */
    static void cameras(int... orientations) {
        // Clearing first makes the camera count equal orientations.length, so cameras(90) leaves
        // only camera 0, the back one.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < orientations.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing = i matches CAMERA_FACING_BACK 0 and CAMERA_FACING_FRONT 1, so only the first
            // two entries have a meaningful facing.
            info.facing = i;
            info.orientation = orientations[i];
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    static SelfiCamera start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen when returned.
        return Robolectric.buildActivity(SelfiCamera.class).setup().get();
    }

    static void idle(long ms) {
        // idleFor moves the main looper's clock on by ms and runs every task due by then; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent capture(SelfiCamera a) {
        a.findViewById(R.id.button_capture).performClick();
        // Runs any main-looper work the click posted before the started intent is read.
        idle(0);
        // Pops the next started intent, giving null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The look at index applied to colour. */
    static int look(int index, int colour) {
        GPUImage g = new GPUImage(RuntimeEnvironment.getApplication());
        // A one-pixel image, so the returned colour is exactly the look applied to colour.
        g.setImage(Bitmap.createBitmap(new int[]{colour}, 1, 1, Bitmap.Config.ARGB_8888));
        // The filter the tools choose for index is handed to g through setFilter before the bitmap
        // is read back.
        new GPUImageFilterTools().Applyeffects(index, null, g::setFilter);
        return g.getBitmapWithFilterApplied().getPixel(0, 0);
    }

    SelfiCamera a;

    @Before
    public void setUp() {
        cameras(90, 270);
        // With both granted, start() proceeds without a permission prompt; the first test denies
        // CAMERA later to see the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    String name() {
        return ((TextView) a.findViewById(R.id.filter_name)).getText().toString();
    }

    void assertHighlighted(int k) {
        // The thumbnails use view ids 0 to 15; only the selected one, k, has a black background
        // and all others white.
        for (int i = 0; i < 16; i++) {
            assertEquals(i == k ? Color.BLACK : Color.WHITE, ((ColorDrawable) a.findViewById(i).getBackground()).getColor());
        }
    }

    /** Starts the launcher: front camera first, filter 0 shown; camera permission is asked for. */
    @Test
    public void startOpensFrontCameraAndShowsFirstLook() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Without an accelerometer there would be nothing for the activity to register, and the
        // listener count below would be zero.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SelfiCamera> first = Robolectric.buildActivity(SelfiCamera.class).setup();
        a = first.get();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Intent launcher = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        assertEquals(SelfiCamera.class.getName(), launcher.getComponent().getClassName());
        // Camera 1 faces front, so the front camera is opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, a.filterPosition);
        assertEquals("1977", name());
        assertEquals(VISIBLE, shown(R.id.filter_name));
        assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(0).getBackground()).getColor());
        // After 5000 ms the look's name has been hidden again.
        idle(5000);
        assertEquals(INVISIBLE, shown(R.id.filter_name));
        // the orientation listener goes with the screen
        first.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // Only a back camera now, so it is opened and the switch button is gone.
        cameras(90);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a = start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(GONE, shown(R.id.img_switch_camera));
        assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; answering request 111 with it finishes the
        // activity.
        a.onRequestPermissionsResult(111, new String[0], new int[]{-1});
        assertTrue(a.isFinishing());
    }

    @Test
    public void filterPanelAppliesTappedLook() throws Exception {
        a = start();
        click(R.id.filter);
        assertEquals(GONE, shown(R.id.bar2));
        assertEquals(16, ((android.view.ViewGroup) a.findViewById(R.id.effects_gallery)).getChildCount());
        // Clicks thumbnail view id 8.
        click(8);
        assertEquals(8, a.filterPosition);
        assertEquals("LORD KELVIN", name());
        assertHighlighted(8);
        // mFilter is private, so it is read by reflection to check the live filter class.
        java.lang.reflect.Field live = SelfiCamera.class.getDeclaredField("mFilter");
        live.setAccessible(true);
        assertEquals(GPUImageFilterTools.LordKelvin.class, live.get(a).getClass());
        click(R.id.hide);
        assertEquals(INVISIBLE, shown(R.id.fil_layout));
        assertEquals(VISIBLE, shown(R.id.bar2));
        assertTrue(a.findViewById(R.id.button_capture).isEnabled());
    }

    @Test
    public void randomPicksAndHighlightsOneOfTheLooks() {
        a = start();
        Set<Integer> seen = new HashSet<>();
        for (int n = 0; n < 40; n++) {
            click(R.id.random);
            // 40 random picks among 16 looks; the test passes when more than 4 distinct positions
            // appear.
            seen.add(a.filterPosition);
            assertEquals(a.filter_names[a.filterPosition], name());
            assertHighlighted(a.filterPosition);
        }
        assertTrue(seen.size() > 4);
    }

    @Test
    public void timerCountsDownBeforeTheShot() {
        a = start();
        click(R.id.timer);
        assertEquals(VISIBLE, shown(R.id.bar1));
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(3);
        TextView time = a.findViewById(R.id.time_set);
        List<String> texts = new ArrayList<>();
        // Records every text set on time_set so the countdown sequence can be compared.
        time.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence s, int i, int j, int k) {
                texts.add(s.toString());
            }

            public void afterTextChanged(Editable e) {
            }
        });
        long t0 = SystemClock.uptimeMillis();
        click(R.id.button_capture);
        assertEquals(GONE, shown(R.id.bar1));
        // Nothing is started before the countdown runs.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Frames move the clock on by themselves: one idle runs the whole countdown.
        idle(0);
        assertEquals(Arrays.asList("3", "2", "1"), texts.subList(0, 3));
        // At least 3000 ms of looper time passed, one second per count.
        assertTrue(SystemClock.uptimeMillis() - t0 >= 3000);
        // Only after the countdown does the capture start Preview.
        assertEquals(Preview.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void squareFrameShowsStripsAndFullFrameHidesThem() {
        a = start();
        click(R.id.rectangle);
        android.view.View rl = a.findViewById(R.id.rl);
        for (int strip : new int[]{R.id.strip1, R.id.strip2}) {
            assertEquals(VISIBLE, shown(strip));
            // Each strip takes half the spare height: an rl of 480x800 gives (800-480)/2 = 160 per
            // strip.
            assertEquals((rl.getHeight() - rl.getWidth()) / 2, a.findViewById(strip).getLayoutParams().height);
        }
        // flag is 1 in square mode and back to 0 in full frame.
        assertEquals(1, a.flag);
        assertEquals(VISIBLE, shown(R.id.square));
        click(R.id.square);
        assertEquals(INVISIBLE, shown(R.id.strip1));
        assertEquals(INVISIBLE, shown(R.id.strip2));
        assertEquals(0, a.flag);
    }

    @Test
    public void switchReopensTheOtherCameraAndIsRemembered() {
        a = start();
        idle(3000);
        click(R.id.img_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A new activity opens camera 0 again, so the last switch is remembered across starts.
        a = start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        idle(3000);
        click(R.id.img_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void previewTurnIsMirroredForFrontCamera() {
        cameras(90, 90);
        a = start();
        CameraHelper h = new CameraHelper(a);
        // Back at 90 with display rotation 0 gives 90; front gives 270, matching (360 - (90 + 0) %
        // 360) % 360.
        assertEquals(90, h.getCameraDisplayOrientation(a, 0));
        assertEquals(270, h.getCameraDisplayOrientation(a, 1));
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // At ROTATION_90 the back gives (90 - 90 + 360) % 360 = 0 and the front gives (360 - (90 +
        // 90) % 360) % 360 = 180.
        assertEquals(0, h.getCameraDisplayOrientation(a, 0));
        assertEquals(180, h.getCameraDisplayOrientation(a, 1));
    }

    @Test
    public void looksAreDistinctAndOnlyInkwellIsGrey() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            // All sixteen looks are applied to the same colour, rgb(200,120,60).
            int c = look(i, Color.rgb(200, 120, 60));
            // add returns false on a repeat, so no two looks may give the same pixel.
            assertTrue(seen.add(c));
            // A grey result (R = G = B) is expected only for index 6.
            assertEquals(i == 6, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }
    }
}
