package com.midatia.android.beautylib;

import android.graphics.PointF;

/**
 * One face landmark and its number in the detector's list.
 */
public class Landmark {

    private final PointF point;
    /**
     * The tools pick points by their position in the list, not by this number.
     */
    private final int index;

    public Landmark(PointF point, int index) {
        this.point = point;
        this.index = index;
    }

    public PointF getPoint() {
        return point;
    }

    public int getIndex() {
        return index;
    }
}
