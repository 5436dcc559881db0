package com.midatia.android.selficam;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

/**
 * The device's cameras: which exist, opening one, and how its preview has to be turned.
 */
public class CameraHelper {

    public CameraHelper(Context context) {
    }

    public Camera openCamera(int id) {
        // Camera.open throws a RuntimeException when the camera cannot be opened, for example when
        // another app is using it.
        return Camera.open(id);
    }

    /**
     * True when the device has fewer than two cameras, so CameraLoader opens camera 0.
     */
    public boolean hasSingleCamera() {
        return Camera.getNumberOfCameras() < 2;
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Only the facing and the orientation are copied over.
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The clockwise degrees the preview is turned by so it stands upright on the display. A front
     * camera's preview is mirrored, so its turn is counted the other way.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // getRotation returns 0..3 for the quarter turns, so multiplying by 90 gives degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera with orientation 270 and a display rotation of 0 this gives (360
            // - 270) % 360 = 90. With a rotation of 90 it gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera with orientation 90 this gives 90 at a rotation of 0 and (90 - 270 +
        // 360) % 360 = 180 at a rotation of 270.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
