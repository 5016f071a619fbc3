/*
 * Runs a full-screen camera screen that shows a live preview on the SurfaceView, toggles the
 * torch, swaps between camera ids 0 and 1, and returns one stamped JPEG to the caller. A tap on
 * the shutter goes from takePicture to pictureCallback, then SaveBitmapTask, then saveBitmap and
 * drawTextToBitmap on a worker thread. The finished file's Uri returns through deliverResult. The
 * fields camera and cameraId are shared by every handler and must always name the camera that is
 * open. The static outputOrientation is written by the orientation listener and read when the
 * picture is saved. In onCreate, the views are found before readIntentExtras because that method
 * builds the Preview on surfaceView, and the Preview exists before openCamera hands it the camera.
 */
package com.cymevan.karamtraining.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cymevan.karamtraining.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity{

    private SurfaceView surfaceView;
    private ImageView takePictureButton;
    private ImageView switchCameraButton;
    private ImageView flashOffButton;
    private ImageView flashOnButton;
    private Camera camera;
    private Preview preview;
    private String fileName;
    private boolean capturing;
    private static final String TAG = "CameraActivity";
    private OrientationEventListener orientationListener;
    private String extraData;
    private String path;
    /**
     * Last rotation pushed to the camera, a multiple of 90 from computeOutputOrientation.
     * saveBitmap reads it to turn landscape frames.
     */
    public static int outputOrientation;
    /***flash**/
    private boolean torchOn;
    /**
     * Either 0 or 1. It must match the open camera because saveBitmap mirrors on 1 and
     * computeOutputOrientation reads this id's CameraInfo.
     */
    int cameraId;
    int cameraCount;
    File savedFile;
    static File outputDir;
    ProgressDialog progressDialog;
    /**
     * Reads the "name", "path" and "data" extras: file name, output folder and text to stamp.
     * surfaceView must already be set, since the Preview is built on it here.
     */
    private void readIntentExtras() {
        fileName = this.getIntent().getStringExtra("name");
        path = this.getIntent().getStringExtra("path");
        extraData = this.getIntent().getStringExtra("data");
        preview = new Preview(this, surfaceView);
    }

    private void setupClickListeners() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Ignores taps while a capture is in flight, or when no camera could be opened.
                // The flag is never cleared here because the activity finishes once the file is
                // saved.
                if (capturing || camera == null) return;
                capturing = true;
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                camera.takePicture(null, null, pictureCallback);
            }

        });
        flashOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (camera == null) return;
                // turnOffFlash hides flashOnButton, so it is shown again only after that call.
                turnOffFlash();
                torchOn = false;
                flashOnButton.setVisibility(View.VISIBLE);
                flashOffButton.setVisibility(View.GONE);


            }
        });

        flashOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (camera == null) return;
                if (torchOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();

                    flashOffButton.setVisibility(View.VISIBLE);
                    flashOnButton.setVisibility(View.GONE);
                }
                // Flipped after either branch so the flag matches the mode just applied.
                torchOn = !torchOn;
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current camera is stopped and released through preview.mCamera, and the old
                // Preview's holder callback is detached. A fresh Preview is then built on the same
                // SurfaceView before the other id is opened. For example, cameraId 0 becomes 1.
                if (cameraCount > 1 && camera != null) {
                    preview.mCamera.stopPreview();
                    preview.getHolder().removeCallback(preview);
                    preview.mCamera.release();
                    preview = new Preview(CameraActivity.this, surfaceView);
                    cameraId = cameraId == 0 ? 1 : 0;
                    switchCamera(cameraId);
                }
            }
        });
    }

    /**
     * Always opens id 0. On RuntimeException, camera stays null, which each click handler and the
     * orientation listener check before use.
     */
    private void openCamera() {
        try {
            camera = Camera.open(0);
            camera.startPreview();
            preview.setCamera(camera);
        } catch (RuntimeException ex) {
            Toast.makeText(getApplicationContext(), "Camera not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built lazily by onResume, which also enables it.
     */
    private void setupOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int currentOrientation) {
                if (camera == null)
                    return;

                // Only handle the case where the new orientation is a valid, non-flat position
                if (currentOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {

                    // Update rotation
                    int newOutputOrientation = computeOutputOrientation(currentOrientation);
                    // Parameters are pushed only when the rounded angle changes, so small sensor
                    // movement within one quadrant makes no setParameters call. setRotation
                    // affects the JPEG handed to the picture callback, either as an EXIF tag or as
                    // real rotation, depending on the driver.
                    if (newOutputOrientation != outputOrientation) {
                        outputOrientation = newOutputOrientation;
                        Camera.Parameters params = camera.getParameters();
                        Log.e("orientation","is "+outputOrientation);
                        params.setRotation(outputOrientation);
                        try {
                            camera.setParameters(params);
                        } catch (Exception e) {
                            Log.e("Exception", "Exception updating camera parameters in orientation change", e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

    }
    /**
     * The bytes are passed to an AsyncTask so that decoding, stamping and writing stay off the UI
     * thread.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] imageData, Camera c) {
            new SaveBitmapTask().execute(imageData);
        }
    };
    private class SaveBitmapTask extends AsyncTask<byte[], Void, File> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CameraActivity.this);
        }

        @Override
        protected File
        doInBackground(byte[]... args) {
            // args[0] is the single JPEG array passed to execute.
            return saveBitmap(args[0]);
        }

        @Override
        protected void onPostExecute(File result) {
            // Returns the file Uri with RESULT_OK, or RESULT_CANCELED when the photo couldn't be
            // saved, and closes the camera screen.
            deliverResult(result);
        }

        protected void deliverResult(File result) {
            if (result == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            Intent data = new Intent();
            data.setData(Uri.fromFile(result));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Decodes the JPEG, mirrors it for cameraId 1, rotates landscape frames, stamps the text and
     * writes JPEG at quality 75. It returns null if the file can't be opened or written.
     */
    public File saveBitmap(byte[] pictureData){
        Bitmap pictureBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        Matrix matrix = new Matrix();
        if (cameraId==1) {
            matrix = new Matrix();
            Matrix matrixMirrorY = new Matrix();
            // Scales x by -1, a horizontal flip. createBitmap moves the transformed bounds back to
            // positive coordinates.
            float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
            matrixMirrorY.setValues(mirrorY);

            matrix.postConcat(matrixMirrorY);

            matrix.preRotate(0);

        }
        // Only wider-than-tall frames are turned. For example, 4000x3000 with outputOrientation 90
        // comes out 3000x4000, while portrait-shaped frames keep their shape.
        if (pictureBitmap.getWidth()>pictureBitmap.getHeight()){
            matrix.postRotate(outputOrientation);
        }
        // The filter is false, so pixels are sampled without smoothing during the transform.
        pictureBitmap = Bitmap.createBitmap(pictureBitmap,0, 0, pictureBitmap.getWidth(),pictureBitmap.getHeight()
                , matrix, false);
        pictureBitmap = drawTextToBitmap(pictureBitmap);
        // create a mutable mapImage i.e our bitmap on which we will // draw Canvas
        Bitmap mutableBitmap = Bitmap.createBitmap(pictureBitmap.getWidth(), // width
                pictureBitmap.getHeight(), // height
                pictureBitmap.getConfig()); // cinfig
        Canvas canvas1 = new Canvas(mutableBitmap);
        canvas1.drawBitmap(pictureBitmap, 0F, 0F,null);
        // With no path extra, the file goes to "/Example_Captures/" under external storage;
        // otherwise the path is used as given.
        if (path==null||path.equals("")) {
            outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/Example_Captures/");
        }
        else {
            outputDir = new File(path);
        }
        // mkdir creates only the last folder. If a parent is missing, opening the stream fails and
        // null is returned.
        if (!outputDir.exists())
            outputDir.mkdir();
        // fileName comes from the "name" extra; File throws NullPointerException for a null child.
        savedFile = new File(outputDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(savedFile)) {
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return savedFile;
    }

    /**
     * Sets torch mode and restarts the preview.
     */
    private void turnOnFlash() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
    }
    /**
     * Also hides flashOnButton; each caller sets the button visibility it wants afterwards.
     */
    private void turnOffFlash() {

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        flashOnButton.setVisibility(View.GONE);
    }

    /**
     * Opens the requested id, binds it to the Preview's holder, starts the preview, then hands it
     * to the Preview. camera is updated last so the handlers use the new one.
     */
    private void switchCamera(int id) {
        try {
            preview.mCamera = Camera.open(id);
            preview.mCamera.setPreviewDisplay(preview.getHolder());
            preview.mCamera.startPreview();
            preview.switchCamera(preview.mCamera);
            camera = preview.mCamera;
        } catch (IOException | RuntimeException e) {
            // Camera.open throws when the other camera can't be had. The old camera is released
            // already, so camera keeps only the one opened here, if any.
            camera = preview.mCamera;
            e.printStackTrace();
        }
    }

    /**
     * Works on a mutable ARGB_8888 copy. It stamps a "day.month.year, hour:min:sec" line, plus a
     * second line with extraData when that is non-empty, over a dark band across the bottom.
     */
    public Bitmap drawTextToBitmap(Bitmap bitmap) {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Time now = new Time();
        now.setToNow();
        String dateTime = now.format("%d.%m.%Y, %k:%M:%S");
        String text;
        if (extraData != null && !extraData.equals("")) {
            text = dateTime + "\n " + extraData;
        } else {
            text = dateTime;
        }

        Resources resources = getResources();
        float scale = resources.getDisplayMetrics().density;
        Canvas canvas = new Canvas(mutableBitmap);


        TextPaint paint = new TextPaint();

        // 8 dp turned to pixels; density 3 gives 24 px.
        int text_size=(int) (8 * scale);
        paint.setColor(Color.WHITE);
        paint.setTextSize(text_size);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        StaticLayout mTextLayout = new StaticLayout(text, paint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // xCoord becomes width minus (width minus text_size), which is just text_size. For
        // example, width 3000 and size 24 give x 2976 and xCoord 24, so the text starts 24 px from
        // the left.
        int x = canvas.getWidth()-text_size;
        int y =  mTextLayout.getHeight(); //height of text to draw
        float xCoord=mutableBitmap.getWidth() - x;
        // The text block sits 10 px above the bottom edge, and the band starts a further 10 px
        // above it.
        float yCoord=mutableBitmap.getHeight() - y - 10;

        Paint backGroundPaint = new Paint();
        backGroundPaint.setColor(  getResources().getColor(R.color.colorgraydark));
        canvas.drawRect(0,yCoord-10,mutableBitmap.getWidth(),mutableBitmap.getHeight(), backGroundPaint );
        // save and restore keep the translate from affecting later drawing on this canvas.
        canvas.save();
        canvas.translate(xCoord, yCoord);
        mTextLayout.draw(canvas);
        canvas.restore();

        // return a mutable bitmap
        return mutableBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        takePictureButton = (ImageView) findViewById(R.id.take_picture);
        switchCameraButton = (ImageView) findViewById(R.id.swich_cmra);
        flashOffButton = (ImageView) findViewById(R.id.flashoff);
        flashOnButton = (ImageView) findViewById(R.id.flashon);
        readIntentExtras();

        cameraCount = Camera.getNumberOfCameras();
        // With no cameras, camera stays null and every handler returns early.
        if (cameraCount > 0) {
            openCamera();
            cameraId = 0;
        }
        setupClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the preview, detaches the Preview from the camera and releases it, then nulls the
        // field so later checks see no camera.
        if (camera != null) {
            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            try {
                // reconnect regains the camera service if another process used the camera
                // meanwhile.
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (orientationListener == null) {
            setupOrientationListener();
        }

        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume enables it again.
        orientationListener.disable();
    }

    /**
     * Combines the device angle with the camera mount angle, using the open camera's facing and
     * mount angle. Back camera mounted at 90 with device at 100 gives 90 + 90 = 180.
     */
    private int computeOutputOrientation(int orientation) {
        // Compensate for camera orientation
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Round device orientation to a multiple of 90
        orientation = (orientation+45)/90*90;

        // For the front camera, mount 270 with device 90 gives 270 - 90 + 360 = 540, which becomes
        // 180. The + 360 keeps the sum non-negative before the modulo.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                info.orientation - orientation + 360 :
                info.orientation + orientation;
        return result % 360;
    }
}
