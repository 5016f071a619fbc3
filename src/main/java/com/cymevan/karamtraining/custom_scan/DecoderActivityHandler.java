package com.cymevan.karamtraining.custom_scan;

import android.os.Handler;
import android.os.Message;

import com.cymevan.karamtraining.R;
import com.cymevan.karamtraining.custom_scan.camera.CameraManager;
import com.google.zxing.Result;

/**
 * Runs on the main thread: starts the decode thread and the preview, feeds frames to the decode
 * thread until one decodes, and keeps the camera focusing.
 */
final class DecoderActivityHandler extends Handler {

    private final DecoderActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;

    DecoderActivityHandler(DecoderActivity activity, ViewfinderView viewfinderView) {
        this.activity = activity;
        cameraManager = activity.getCameraManager();
        decodeThread = new DecodeThread(activity, null, null, new ViewfinderResultPointAdapter(viewfinderView));
        decodeThread.start();
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        cameraManager.requestAutoFocus(this, R.id.auto_focus);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
        } else if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview, ends the decode thread and waits for it, then drops what it sent.
     */
    void quitSynchronously() {
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
        }
        removeMessages(R.id.auto_focus);
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
