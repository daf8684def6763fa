/*
 * Registers itself in the app context under its own class, where SupersonicInitializer finds it
 * and asks the native check whether start-up may proceed; notifyTryInit requests another attempt.
 */
package com.ixvotix.supersonic;

import appcontext.AppContextHolder;

public class AndroidDelayedInit {
    public AndroidDelayedInit()
    {
        AppContextHolder.getInstance().register(AndroidDelayedInit.class, this);
    }

    public void cleanup()
    {
        AppContextHolder.getInstance().register(AndroidDelayedInit.class, null);
    }

    public void notifyTryInit(){
        AppContextHolder.getInstance().getEventBus().post(new TryInitSupersonicSdk());
    }

    public native boolean nativeCanInit();
}
