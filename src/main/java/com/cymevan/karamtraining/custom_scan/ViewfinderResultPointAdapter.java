/*
 * Hands each possible result point that ZXing reports while decoding straight to the
 * ViewfinderView passed in at construction.
 */
package com.cymevan.karamtraining.custom_scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Forwards possible result points to the {@link ViewfinderView}.
 */
class ViewfinderResultPointAdapter implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    ViewfinderResultPointAdapter(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
