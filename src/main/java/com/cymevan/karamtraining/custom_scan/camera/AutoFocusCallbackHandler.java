package com.cymevan.karamtraining.custom_scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Camera.AutoFocusCallback implementation that passes the auto-focus result to a handler after a fixed delay.
 */
class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2500L;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler handler = autoFocusHandler;
        if (handler != null) {
            Message message = handler.obtainMessage(autoFocusMessage, success);
            // Deliver the focus result after AUTO_FOCUS_INTERVAL_MS.
            handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
        }
    }
}
