/*
 * Tests the blemish screen on small pictures made in code. It covers four behaviours: automatic
 * denoising of a noisy picture; manual taps that blur round spots in four sizes, with undo and a
 * zoom mode; the before/after button; and the mapping from taps on the view to picture
 * coordinates. The helpers write the picture as a PNG, open the screen on it, send raw touch
 * events and draw the view into a bitmap so its pixels can be measured. Because the choreographer
 * is paused, every step idles the main looper before anything is read back.
 */
package com.midatia.android.beautyeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautylib.ImageViewSpotSingleTap;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.io.*;
import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BlemishActivityTest {

    /**
     * Both fields are set by open and read by the helpers that draw and measure the view.
     */
    BlemishActivity activity;
    ImageViewSpotSingleTap view;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // noise, or red and blue pixels in turn, where a blurred spot shows purple
    public static File write(int w, int h, boolean noisy) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise the same on every run, so the roughness figures are
        // repeatable.
        Random random = new Random(1);
        // (x + y) % 2 flips at every step, so neighbours along a row always differ: (0,0) is red
        // and (1,0) is blue.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, noisy ? Color.rgb(120 + random.nextInt(30), 100, 90) : (x + y) % 2 == 0 ? Color.RED : Color.BLUE);
        // The name is always the same, so each call overwrites the last picture in the app's files
        // folder.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact red and blue values survive for the comparisons in
            // spotWidth.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void open(boolean noisy) throws Exception {
        // The screen reads its picture from the imagePath extra.
        activity = Robolectric.buildActivity(BlemishActivity.class,
                new Intent().putExtra("imagePath", write(120, 90, noisy).getPath())).setup().get();
        view = activity.findViewById(R.id.faceDetection);
        // Idling once lays the view out, so it has a size before shown() draws it.
        idle();
    }

    // lets the paused choreographer lay out and draw
    static void idle() {
        // The clock moves on 100 ms and the frames due in that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void touch(View v, int action, int x, int y) {
        // The arguments are downTime 0, eventTime now, the action, x, y and meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Idling after the up event lets the tapped spot be drawn before anyone measures it.
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Bitmap shown() {
        // The bitmap is as large as the view, so its pixel coordinates are the view's coordinates.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    static boolean purple(int c) {
        // Blurring averages red (255,0,0) with blue (0,0,255) to about 128 in both channels, which
        // is within 40 of 128; pure red misses by 127 and pure blue by 128, so neither counts.
        return Math.abs(Color.red(c) - 128) < 40 && Math.abs(Color.blue(c) - 128) < 40;
    }

    // pixels of row y within 14 of x that are no longer the picture's red or blue
    int spotWidth(int x, int y) {
        Bitmap b = shown();
        int n = 0;
        // The window from x-14 to x+14 spans 29 pixels, so the count is at most 29, and x must lie
        // at least 14 pixels inside the view; at x=15 the window covers columns 1 to 29.
        for (int i = x - 14; i <= x + 14; i++)
            if (b.getPixel(i, y) != Color.RED && b.getPixel(i, y) != Color.BLUE) n++;
        return n;
    }

    int roughness() {
        Bitmap b = shown();
        int n = 0;
        // This sums the red-channel jumps between neighbours along row 45. The noisy picture's red
        // wanders between 120 and 149, so smoothing lowers the sum.
        for (int x = 1; x < 120; x++)
            n += Math.abs(Color.red(b.getPixel(x, 45)) - Color.red(b.getPixel(x - 1, 45)));
        return n;
    }

    @Test
    public void autoDenoisesOnceAndReusesTheResult() throws Exception {
        open(true);
        int before = roughness();
        click(R.id.txtAuto);
        Bitmap result = ((IBitmapDrawable) view.getDrawable()).getBitmap();
        // Auto must at least halve the roughness.
        assertTrue(roughness() * 2 < before);
        // A second passes before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.txtAuto);
        // assertSame checks identity, so the second click must hand back the very bitmap the first
        // click produced, not a recomputed one.
        assertSame(result, ((IBitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void manualTapsPlaceRoundBlurredSpotsOfTheChosenSize() throws Exception {
        open(false);
        click(R.id.txtManual);
        int[] buttons = {R.id.sizeLayou1, R.id.sizeLayou2, R.id.sizeLayou3, R.id.sizeLayou4};
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            // Button i gives a spot of 10 + 5i pixels: 10, 15, 20 and 25 wide, at x 15, 45, 75 and
            // 105. Being 30 apart keeps the spots from touching.
            int x = 15 + 30 * i, size = 10 + 5 * i;
            tap(view, x, 45);
            assertEquals(size, spotWidth(x, 45), 2);
            assertTrue(purple(shown().getPixel(x, 45)));
            // round: the corner of its square keeps the picture
            assertFalse(purple(shown().getPixel(x + size * 2 / 5, 45 - size * 2 / 5)));
        }
        // Undo removes only the last spot, the 25-pixel one at 105, while the 20-pixel spot at 75
        // stays.
        click(R.id.undoLayout);
        assertEquals(0, spotWidth(105, 45));
        assertEquals(20, spotWidth(75, 45), 2);

        // zoom on: taps pan and zoom, no spot; off again: spots
        click(R.id.zoomView);
        tap(view, 105, 45);
        assertEquals(0, spotWidth(105, 45));
        // With zoom turned off again, the fourth size button is still the chosen one, so the new
        // spot is 25 wide.
        click(R.id.zoomView);
        tap(view, 105, 45);
        assertEquals(25, spotWidth(105, 45), 2);
    }

    @Test
    public void holdingBeforeAfterShowsTheOriginal() throws Exception {
        open(false);
        click(R.id.txtManual);
        tap(view, 60, 45);
        View button = activity.findViewById(R.id.beforeAfterLayout);
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        // While the button is held, the view must show the unedited pixel from activity.bitmap.
        assertEquals(activity.bitmap.getPixel(60, 45), shown().getPixel(60, 45));
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(purple(shown().getPixel(60, 45)));
    }

    @Test
    public void tapsMapToPicturePixelsAndOffPictureTapsAreDropped() throws Exception {
        open(false);
        float[][] got = new float[1][];
        // The listener keeps the picture x, the picture y and the brush aspect from the last tap.
        view.setOnTapListener((points, brushAspect) -> got[0] = new float[]{points[0], points[1], brushAspect});
        view.setBrushSize(20);
        // twice as wide as the picture, which sits in the middle
        view.getLayoutParams().width = 240;
        view.requestLayout();
        idle();
        tap(view, 30, 45);
        assertNull(got[0]);
        tap(view, 70, 40);
        assertArrayEquals(new float[]{10, 40, 20}, got[0], 0.01f);
        // zoomed twice about the centre, the picture fills the width
        view.zoomTo(2, 0);
        idle();
        tap(view, 140, 55);
        assertArrayEquals(new float[]{70, 50, 10}, got[0], 0.01f);
    }
}
