package com.zf.ads.offerwall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.ixvotix.core.AdHost;
import com.zf.NativeLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class IronSourceOfferwallTest {
    @After
    public void tearDown() {
        AdHost.stop();
    }

    @Test
    public void anOfferwallSetUpAndShownHandsBackToNativeCodeWhenClosed() {
        NativeLog log = NativeLog.start();
        AdHost.start();
        AppContextHolder holder = AppContextHolder.getInstance();
        IronSourceOfferwall offerwall = new IronSourceOfferwall(holder.getActivity(), holder.get(GLSurfaceView.class));

        assertFalse(offerwall.isAvailable());
        offerwall.setup("user-1");
        AdHost.idle();
        assertTrue(offerwall.isAvailable());
        assertTrue(offerwall.show("Main"));
        AdHost.idle();
        log.await("native IronSourceOfferwall.nativeOfferwallShown()");
    }
}
