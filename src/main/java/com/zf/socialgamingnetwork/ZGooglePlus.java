/*
 * Connects Google+ people lookups to native game code. When the shared GoogleApiClient connects,
 * the registered callbacks report the signed-in player and then request the visible people list.
 * loadPerson requests a single profile by id. Each result is copied into PlusPlayer or
 * PlusLocalPlayer objects and passed to a native method through GLSurfaceView.queueEvent, so
 * native code receives it on the GL thread rather than on the result-callback thread. Each person
 * buffer is closed once its data has been copied out.
 */
package com.zf.socialgamingnetwork;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class ZGooglePlus {
	private static final String TAG = "ZGooglePlus";
	private final GLSurfaceView glView;
	private final GoogleApiHolder apiHolder;
	/**
	 * Registered on the shared client in the constructor, so onConnected runs on each connection
	 * of that client.
	 */
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int cause) {
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			// Report the signed-in player first, then request the visible people list.
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiHolder.getApiClient());
			// getCurrentPerson can return null; the local-player event is then skipped, but the
			// visible-people request below still runs.
			if (currentPerson != null) {
				invokeOnLocalPlayerReceived(glView, new PlusLocalPlayer(currentPerson));
			}
			// A null page token starts the listing at its first page, and no later pages are
			// requested here.
			PendingResult<People.LoadPeopleResult> pendingResult = Plus.PeopleApi.loadVisible(apiHolder.getApiClient(), null);
			pendingResult.setResultCallback(new FriendsListCallback(glView));
		}
	};

	/**
	 * Holds the ConnectionResult code from the constructor; it is read only to decide whether to
	 * log the unavailable case.
	 */
	private int playServicesStatus;
	
	/**
	 * Reports the live state of the shared client, not the cached Play Services status.
	 */
	public boolean isConnected2(){
		return apiHolder.getApiClient().isConnected();
	}

	public ZGooglePlus(Context context, GLSurfaceView view,
			GoogleApiHolder apiHolder) {
		this.glView = view;
		this.apiHolder = apiHolder;

		// An unavailable result is only logged; the constructor still registers the callbacks.
		playServicesStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (!isPlayServicesAvailable())
			com.zf.utils.ZLog.logError(TAG, "Google play services are unavailable");

		apiHolder.getApiClient().registerConnectionCallbacks(connectionCallbacks);
	}
	
	private boolean isPlayServicesAvailable() {
		return playServicesStatus == ConnectionResult.SUCCESS;
	}

	/**
	 * The result goes to SinglePersonCallback, which calls back native code with either
	 * onPlayerReceived or onLoadError carrying this same userId.
	 */
	public void loadPerson(String userId) {
		PendingResult<People.LoadPeopleResult> pendingResult = Plus.PeopleApi.load(
				apiHolder.getApiClient(), userId);
		SinglePersonCallback callback = new SinglePersonCallback(glView, userId);
		pendingResult.setResultCallback(callback);
	}

	static class PlusPlayer {
		/**
		 * A person without an image yields a null URL, which is passed through to native code as
		 * null.
		 */
		static String extractImageUrl(Person p) {
			Person.Image img = p.getImage();
			return img != null ? img.getUrl() : null;
		}

		public PlusPlayer(Person p) {
			this(p.getId(), p.getDisplayName(), extractImageUrl(p));
		}

		public PlusPlayer(String playerId, String displayName, String iconUrl) {
			this.playerId = playerId;
			this.displayName = displayName;
			this.iconUrl = iconUrl;
		}

		public String getId() {
			return playerId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getImageUrl() {
			return iconUrl;
		}

		private final String playerId;
		private final String displayName;
		private final String iconUrl;
	}

	static class PlusLocalPlayer extends PlusPlayer {
		private static String genderName(Person p){
			int gender = p.getGender();
			// Maps 0 to "male", 1 to "female", and any other code to "other". For example, 2 gives
			// "other".
			return gender == 0 ? "male" : gender == 1 ? "female" : "other";
		}
		public PlusLocalPlayer(Person p) {
			this(p.getId(), p.getDisplayName(), extractImageUrl(p),
					p.getBirthday(), genderName(p));
		}

		public PlusLocalPlayer(String playerId, String displayName,
				String iconUrl, String birthday, String gender) {
			super(playerId, displayName, iconUrl);
			this.birthday = birthday;
			this.gender = gender;
		}

		public String getGender() {
			return gender;
		}

		public String getBirthday() {
			return birthday;
		}

		private final String birthday;
		private final String gender;
	}

	private static class SinglePersonCallback implements ResultCallback {
		private final GLSurfaceView glView;
		private final String personId;

		public SinglePersonCallback(GLSurfaceView glView, String personId) {
			this.personId = personId;
			this.glView = glView;
		}

		@Override
		public void onResult(Result r) {
			handleResult((People.LoadPeopleResult) r);
		}

		public void handleResult(People.LoadPeopleResult peopleData) {
			// hasPerson becomes true only when the buffer holds exactly one person. A successful
			// load with 0 or 2 people therefore still ends in onLoadError, with an empty
			// errorString.
			boolean hasPerson = false;
			String errorString = "";
			switch (peopleData.getStatus().getStatusCode()) {
			case CommonStatusCodes.SUCCESS:
				PersonBuffer personBuffer = peopleData.getPersonBuffer();
				try {
					int count = personBuffer.getCount();
					if (count == 1) {
						hasPerson = true;
						invokeOnPlayerReceived(glView, new PlusPlayer(personBuffer.get(0)));
					}
				} finally {
					// Closing in finally releases the buffer even if conversion throws. PlusPlayer
					// copies the strings, so it stays usable after the buffer is closed.
					personBuffer.close();
				}
				break;
			case CommonStatusCodes.SIGN_IN_REQUIRED:
				Log.e(TAG, "SIGN_IN_REQUIRED");
				errorString = "sign_in_required";
				break;
			default:
				Log.e(TAG,
						"Error when listing people: "
								+ peopleData.getStatus());
				// For any other status code, native code receives the Status object's toString
				// text as the error.
				errorString = peopleData.getStatus().toString();
				break;
			}
			if (!hasPerson) {
			    invokeOnLoadError(glView, personId, errorString);
			}
		}
	}

	private static class FriendsListCallback implements ResultCallback {
		private final GLSurfaceView glView;

		public FriendsListCallback(GLSurfaceView glView) {
			this.glView = glView;
		}

		@Override
		public void onResult(Result r) {
			handleResult((People.LoadPeopleResult) r);
		}

		/**
		 * Unlike the single-person path, failures here are only logged, so native code gets no
		 * callback when the list fails to load.
		 */
		public void handleResult(People.LoadPeopleResult peopleData) {
			switch (peopleData.getStatus().getStatusCode()) {
			case CommonStatusCodes.SUCCESS:
				PersonBuffer personBuffer = peopleData.getPersonBuffer();
				try {
					ArrayList<PlusPlayer> plusFriendList = new ArrayList<PlusPlayer>();
					// Each person is copied before the buffer is closed. An empty buffer still
					// delivers an empty iterator to native code.
					for (Person p : personBuffer) {
						plusFriendList.add(new PlusPlayer(p));
					}
					Log.d(TAG, plusFriendList.toString());
					
					// The iterator is consumed later on the GL thread; after this point the list
					// is reachable only through it.
					invokeOnFriendsReceived(glView, plusFriendList.iterator());
					
					
				} finally {
					personBuffer.close();
				}

				break;
			case CommonStatusCodes.SIGN_IN_REQUIRED:
				Log.e(TAG, "SIGN_IN_REQUIRED");
				break;
			default:
				Log.e(TAG,
						"Error when listing people: "
								+ peopleData.getStatus());
				break;
			}
		}
	}
	
	/**
	 * These helpers are static and take the view explicitly so that the static nested callbacks
	 * can use them. Each one defers its native call to the GL thread.
	 */
	private static void invokeOnPlayerReceived(GLSurfaceView glView,
			final PlusPlayer player) {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "invokeOnPlayerReceived");
				onPlayerReceived(player);
			}
		});
	}

	private static void invokeOnLocalPlayerReceived(GLSurfaceView glView,
			final PlusLocalPlayer player) {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "invokeOnLocalPlayerReceived");
				onLocalPlayerReceived(player);
			}
		});
	}
	
	private static void invokeOnFriendsReceived(GLSurfaceView glView,
			final Iterator<PlusPlayer> friends) {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "invokeOnFriendsReceived");
				onFriendsReceived(friends);
			}
		});
	}

	private static void invokeOnLoadError(GLSurfaceView glView,
			final String personId, final String errorString) {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "invokeOnLoadError");
				onLoadError(personId, errorString);
			}

		});
	}

	/**
	 * The native methods are called only from the Runnables queued above, so they always run on
	 * the GL thread.
	 */
	public static native void onFriendsReceived(Iterator<PlusPlayer> googlePlayersFriendList);

	public static native void onLocalPlayerReceived(PlusLocalPlayer player);

	public static native void onLoadError(String personId, String errorString);

	public static native void onPlayerReceived(PlusPlayer player);
}
