/*
 * Chooses and applies camera settings for scanning. initFromCamera must run first: it records the
 * surface or display size as the screen resolution and picks a preview size. setDesiredParameters
 * then applies that size along with focus mode and centered focus and metering areas, and writes
 * back whatever size the camera accepted. cameraResolution gives the width and height sent with
 * preview frames, and the screen resolution decides frame orientation during decoding.
 */
package com.cymevan.karamtraining.custom_scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CameraConfigurationManager {

    /**
     * Candidate preview sizes are kept only when their pixel count lies between these bounds,
     * 307,200 and 2,073,600 pixels.
     */
    private static final int MIN_PREVIEW_PIXELS = 640 * 480;
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
    private final Context context;
    private Point cameraResolution;
    private Point screenResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the first entry of desired that available contains, so argument order sets priority;
     * returns null when available is null or nothing matches.
     */
    private static String findSupportedOption(Collection<String> available, String... desired) {
        if (available != null) {
            for (String givenOption : desired) {
                if (available.contains(givenOption)) {
                    return givenOption;
                }
            }
        }
        return null;
    }

    private static void enableTorch(Camera.Parameters parameters) {
        setFlashMode(parameters, true);
    }

    private static void setFlashMode(Camera.Parameters parameters, boolean on) {

        // We can only set flash if there is any
        String flashMode;
        // Turning on prefers torch over plain on; turning off asks for off. If the device lists
        // neither, the parameters stay unchanged.
        if (on) {
            flashMode = findSupportedOption(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSupportedOption(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        }

        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Aspect ratios are taken as short side over long side, so orientation does not matter. A
     * 1080x1920 display gives 0.5625, as does a 1280x720 candidate, whose 921,600 pixels are in
     * range. The largest in-range candidate with an exactly equal ratio wins. If none matches, the
     * largest in-range candidate of any ratio wins, and if none is in range, the camera's default
     * size is kept.
     */
    private Point findBestPreviewSize(Camera.Parameters parameters) {

        // Prefer a preview size with the same aspect ratio as the display.
        Point screenResolution = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenResolution);

        double cameraAspectRatio;
        // Uses the full display size, not the surface size that initFromCamera stores.
        double screenAspectRatio = (double) screenResolution.x / screenResolution.y;

        if (screenResolution.x > screenResolution.y) {
            screenAspectRatio = (double) screenResolution.y / screenResolution.x;
        }

        Camera.Size defaultPreviewSize = parameters.getPreviewSize();
        int bestX = defaultPreviewSize.width;
        int bestY = defaultPreviewSize.height;

        // Find a suitable size, with MIN_PREVIEW_PIXELS <= pixels <= MAX_PREVIEW_PIXELS
        boolean foundGoodPreviewSize = false;
        // Any exception while listing sizes, such as a null list, ends the search and keeps the
        // best found so far.
        try {
            for (Camera.Size candidateSize : parameters.getSupportedPreviewSizes()) {
                if ((candidateSize.height * candidateSize.width) > MAX_PREVIEW_PIXELS) {
                    continue;
                }
                if ((candidateSize.height * candidateSize.width) < MIN_PREVIEW_PIXELS) {
                    continue;
                }

                cameraAspectRatio = (double) candidateSize.width / candidateSize.height;
                if (candidateSize.width > candidateSize.height) {
                    cameraAspectRatio = (double) candidateSize.height / candidateSize.width;
                }

                if (cameraAspectRatio == screenAspectRatio) {
                    // The second test lets an in-range candidate replace a default above the cap:
                    // a 3840x2160 default (8,294,400 pixels) gives way to the first candidate in
                    // range.
                    if (((candidateSize.height * candidateSize.width) > (bestX * bestY)) || (MAX_PREVIEW_PIXELS < (bestX * bestY))) {
                        bestX = candidateSize.width;
                        bestY = candidateSize.height;
                    }

                    foundGoodPreviewSize = true;
                }
            }
        } catch (Exception e) {
        }

        if (!foundGoodPreviewSize) {
            try {
                for (Camera.Size candidateSize : parameters.getSupportedPreviewSizes()) {
                    if ((candidateSize.height * candidateSize.width) > MAX_PREVIEW_PIXELS) {
                        continue;
                    }
                    if ((candidateSize.height * candidateSize.width) < MIN_PREVIEW_PIXELS) {
                        continue;
                    }

                    // Otherwise use the largest size within the pixel limits:
                    if (((candidateSize.height * candidateSize.width) > (bestX * bestY)) || (MAX_PREVIEW_PIXELS < (bestX * bestY))) {
                        bestX = candidateSize.width;
                        bestY = candidateSize.height;
                    }
                }
            } catch (Exception e) {
            }
        }

        return new Point(bestX, bestY);
    }

    /**
     * Requests a 600x600 focus area and a 200x200 metering area centered in the camera's
     * -1000..1000 area coordinates. This happens only on KitKat and later and only when the device
     * reports support for such areas.
     */
    private static void setAutoFocusAreas(Camera.Parameters camParams) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumFocusAreas() > 0) {
                camParams.setFocusAreas(createFocusArea(300));
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumMeteringAreas() > 0) {
                camParams.setMeteringAreas(createFocusArea(100));
            }
        }
    }

    static void setCenterFocusAreas(Camera.Parameters camParams) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumFocusAreas() > 0) {
                camParams.setFocusAreas(createFocusArea(300));
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumMeteringAreas() > 0) {
                camParams.setMeteringAreas(createFocusArea(100));
            }
        }
    }

    /**
     * Same as setCenterFocusAreas but with a 300x300 focus area.
     */
    static void setNarrowFocusAreas(Camera.Parameters camParams) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumFocusAreas() > 0) {
                camParams.setFocusAreas(createFocusArea(150));
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (camParams.getMaxNumMeteringAreas() > 0) {
                camParams.setMeteringAreas(createFocusArea(100));
            }
        }
    }

    /**
     * Builds one square of side 2*size around the center with weight 1; 300 gives -300..300 on
     * both axes.
     */
    private static List<Camera.Area> createFocusArea(int focusAreaSize) {
        Rect focusArea = new Rect(-focusAreaSize, -focusAreaSize, focusAreaSize, focusAreaSize);
        return Collections.singletonList(new Camera.Area(focusArea, 1));
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    void initFromCamera(Camera camera, SurfaceHolder surfaceHolder) {

        Camera.Parameters parameters = camera.getParameters();
        // Use the surface size, falling back to the display size:
        Point screenResolution = new Point();
        Point defaultScreenResolution = new Point();
        // An x of 0 marks the size as unknown, so a missing holder or an empty surface frame falls
        // back to the display size.
        screenResolution.x = 0;
        if (surfaceHolder != null) {
            Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
            screenResolution.x = surfaceFrame.width();
            screenResolution.y = surfaceFrame.height();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(defaultScreenResolution);
        if (screenResolution.x == 0) {
            screenResolution.x = defaultScreenResolution.x;
            screenResolution.y = defaultScreenResolution.y;
        }
        this.screenResolution = screenResolution;

        // setDesiredParameters reads cameraResolution, so this must have run before it.
        this.cameraResolution = findBestPreviewSize(parameters);
    }

    /**
     * Applies the focus mode, focus areas and preview size to the camera.
     */
    void setDesiredParameters(Camera camera) {

        Camera.Parameters camParams = camera.getParameters();
        if (camParams != null) {

            // Focus settings go in their own setParameters call, so a rejection there does not
            // stop the preview size below from being set; failures are only printed. Auto focus is
            // preferred over macro.
            try {
                String focusMode = findSupportedOption(camParams.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);


                if (focusMode != null) {
                    camParams.setFocusMode(focusMode);
                }
                setAutoFocusAreas(camParams);
                camera.setParameters(camParams);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                Camera.Parameters camParams2 = camera.getParameters();
                camParams2.setPreviewSize(cameraResolution.x, cameraResolution.y);
                camera.setParameters(camParams2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Reads back the applied size and updates the cameraResolution point in place, so the
            // frame dimensions sent with preview frames match what the camera delivers.
            Camera.Size afterSize = camera.getParameters().getPreviewSize();
            if (afterSize != null) {
                if (cameraResolution.x != afterSize.width || cameraResolution.y != afterSize.height) {
                    // Keep the preview size the camera actually applied:
                    cameraResolution.x = afterSize.width;
                    cameraResolution.y = afterSize.height;
                }
            }
        }
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    /**
     * true asks for torch or on, false for off, and the change is applied through a fresh
     * setParameters call.
     */
    public void setTorch(Camera camera, boolean newSetting) {
        Camera.Parameters parameters = camera.getParameters();
        setFlashMode(parameters, newSetting);
        camera.setParameters(parameters);
    }
}
