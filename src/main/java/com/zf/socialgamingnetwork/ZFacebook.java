/*
 * Connects Facebook login and Graph requests to native game code. The constructor registers a
 * login callback whose success, cancel and exception results are queued onto the GL view's thread,
 * where native onLoggedIn or onFailedToLogin runs. The login method answers at once when a token
 * is cached, or otherwise passes the activity and permissions on, with results arriving through
 * onActivityResult and that callback. User-data, user-info and friends requests are started on the
 * UI thread, and their results are likewise queued to the GL thread. The exception is onLoggedOut,
 * which logout calls directly.
 */
package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.e0_2;
import com.facebook.k_2;
import com.facebook.login.a0_2;
import com.facebook.login.c0_2;
import com.facebook.n0_2;
import com.facebook.o0_2;
import com.facebook.o_2;
import com.facebook.s_2;
import com.zf.ActivityResultListener;
import com.zf.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZFacebook implements ActivityResultListener
{
    private static final String TAG = "ZFacebook";

    /**
     * view's queueEvent runs native callbacks on the renderer thread; callbackManager is created
     * once in the constructor and receives every activity result.
     */
    protected final Activity activity;
    private k_2 callbackManager;
    protected GLSurfaceView view;

    public ZFacebook(Activity activity, final GLSurfaceView view)
    {
        DebugLog.info(TAG, "onCreate");
        this.activity = activity;
        this.view = view;

        e0_2.v0(true);

        callbackManager = k_2.b_2.a();
        // Cancel and exception both map to onFailedToLogin. Each outcome is queued on the GL
        // thread instead of running inside the callback, so the native methods run on the renderer
        // thread.
        final o_2<c0_2> loginCallback = new o_2<c0_2>()
        {
            @Override
            public void a(s_2 exception)
            {
                view.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onFailedToLogin();
                    }
                });
            }

            @Override
            public void onSuccess(final c0_2 loginResult)
            {
                view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onLoggedIn(loginResult.g().A());
                    }
                });
            }

            @Override
            public void onCancel()
            {
                view.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onFailedToLogin();
                    }
                });
            }
        };

        a0_2 manager = a0_2.x();
        manager.p0(callbackManager, loginCallback);
    }

    private boolean isTokenCached()
    {
        return AccessToken.j() != null;
    }

    /**
     * There are three cases. With no cached token and doLogin false, failure is reported. A cached
     * token reports success whatever doLogin is, with no new login started. Only no token with
     * doLogin true continues to start a login.
     */
    public void login(ArrayList<String> permissions, boolean doLogin)
    {
        if (!isTokenCached() && !doLogin) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onFailedToLogin();
                }
            });
            return;
        }

        if (isTokenCached()) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onLoggedIn(AccessToken.j().A());
                }
            });
            return;
        }

        DebugLog.info(TAG, "login");

        // The list is copied element by element into an array and passed on as a fixed-size list;
        // an empty list passes no permissions.
        String[] permissionsString = new String[permissions.size()];

        for (int i = 0 ; i < permissions.size() ; ++i)
            permissionsString[i] = permissions.get(i);

        a0_2 manager = a0_2.x();
        manager.Z(activity, Arrays.asList(permissionsString));
    }

    /**
     * Unlike the other native callbacks, onLoggedOut runs on the calling thread rather than being
     * queued on the GL view.
     */
    public void logout()
    {
        DebugLog.info(TAG, "logout");
        a0_2 manager = a0_2.x();
        manager.f0();
        onLoggedOut();
    }

    /**
     * Starts on the UI thread; the result comes back through invokeUserDataLoaded or
     * invokeUserDataLoadError.
     */
    public void requestUserData(String userId)
    {
        DebugLog.info(TAG, "requestUserData");
        activity.runOnUiThread(new UserInfoRunnable(this, userId));
    }

    /**
     * Can be called from any thread, because the fetch itself is started on the UI thread.
     */
    public void requestUserFriendsInfo()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fetchUserFriendsInfo();
            }
        });
    }

    public void requestUserInfo()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fetchUserInfo();
            }
        });
    }

    /**
     * Every result is forwarded, whatever its request code, and the method always returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.info(TAG, "onActivityResult");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * Pairings: userDataLoaded and userDataLoadError answer requestUserData, userInfoLoaded
     * answers requestUserInfo, and friendsListLoaded answers requestUserFriendsInfo.
     */
    public native void onLoggedIn(String token);
    public native void onFailedToLogin();
    public native void onLoggedOut();

    public native void userDataLoaded(String userId, String name);
    public native void userDataLoadError();

    public native void userInfoLoaded(String userId, String name);

    public native void friendsListLoaded(Iterator<ZFacebookFriend> friends);

    /**
     * Package-private so UserInfoRunnable and UserInfoCallback can report from their threads,
     * while the native call itself is deferred to the GL thread.
     */
    final void invokeUserDataLoaded(final String userId, final String name)
    {
        view.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                userDataLoaded(userId, name);
            }
        });
    }

    final void invokeUserDataLoadError()
    {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                userDataLoadError();
            }
        });
    }

    /**
     * Requests the id and name fields of "me". With no token it returns without any callback, so
     * native code gets neither userInfoLoaded nor an error.
     */
    private void fetchUserInfo()
    {
        DebugLog.info(TAG, "fetchUserInfo");
        final AccessToken accessToken = AccessToken.j();
        if (accessToken == null)
            return;

        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");

        final GraphRequest.e_2 callback = new GraphRequest.e_2()
        {
            @Override
            public void a(
                    final JSONObject jsonObject,
                    o0_2 response)
            {
                try
                {
                    // No separate user-info error callback exists, so an error response goes to
                    // userDataLoadError.
                    FacebookRequestError error = response.g();
                    if (error != null)
                    {
                        DebugLog.error(TAG, error.toString());
                        invokeUserDataLoadError();
                        return;
                    }

                    DebugLog.info(
                            TAG,
                            "Yes! I'm " + jsonObject.optString("first_name") + ", id == " + jsonObject.optString("id"));

                    view.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            userInfoLoaded(jsonObject.optString("id"), jsonObject.optString("name"));
                        }
                    });
                }
                catch (Exception e)
                {
                    // Exceptions are only logged; native code receives no callback for this
                    // request.
                    DebugLog.errorWithThrowable(TAG, "Failed to load user data", e);
                }
            }
        };

        // Adapts the single-argument response callback to the two-argument one above, passing
        // response.i() as the JSON object.
        GraphRequest request =
                new GraphRequest(accessToken, "me", parameters, null, new GraphRequest.b_2() {
                    @Override
                    public void a(o0_2 response) {
                        callback.a(response.i(), response);
                    }
                }
        );

        new n0_2(request).g();
    }

    /**
     * With no token it returns silently. On success, each array entry becomes a ZFacebookFriend
     * built with optString, so a missing id or name becomes an empty string.
     */
    public void fetchUserFriendsInfo()
    {
        DebugLog.info(TAG, "fetchUserFriendsInfo");
        final AccessToken accessToken = AccessToken.j();
        if (accessToken == null)
            return;

        GraphRequest request = GraphRequest.X(
                accessToken,
                new GraphRequest.d_2()
                {
                    @Override
                    public void a(JSONArray jsonArray, o0_2 response)
                    {
                        FacebookRequestError error = response.g();
                        if (error == null)
                        {
                            DebugLog.info(TAG, "Friends list loaded!");

                            // The list is complete before it is queued and is not changed
                            // afterwards, so the GL thread iterates a fixed list.
                            final List<ZFacebookFriend> friends = new ArrayList<ZFacebookFriend>();
                            for (int i = 0 ; i < jsonArray.length() ; ++i)
                            {
                                JSONObject json = jsonArray.optJSONObject(i);
                                friends.add(new ZFacebookFriend(json.optString("id"), json.optString("name")));
                            }

                            view.queueEvent(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    friendsListLoaded(friends.iterator());
                                }
                            });
                        }
                        else
                        {
                            // Errors are only logged; friendsListLoaded is not called, and no
                            // friends error callback exists.
                            DebugLog.error(TAG, error.toString());
                        }
                    }
                });

        new n0_2(request).g();
    }
}
