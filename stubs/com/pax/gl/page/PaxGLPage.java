// Stand-in for the PAX page library: no PAX hardware here, so getInstance fails like on a non-PAX device.
package com.pax.gl.page;

import android.content.Context;

public class PaxGLPage {
    public static PaxGLPage getInstance(Context context) {
        throw new IllegalStateException("PAX page library not available on this device");
    }

    /**
     * Gives null here, while the PAX library returns a new page to draw on.
     */
    public IPage createPage() {
        return null;
    }
}
