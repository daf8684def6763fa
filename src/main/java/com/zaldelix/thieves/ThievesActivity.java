/*
 * Launches the game with a ThievesView as its view and applies a fullscreen Material theme without
 * an action bar in onStart.
 */
package com.zaldelix.thieves;

import android.widget.RelativeLayout;

import com.zf.ZActivity;
import com.zf.ZView;

public class ThievesActivity extends ZActivity {
    @Override
    protected ZView createView(RelativeLayout layout) {
        return new ThievesView(this, layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The theme is set after super.onStart, so it is applied only once the base start logic
        // has run.
        setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
    }
}
