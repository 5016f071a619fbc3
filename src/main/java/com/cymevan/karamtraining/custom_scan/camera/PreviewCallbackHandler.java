/*
 * Sends a single preview frame to the registered handler, tagged with the configured camera
 * resolution as width and height. It then drops the handler, so each further frame needs a new
 * setHandler call. Frames that arrive while no handler is set are only logged.
 */
package com.cymevan.karamtraining.custom_scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Camera.PreviewCallback implementation that forwards one preview frame to the registered handler.
 */
class PreviewCallbackHandler implements Camera.PreviewCallback {

    private static final String TAG = "PreviewCallback";

    private final CameraConfigurationManager configManager;
    private Handler previewHandler;
    private int previewMessage;

    PreviewCallbackHandler(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        Handler thePreviewHandler = previewHandler;
        if (thePreviewHandler != null) {
            // arg1 and arg2 are the width and height DecodeHandler uses to read the frame, and the
            // frame bytes travel as the message object.
            Message message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }

}
