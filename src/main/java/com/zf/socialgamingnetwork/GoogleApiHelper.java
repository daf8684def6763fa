package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to the games service through one GoogleApiClient and tells a SignInListener
 * how it went. With auto sign-in off, signing in starts only from beginSignIn; once the player has
 * signed in, the client reconnects on every start until signOut or resetState. The client is
 * disconnected while the activity is stopped.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks {

	/** Told of each sign-in's outcome, on the main thread. */
	public interface SignInListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** Request code of a sign-in resolution started for the player. */
	public static final int RC_RESOLVE = 9001;

	/** True while the result of a sign-in resolution (RC_RESOLVE) is awaited. */
	public boolean expectingResolution = false;

	private final GoogleApiClient apiClient;
	private SignInListener listener;
	private boolean autoSignIn = true;
	// True from a sign-in until signOut or resetState: the player wants to stay signed in.
	private boolean signInWanted = false;
	// Options of the games client (0: none); the client flags name the clients, of which the games
	// client is the one that this helper builds.
	private int flags;

	public GoogleApiHelper(Activity activity, int clientFlags) {
		apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
	}

	public void setAutoSignIn(boolean autoSignIn) {
		this.autoSignIn = autoSignIn;
	}

	public void setSignInListener(SignInListener listener) {
		this.listener = listener;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	/** Starts a sign-in that the player asked for; success is told once the client connects. */
	public void beginSignIn() {
		signInWanted = true;
		if (apiClient.isConnected()) {
			onConnected(null);
		} else {
			apiClient.connect();
		}
	}

	/** Forgets the sign-in locally, without a sign-out from the service. */
	public void resetState() {
		expectingResolution = false;
		signInWanted = false;
		apiClient.disconnect();
	}

	public void signOut() {
		signInWanted = false;
		apiClient.disconnect();
	}

	/** A sign-in resolution's result: signed in when the player accepted it, failed otherwise. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		expectingResolution = false;
		if (resultCode == Activity.RESULT_OK) {
			beginSignIn();
		} else if (listener != null) {
			listener.onSignInFailed();
		}
	}

	public void onStart(Activity activity) {
		if (autoSignIn || signInWanted) {
			apiClient.connect();
		}
	}

	public void onStop() {
		apiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		signInWanted = true;
		if (listener != null) {
			listener.onSignInSucceeded();
		}
	}
}
