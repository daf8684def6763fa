/*
 * Launches the game with a ThievesView as its view and applies a fullscreen Material theme without
 * an action bar in onCreate.
 */
package com.zaldelix.thieves;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zf.ZActivity;
import com.zf.ZView;

public class ThievesActivity extends ZActivity {
    @Override
    protected ZView createView(RelativeLayout layout) {
        return new ThievesView(this, layout);
    }

    @Override
    public void onCreate(Bundle instanceState) {
        // The theme is set before super.onCreate builds the window and the view, so it takes
        // effect.
        setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        super.onCreate(instanceState);
    }
}
