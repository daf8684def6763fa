package com.zf.ads.interstitial;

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
public class IronSourceInterstitialTest {
    @After
    public void tearDown() {
        AdHost.stop();
    }

    @Test
    public void aRewardedVideoSetUpAndShownReportsACompletedView() {
        NativeLog log = NativeLog.start();
        AdHost.start();
        AppContextHolder holder = AppContextHolder.getInstance();
        IronSourceInterstitial video = new IronSourceInterstitial(holder.getActivity(), holder.get(GLSurfaceView.class));

        video.setup("user-1");
        AdHost.idle();
        assertTrue(video.isAvailable());
        assertTrue(video.show());
        AdHost.idle();
        log.await("native IronSourceInterstitial.nativeVideoShown(true)");
    }
}
