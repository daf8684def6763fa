/*
 * Stand-in for the Facebook SDK's Graph request (obfuscated names as called). There is no server:
 * a request is answered from the local user's profile (LocalProfile). "me" or the user's id gives
 * its id and name, a friend's id gives that friend, "me/friends" gives {"data": [friends]}; any
 * other path, or a token that is not the current one, gives an error as the Graph API does.
 * The answer reaches the callback on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Gets the whole response. */
    public interface b_2 {
        void a(o0_2 response);
    }

    /** Gets the response's list. */
    public interface d_2 {
        void a(JSONArray objects, o0_2 response);
    }

    /** Gets the response's object. */
    public interface e_2 {
        void a(JSONObject object, o0_2 response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final b_2 callback;

    /** parameters and httpMethod are taken as given: every answer has the fields id and name. */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Object httpMethod, b_2 callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** A request for graphPath. */
    public static GraphRequest V(AccessToken accessToken, String graphPath, b_2 callback) {
        return new GraphRequest(accessToken, graphPath, null, null, callback);
    }

    /** A request for the user's friends. */
    public static GraphRequest X(AccessToken accessToken, final d_2 callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, new b_2() {
            @Override
            public void a(o0_2 response) {
                callback.a(response.i() == null ? null : response.i().optJSONArray("data"), response);
            }
        });
    }

    /** Runs the request; the answer reaches the callback on the main thread. */
    public void n() {
        final o0_2 response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(response);
                }
            }
        });
    }

    private o0_2 answer() {
        if (accessToken == null || accessToken != AccessToken.j()) {
            return new o0_2(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        try {
            if (graphPath.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> friend : new ArrayList<>(LocalProfile.friends.entrySet())) {
                    data.put(user(friend.getKey(), friend.getValue()));
                }
                return new o0_2(new JSONObject().put("data", data), null);
            }
            if (graphPath.equals("me") || graphPath.equals(LocalProfile.ID)) {
                return new o0_2(user(LocalProfile.ID, LocalProfile.NAME), null);
            }
            String friendName = LocalProfile.friends.get(graphPath);
            if (friendName != null) {
                return new o0_2(user(graphPath, friendName), null);
            }
        } catch (JSONException e) {
            return new o0_2(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new o0_2(null, new FacebookRequestError(803, "Some of the aliases you requested do not exist: " + graphPath));
    }

    private static JSONObject user(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }
}
