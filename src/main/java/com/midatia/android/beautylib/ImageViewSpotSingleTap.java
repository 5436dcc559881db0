package com.midatia.android.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * Zoomable image view for the blemish screen. In DRAW mode a tap is reported in the bitmap's
 * pixels; in IMAGE mode touches pan and zoom. It draws the blemish spots over the picture.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public enum TouchMode {
        DRAW, IMAGE
    }

    public interface OnTapListener {
        void onTap(float[] points, float brushAspect);
    }

    private TouchMode mode = TouchMode.DRAW;
    private OnTapListener listener;
    private int brushSize;
    /**
     * These three lists run in parallel, one spot per index, and onDraw indexes coPoints and sizes
     * by the length of spots.
     */
    private ArrayList<Point> coPoints = new ArrayList<>();
    private ArrayList<Bitmap> spots = new ArrayList<>();
    private ArrayList<Integer> sizes = new ArrayList<>();
    private Bitmap original;// shown alone while before/after is held

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchMode getDrawMode() {
        return mode;
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    public void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    /**
     * Keeps the spots to draw (index i of each list is one spot) and redraws. When done, the
     * before/after view is dropped so the edited picture is what gets captured.
     */
    public void removeBlemish(boolean isDone, ArrayList<Path> paths, ArrayList<Point> coPoints, ArrayList<Bitmap> spots, ArrayList<Integer> sizes) {
        // The lists are stored as given, not copied, so later changes by the caller show at the
        // next redraw.
        this.coPoints = coPoints;
        this.spots = spots;
        this.sizes = sizes;
        if (isDone) {
            original = null;
        }
        invalidate();
    }

    /** While before is true the original bitmap is shown without spots. */
    public void isBeforeAndAfter(boolean before, Bitmap original) {
        this.original = before ? original : null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == TouchMode.IMAGE) {
            // In IMAGE mode ImageViewTouch handles the pan and the zoom.
            return super.onTouchEvent(event);
        }
        Drawable d = getDrawable();
        // Only the lifting of the finger counts as a tap, at the point where it was lifted.
        if (event.getAction() == MotionEvent.ACTION_UP && d != null && listener != null) {
            // view point -> bitmap pixel
            Matrix inverse = new Matrix();
            // The inverse of the view matrix maps view coordinates to bitmap pixels.
            getImageViewMatrix().invert(inverse);
            float[] points = {event.getX(), event.getY()};
            inverse.mapPoints(points);
            // Taps that fall outside the picture are ignored.
            if (points[0] >= 0 && points[1] >= 0 && points[0] < d.getIntrinsicWidth() && points[1] < d.getIntrinsicHeight()) {
                // The brush size is converted from view pixels to bitmap pixels, so a 60 px brush
                // at 2x zoom becomes 30.
                listener.onTap(points, brushSize / getScale());
            }
        }
        // Consuming every event in DRAW mode keeps the gestures coming here and stops them from
        // panning or zooming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = getImageViewMatrix();
        if (original != null) {
            // The original is drawn with the same matrix, so it stays lined up with the zoomed
            // picture.
            canvas.drawBitmap(original, matrix, null);
            return;
        }
        super.onDraw(canvas);
        canvas.save();
        // After the concat, the spot rectangles below are in bitmap pixels.
        canvas.concat(matrix);
        for (int i = 0; i < spots.size(); i++) {
            Point p = coPoints.get(i);
            float r = sizes.get(i) / 2f;
            // Each spot is stretched into a square of its size, centred on its point.
            canvas.drawBitmap(spots.get(i), null, new RectF(p.x - r, p.y - r, p.x + r, p.y + r), null);
        }
        canvas.restore();
    }
}
