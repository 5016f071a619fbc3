/*
 * Runs a barcode scan screen: onCreate ties the viewfinder to a CameraManager and listens for the
 * preview surface, and the camera opens only once the surface exists, from surfaceCreated or,
 * after a pause, from onResume. initCamera opens the camera and then builds the
 * DecoderActivityHandler, which starts decoding. onPause stops that handler before it releases the
 * camera. A decoded result reaches handleDecode, which returns its display text as the intent's
 * Uri with RESULT_OK and finishes.
 */
package com.cymevan.karamtraining.custom_scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.custom_scan.camera.CameraManager;
import com.cymevan.karamtraining.custom_scan.result.ResultHandlerFactory;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * Scans a barcode with the camera and finishes with RESULT_OK and the scanned text as the
 * intent's data.
 */
public class DecoderActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

    private static final String TAG = "DecoderActivity";
    private CameraManager cameraManager;
    private DecoderActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set and cleared only by the surface callbacks; onResume reads it to tell whether the surface
     * still exists.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decoder_activity);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A surface kept through the pause is not created again.
        if (hasSurface) {
            initCamera(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Stops the preview and the decode thread while the camera is still open, since
            // closeDriver releases it just after.
            handler.quitSynchronously();
            // Cleared so getHandler gives null while paused.
            handler = null;
        }
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        initCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * If openDriver throws, the error is only logged, no handler is made and nothing is scanned.
     */
    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            // Built only after the camera opened, as its constructor starts the preview and
            // requests frames from it.
            handler = new DecoderActivityHandler(this, viewfinderView);
        } catch (IOException e) {
            Log.e(TAG, "camera preview failed", e);
        }
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        // Null while paused or when the camera failed to open.
        return handler;
    }

    /**
     * Called by the handler with the decoded barcode.
     */
    void handleDecode(Result rawResult) {
        CharSequence text = ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents();
        Intent intent = new Intent();
        // The display text, whatever its form, is parsed as a Uri.
        intent.setData(Uri.parse(text.toString()));
        setResult(RESULT_OK, intent);
        finish();
    }
}
