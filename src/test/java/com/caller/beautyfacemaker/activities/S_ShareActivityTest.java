/*
 * Drives the editor's done button through to the share screen under Robolectric. The first click
 * runs with a plain file sitting where the app's picture folder belongs, so saving fails; the
 * second runs after that file is removed. The test then checks four things: the saved file exists
 * and was announced with a media-scanner broadcast; the share screen shows exactly that picture;
 * its share button starts a chooser wrapping an image send of the same file; and back finishes the
 * screen.
 */
package com.caller.beautyfacemaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautyeditor.BlemishActivityTest;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautyeditor.FaceTuneEditorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class S_ShareActivityTest {

    @Test
    public void editorDoneSavesScansShowsAndSharesThePicture() throws Exception {
        // With the choreographer paused, layout and drawing wait until the main looper is idled,
        // and async tasks run on the calling thread, so their results are in place as soon as each
        // call returns.
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The editor opens on a 120x90 red and blue checkerboard.
        FaceTuneEditor editor = FaceTuneEditorTest.open(BlemishActivityTest.write(120, 90, false));
        // a file where the app's folder should be: nothing is written, so nothing is shared
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // createNewFile returns true only when nothing was at that path, so a folder left behind
        // by an earlier run fails the test here.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        assertEquals("Could not save image", ShadowToast.getTextOfLatestToast());
        // A failed save must start no activity.
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Removing the blocking file lets the second click create the folder and save.
        assertTrue(folder.delete());
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();

        // The editor's static url field must name the file the successful click wrote.
        File file = new File(FaceTuneEditor.url);
        assertTrue(file.exists());
        // The scan request has to be the first broadcast the application recorded, and it must
        // point at the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(S_ShareActivity.class.getName(), start.getComponent().getClassName());
        // The share screen is built from the very intent the editor started, so it receives
        // whatever extras the editor put there.
        S_ShareActivity activity = Robolectric.buildActivity(S_ShareActivity.class, start).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.img_share);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // sameAs compares size and every pixel, so the shown bitmap must match the file as decoded
        // from disk.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(file.getPath())));

        activity.findViewById(R.id.txt_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real request in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back must finish the share screen.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
