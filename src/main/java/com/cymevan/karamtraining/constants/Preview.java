/*
 * Ties a Camera's preview to the life of a SurfaceView's surface. Whichever of setCamera and
 * surfaceCreated happens last starts the preview, so the camera may be set before or after the
 * surface exists.
 */
package com.cymevan.karamtraining.constants;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Runs mCamera's preview on the given SurfaceView: started when the surface exists, stopped when
 * it goes. Registers itself as the surface holder's callback; remove it before making another.
 */
public class Preview implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    public Camera mCamera;

    public Preview(Context context, SurfaceView surfaceView) {
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null && holder.getSurface() != null && holder.getSurface().isValid()) startPreview();
    }

    /**
     * Same as setCamera: the previous camera is left as it is.
     */
    public void switchCamera(Camera camera) {
        setCamera(camera);
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("Preview", "" + e.getMessage(), e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mCamera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // A size or format change stops and restarts the preview so it runs on the changed
        // surface.
        if (mCamera == null) return;
        mCamera.stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only stops the preview; nothing here releases mCamera.
        if (mCamera != null) mCamera.stopPreview();
    }
}
