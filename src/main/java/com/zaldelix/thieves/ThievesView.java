/*
 * Sets up the game view: it creates a ThievesRenderer, links it both ways with jniManager under
 * the key "renderer", and installs it. It then builds a PrivonorOfferwall and hands it to native
 * through a queued event. addPlugin and addInputHandler append to the inherited lists.
 */
package com.zaldelix.thieves;

import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zf.ZRenderer;
import com.zf.ads.offerwall.PrivonorOfferwall;
import com.zf.ActivityResultListener;
import com.zf.LifecycleListener;
import com.zf.ZView;

public class ThievesView extends ZView {
    public ThievesView(final FragmentActivity activity, RelativeLayout container) {
        super(activity, container);

        ZRenderer renderer = new ThievesRenderer();
        this.renderer = renderer;
        // The renderer gets jniManager before setRenderer and before being registered, so it
        // already has it when the view starts using it.
        renderer.jniManager = jniManager;
        super.setRenderer(renderer);
        jniManager.put("renderer", renderer);

        PrivonorOfferwall offerwall = new PrivonorOfferwall(activity, this);

        // Created in the constructor but delivered later, once the queued event runs, so native
        // sees the offerwall only after construction finishes.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // hand the offerwall to native code on the renderer thread
                if (offerwall != null) {
                    nativePrivonorOfferwallCreated(offerwall);
                }
            }
        });
    }

    public void addPlugin(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addInputHandler(ActivityResultListener handler) {
        activityResultListeners.add(handler);
    }

    native void nativePrivonorOfferwallCreated(PrivonorOfferwall offerwall);
}
