package com.zf.pushes;

import android.app.Activity;

/**
 * Created by ZView and registered for native code under ZView.pushLocalSchedulerKey.
 */
public class ZPushesLocalScheduler {
    public ZPushesLocalScheduler(Activity activity) {
    }
}
