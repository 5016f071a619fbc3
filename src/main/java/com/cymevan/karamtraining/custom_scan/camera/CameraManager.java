package com.cymevan.karamtraining.custom_scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera: opens and configures it, runs the preview, hands single preview frames and
 * auto-focus results to handlers, and wraps frames for decoding.
 */
public class CameraManager {

    private final CameraConfigurationManager configManager;
    private final PreviewCallbackHandler previewCallback;
    private final AutoFocusCallbackHandler autoFocusCallback = new AutoFocusCallbackHandler();
    private Camera camera;

    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallbackHandler(configManager);
    }

    public CameraConfigurationManager getConfigurationManager() {
        return configManager;
    }

    /**
     * Size of the preview frames, as the camera applied it.
     */
    public Point getCameraResolution() {
        return configManager.getCameraResolution();
    }

    /**
     * Opens the back camera with its preview on the holder's surface and applies the settings.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        // No holder: the display size is taken as the screen size. Decoding reads only its
        // orientation, which the full-screen surface shares.
        configManager.initFromCamera(camera, null);
        configManager.setDesiredParameters(camera);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    /**
     * Stops the preview; frames and focus results still pending go to no handler.
     */
    public void stopPreview() {
        camera.stopPreview();
        previewCallback.setHandler(null, 0);
        autoFocusCallback.setHandler(null, 0);
    }

    /**
     * The next preview frame is sent to the handler as message, with its width and height.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        previewCallback.setHandler(handler, message);
        camera.setOneShotPreviewCallback(previewCallback);
    }

    public void requestAutoFocus(Handler handler, int message) {
        autoFocusCallback.setHandler(handler, message);
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * The whole frame is decoded, not only the part inside the viewfinder's square.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    /**
     * For a frame turned across the screen. As the whole frame is decoded, it is wrapped the same
     * way.
     */
    public PlanarYUVLuminanceSource buildLuminanceSourceRotation(byte[] data, int width, int height) {
        return buildLuminanceSource(data, width, height);
    }
}
