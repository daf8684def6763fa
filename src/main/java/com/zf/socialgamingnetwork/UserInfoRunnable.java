/*
 * Starts a request for one user's data with a new UserInfoCallback, which reports the result back
 * to ZFacebook. When AccessToken.j() returns null, a load error is reported at once and no request
 * is made.
 */
package com.zf.socialgamingnetwork;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

class UserInfoRunnable implements Runnable
{
    final ZFacebook facebook;
    final String userId;

    UserInfoRunnable(ZFacebook facebook, String userId)
    {
        this.facebook = facebook;
        this.userId = userId;
    }

    @Override
    public void run() {
        AccessToken token = AccessToken.j();
        if (token == null)
        {
            facebook.invokeUserDataLoadError();
            return;
        }

        final GraphRequest request = GraphRequest.V(token, userId, new UserInfoCallback(this));
        request.n();
    }
}
