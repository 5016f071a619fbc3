package com.cymevan.karamtraining.custom_scan;

import com.c.c.t;
import com.c.c.u;

/**
 * Forwards possible result points to the {@link ViewfinderView}.
 */
class ViewfinderResultPointAdapter implements u {

    private final ViewfinderView viewfinderView;

    ViewfinderResultPointAdapter(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    /**
     * Called with each possible result point, which is added to the viewfinder.
     */
    @Override
    public void a(t point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
