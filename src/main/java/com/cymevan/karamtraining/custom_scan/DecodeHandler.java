/*
 * Runs on the decode thread's looper, turning each decode message's camera frame into a barcode
 * result and reporting success or failure to the activity's handler. decodeFrame builds a
 * 90-degree rotated copy of the frame. It then tries hybrid and global-histogram binarization,
 * each with the hinted QR reader and with the multi-format reader, choosing the unrotated or
 * rotated buffer by screen orientation. As a last try it decodes with inverted brightness. A
 * success carries a JPEG thumbnail of the source that produced it, and a quit message stops the
 * looper so later messages are ignored.
 */
package com.cymevan.karamtraining.custom_scan;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cymevan.karamtraining.R;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports the outcome to the activity's handler.
 */
class DecodeHandler extends Handler {

    private final IDecoderActivity activity;
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final QRCodeReader fallbackReader = new QRCodeReader();
    /**
     * Shared with the owning decode thread; the multi-format reader gets it once in the
     * constructor, while fallbackReader receives it on every decode call.
     */
    private Map<DecodeHintType, Object> hints;
    /**
     * Cleared by the quit message; after that, messages still queued are dropped without work.
     */
    private boolean running = true;

    DecodeHandler(IDecoderActivity activity, Map<DecodeHintType, Object> hints) {
        multiFormatReader.setHints(hints);
        this.activity = activity;
        this.hints = hints;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            // arg1 and arg2 carry the frame width and height set by the preview callback.
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            // Ends Looper.loop on this thread so the decode thread's run method can return.
            Looper.myLooper().quit();
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        if (data == null) {
            return;
        }

        Point screenResolution = activity.getCameraManager().getConfigurationManager().getScreenResolution();
        int length = data.length;
        int size = width * height;
        // Sizes the rotated buffer to at least width*height even when the frame array is shorter.
        if (size > length) {
            length = size;
        }
        // Copy of the frame rotated by 90 degrees
        byte[] rotated = new byte[length];
        // Rotates clockwise: the pixel at row i, column x lands at row x, column height-1-i of an
        // image that is height wide and width tall. For width 4 and height 3, pixel (0,0) goes to
        // index 0*3+3-0-1 = 2, the right end of the first row.
        for (int i = 0; i < height; i++) {
            for (int x = 0; x < width; x++) {
                rotated[(((x * height) + height) - i) - 1] = data[(i * width) + x];
            }
        }
        // A portrait screen (width below height) first tries the unrotated frame through the
        // rotation-aware builder. A landscape screen uses the rotated copy with swapped dimensions
        // instead. Each later step swaps buffer and builder in the same pattern.
        PlanarYUVLuminanceSource source = screenResolution.x < screenResolution.y ? this.activity.getCameraManager().buildLuminanceSourceRotation(data, width, height) : this.activity.getCameraManager().buildLuminanceSourceRotation(rotated, height, width);
        Result rawResult = decodeHybridWithHints(source);
        if (rawResult == null) {
            source = screenResolution.x < screenResolution.y ? this.activity.getCameraManager().buildLuminanceSource(rotated, height, width) : this.activity.getCameraManager().buildLuminanceSource(data, width, height);
            rawResult = decodeHybrid(source);
        }
        if (rawResult == null) {
            source = screenResolution.x < screenResolution.y ? this.activity.getCameraManager().buildLuminanceSourceRotation(data, width, height) : this.activity.getCameraManager().buildLuminanceSourceRotation(rotated, height, width);
            rawResult = decodeGlobalWithHints(source);
        }
        if (rawResult == null) {
            source = screenResolution.x < screenResolution.y ? this.activity.getCameraManager().buildLuminanceSource(rotated, height, width) : this.activity.getCameraManager().buildLuminanceSource(data, width, height);
            rawResult = decodeGlobal(source);
        }
        // Invert both buffers to retry with inverted brightness
        if (rawResult == null) {
            // XOR flips every bit of each byte, so a luminance of 0 becomes 255. This alters the
            // caller's frame array in place, and only the plain-builder source is retried
            // afterwards.
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (data[i] ^ 16777215);
            }
            for (int i = 0; i < length; i++) {
                rotated[i] ^= 16777215;
            }
        }
        if (rawResult == null) {
            source = screenResolution.x < screenResolution.y ? this.activity.getCameraManager().buildLuminanceSource(rotated, height, width) : this.activity.getCameraManager().buildLuminanceSource(data, width, height);
            rawResult = decodeHybrid(source);
            if (rawResult == null) {
                rawResult = decodeGlobal(source);
            }
        }
        Handler handler = this.activity.getHandler();
        if (rawResult != null) {
            if (handler == null) {
                // A found result is dropped without any message when the activity has no handler.
                return;
            }
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            putBarcodeBitmap(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else if (handler != null) {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * Skips sources under 10 pixels in either dimension. The reader is reset after every attempt,
     * in finally, so state from this frame does not carry into the next.
     */
    private Result decodeHybrid(PlanarYUVLuminanceSource source) {
        Result result = null;
        if (source != null) {
            try {
                int height = source.getHeight();
                int width = source.getWidth();
                if (height >= 10 && width >= 10) {
                    result = this.multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                }
            } catch (NotFoundException e) {
                Log.e("scan", " error");
            } finally {
                this.multiFormatReader.reset();
            }
        }
        return result;
    }

    /**
     * Global-histogram counterpart of decodeHybrid with no size check; any exception gives null,
     * and the reader is reset only on that failure path.
     */
    private Result decodeGlobal(PlanarYUVLuminanceSource source) {
        if (source != null) {
            try {

                return this.multiFormatReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (Exception e) {
                this.multiFormatReader.reset();
            }
        }
        return null;
    }


    /**
     * Tries QR codes only, passing the shared hints on each call; any exception yields null.
     */
    private Result decodeHybridWithHints(PlanarYUVLuminanceSource source) {
        if (source == null) {
            return null;
        }
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return fallbackReader.decode(binaryBitmap, hints);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    private Result decodeGlobalWithHints(PlanarYUVLuminanceSource source) {
        if (source == null) {
            return null;
        }
        BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        try {
            return fallbackReader.decode(binaryBitmap, hints);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the source's thumbnail as a JPEG at quality 50 under the barcode_bitmap key, the same
     * string DecodeThread exposes as BARCODE_BITMAP_KEY.
     */
    private static void putBarcodeBitmap(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        bundle.putByteArray("barcode_bitmap", byteArrayOutputStream.toByteArray());
    }

}
