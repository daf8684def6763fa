/*
 * A renderer whose display-cutout inset callback is implemented in native code.
 */
package com.zaldelix.thieves;

import com.zf.ZRenderer;

public class ThievesRenderer extends ZRenderer {

    @Override
    public native void nativeSurfaceViewDisplayCutoutApplied(int left, int top, int right, int bottom);
}
