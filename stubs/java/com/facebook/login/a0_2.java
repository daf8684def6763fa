/*
 * Stand-in for the Facebook SDK's login manager (obfuscated names as called). There is no login
 * screen: a login signs in the one local user (LocalProfile) with a new local token, no
 * credentials asked, as if the login activity had returned RESULT_OK on the main thread. A login
 * result that comes back through the callback manager under REQUEST_CODE is taken the same way:
 * RESULT_OK signs in, RESULT_CANCELED cancels, any other code is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.k_2;
import com.facebook.o_2;
import com.facebook.s_2;

import java.util.Collection;
import java.util.UUID;

public class a0_2 {
    /** The request code of the login activity's result. */
    public static final int REQUEST_CODE = 64206;

    private static final a0_2 instance = new a0_2();

    private volatile o_2<c0_2> callback;

    public static a0_2 x() {
        return instance;
    }

    /** Registers the callback of login results with the callback manager. */
    public void p0(k_2 callbackManager, o_2<c0_2> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, new k_2.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                finish(resultCode);
            }
        });
    }

    /** Logs in with read permissions; the local user grants them all. */
    public void Z(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish(Activity.RESULT_OK);
            }
        });
    }

    /** Logs out. */
    public void f0() {
        AccessToken.setCurrent(null);
    }

    private void finish(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            AccessToken token = new AccessToken(UUID.randomUUID().toString());
            AccessToken.setCurrent(token);
            callback.onSuccess(new c0_2(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.a(new s_2("login failed, result " + resultCode));
        }
    }
}
