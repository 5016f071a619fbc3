// Stands in for android.support.v8.renderscript.RenderScript (support library renderscript), as
// called by constants/Blurring_view. Its scripts run in plain Java on the caller's thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing to release: allocations are plain Java arrays. */
    public void destroy() {
    }
}
