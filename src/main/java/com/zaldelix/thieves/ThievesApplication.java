/*
 * Starts the shared AnrSupervisor when the application is created, after the base ZApplication
 * setup.
 */
package com.zaldelix.thieves;

import com.zaldelix.cats.anrsupervisor.AnrSupervisor;
import com.zf.ZApplication;

public class ThievesApplication extends ZApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AnrSupervisor.getInstance().start();
    }
}
