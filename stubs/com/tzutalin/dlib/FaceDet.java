// Stand-in for dlib for Android's FaceDet (not served): lays the model file's mean face shape into the picture's middle.
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class FaceDet {

    // 68 points as x,y pairs in 0..1 of the face box, in dlib's iBUG order; null if unreadable.
    private float[] shape;

    // The file holds 68 lines "x y".
    public FaceDet(String datPath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(datPath))) {
            float[] s = new float[136];
            for (int i = 0; i < 68; i++) {
                String[] xy = reader.readLine().trim().split("\\s+");
                s[2 * i] = Float.parseFloat(xy[0]);
                s[2 * i + 1] = Float.parseFloat(xy[1]);
            }
            shape = s;
        } catch (Exception e) {
            shape = null;
        }
    }

    // One face: a square of side min(w,h)/2 centred in the picture. Null without a model.
    public List<VisionDetRet> detect(Bitmap bitmap) {
        // The real FaceDet finds faces with native dlib; this one always returns one centred face
        // once a model is read.
        if (shape == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        ArrayList<Point> points = new ArrayList<>();
        for (int i = 0; i < 68; i++) {
            points.add(new Point(left + Math.round(shape[2 * i] * side), top + Math.round(shape[2 * i + 1] * side)));
        }
        List<VisionDetRet> results = new ArrayList<>();
        results.add(new VisionDetRet(left, top, left + side, top + side, points));
        return results;
    }
}
