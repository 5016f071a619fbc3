package com.cymevan.karamtraining.custom_scan;

import android.os.Handler;

import com.cymevan.karamtraining.custom_scan.camera.CameraManager;

/**
 * What the decode thread needs from the scanning activity: its camera and the handler that takes
 * the decode outcome.
 */
public interface IDecoderActivity {

    CameraManager getCameraManager();

    Handler getHandler();
}
