/* Stand-in for Play Games' Players API (Games.Players holds the games stand-in's one). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    String getCurrentPlayerId(GoogleApiClient client);
}
