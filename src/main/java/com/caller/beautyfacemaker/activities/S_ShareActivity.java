/*
 * Shows the file whose path the editor left in the static FaceTuneEditor.url and shares that same
 * file. The path is read once in onCreate; the share listener keeps it, so a later change to the
 * static field does not affect it.
 */
package com.caller.beautyfacemaker.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caller.beautyfacemaker.R;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautylib.AppUtils;

import java.io.File;

/**
 * Shows the picture the editor saved (FaceTuneEditor.url) and shares it through a chooser.
 */
public class S_ShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_share_activity);

        // Nothing to show if the editor's saved path is gone, for example after a process restart.
        if (FaceTuneEditor.url == null) {
            finish();
            // Return is needed because finish() does not stop onCreate, and new File(null) would
            // throw a NullPointerException.
            return;
        }
        // Final so the anonymous share listener below can capture it.
        final File file = new File(FaceTuneEditor.url);

        Typeface fontstyle = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        TextView txtTitle = findViewById(R.id.txt_share_title);
        TextView txtShare = findViewById(R.id.txt_share);
        txtTitle.setTypeface(fontstyle);
        txtShare.setTypeface(fontstyle);

        ImageView imgShare = findViewById(R.id.img_share);
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty
        // instead of failing.
        imgShare.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // A wildcard image type lets any app that accepts images appear in the chooser.
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The chooser asks every time rather than reusing a default app.
                startActivity(Intent.createChooser(share, getString(R.string.sh_via)));
            }
        });
    }
}
