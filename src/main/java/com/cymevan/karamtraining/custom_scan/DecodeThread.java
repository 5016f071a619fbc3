/*
 * Runs decoding on its own thread. The constructor fills a hints map with barcode formats,
 * character set and result-point callback, and run creates a DecodeHandler with those hints on
 * this thread's looper. getHandler blocks on a latch until run has built the handler, so callers
 * can start the thread and ask for its handler right away.
 */
package com.cymevan.karamtraining.custom_scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";
    private static final String TAG = "DecodeThread";
    private final CountDownLatch handlerLatch = new CountDownLatch(1);
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private Handler handler;
    private final IDecoderActivity activity;

    DecodeThread(IDecoderActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {

        this.activity = activity;

        // Falls back to every listed format family only when none were given and the activity is
        // an Activity. Otherwise the given collection, even if null or empty, is stored as it is.
        if ((decodeFormats == null || decodeFormats.isEmpty()) && activity instanceof Activity) {
            EnumSet defaultFormats = EnumSet.noneOf(BarcodeFormat.class);
            defaultFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.PDF417_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            defaultFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            decodeFormats = defaultFormats;
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

    }

    public Handler getHandler() {
        try {
            // An interrupted wait is swallowed and the field is returned as it stands, which is
            // null if run has not set it yet.
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Released only after the handler is assigned, so a completed wait in getHandler sees the
        // built handler.
        handlerLatch.countDown();
        Looper.loop();
    }


}
