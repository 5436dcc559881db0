// Stand-in for GPUImage's GPUImage: GPUImage renders only with OpenGL ES 2.0, which Robolectric lacks; this draws with Canvas.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    // The view gets an empty renderer, as GPUImage gives it one, so its render-mode calls work.
    public void setGLSurfaceView(GLSurfaceView view) {
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Only starts the preview; real GPUImage also renders each frame through the filter to the
        // view.
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    // Nothing is drawn on screen here.
    public void requestRender() {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    // A new bitmap: the image drawn through the filter's colour matrix.
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (filter.colorMatrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(filter.colorMatrix));
        }
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
