/*
 * Opens camera 0 at the shared preview size and format, with or without a SurfaceHolder, and
 * passes each preview frame to the controller's public OnPreviewData, found by reflection. Each
 * frame goes with the camera's mounting orientation, wall-clock milliseconds and whether the
 * camera faces front. closeCamera stops and releases the camera, and getCameraSize picks the
 * supported size nearest in area.
 */
package com.tencent.av.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.tencent.av.core.AbstractNetChannel;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Stands in for the video engine's camera: it opens the device's first camera through
 * android.hardware.Camera at the shared preview size and format, and hands each preview frame
 * to its controller's OnPreviewData(byte[] data, int angle, long timestamp, boolean isFront), as
 * the engine's Java camera does. No camera on the device: openCamera answers false.
 */
public class VcCamera extends AndroidCamera {

    public static class CameraSize {
        public int width;
        public int height;
    }

    private final AbstractNetChannel mController;
    private Camera mCamera;
    private boolean mIsFront;
    private int mAngle;

    public VcCamera(AbstractNetChannel controller) {
        mController = controller;
    }

    public synchronized boolean openCamera(SurfaceHolder holder) {
        if (mCamera != null) {
            return true;
        }
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        mIsFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mAngle = info.orientation;
        Camera camera = Camera.open(0);
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            parameters.setPreviewFormat(PREVIEW_FORMAT);
            camera.setParameters(parameters);
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException | RuntimeException e) {
            camera.release();
            return false;
        }
        final Method onPreviewData = previewDataMethod();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (onPreviewData != null) {
                    try {
                        onPreviewData.invoke(mController, data, mAngle, System.currentTimeMillis(), mIsFront);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        camera.startPreview();
        mCamera = camera;
        return true;
    }

    public synchronized void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The supported preview size closest in area to width x height; the asked size when none is known. */
    public synchronized CameraSize getCameraSize(int width, int height) {
        CameraSize size = new CameraSize();
        size.width = width;
        size.height = height;
        if (mCamera == null) {
            return size;
        }
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return size;
        }
        long best = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) width * height);
            if (diff < best) {
                best = diff;
                size.width = s.width;
                size.height = s.height;
            }
        }
        return size;
    }

    private Method previewDataMethod() {
        try {
            Method method = mController.getClass().getMethod("OnPreviewData", byte[].class, int.class, long.class,
                    boolean.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
