/*
 * Receives the response to the user-data request started by UserInfoRunnable and reports the name
 * found in it, or a load error, through ZFacebook.
 */
package com.zf.socialgamingnetwork;

import com.facebook.GraphRequest;
import com.facebook.o0_2;

class UserInfoCallback implements GraphRequest.b_2
{
    final UserInfoRunnable runnable;

    UserInfoCallback(UserInfoRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void a(o0_2 response)
    {
        try
        {
            // Any exception while reading, such as a missing or non-string name, is turned into a
            // load error.
            runnable.facebook.invokeUserDataLoaded(runnable.userId, (String) response.i().get("name"));
        }
        catch (Exception e)
        {
            runnable.facebook.invokeUserDataLoadError();
        }
    }
}
