package com.caller.beautyfacemaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautyeditor.FaceTuneEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class S_ShareActivityTest {

    @Test
    public void showsAndSharesTheSavedPicture() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "saved.png");
        Bitmap saved = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FaceTuneEditor.url = file.getAbsolutePath();

        S_ShareActivity activity = Robolectric.buildActivity(S_ShareActivity.class).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.img_share);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(3, 2));

        activity.findViewById(R.id.txt_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
