/*
 * Bridges the game's native layer to Google Play Games achievements, leaderboards and sign-in,
 * through a GoogleApiHelper that it creates and registers in the AppContextHolder. Sign-in callbacks
 * set the volatile signedIn and working flags. Every report and view method checks signedIn first
 * and then dispatches Play Games calls on the UI thread or on an AsyncTask executor. Achievement
 * results flow into a list cached under achievementsLock and are passed to the native side with
 * GLSurfaceView.queueEvent, so native methods always run on the GL thread. Achievement and
 * leaderboard ids are resolved from string resources whose names are the text after the last dot
 * of the id the game passes in.
 */
package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.zf.ActivityResultListener;
import com.zf.LifecycleListener;
import com.zf.utils.Logger;
import appcontext.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Social gaming network service backed by Google Play Services.
 */
public class ZGooglePlayServices
	implements GameNetwork, GoogleApiHelper.SignInListener, ActivityResultListener, LifecycleListener {

	// tag for debug logging
	public static String TAG = "ZGooglePlayServices";

	/**
	 * Request code we use when invoking other Activities
	 * (achievements and leaderboards views).
	 */
	private final int RC_REQUEST = 5001;

	/**
	 * Used for resource lookups, starting the achievements and leaderboards activities, and
	 * posting Play Games calls to the UI thread.
	 */
	private Activity mainActivity = null; //The main game Activity
	/**
	 * Every native callback is queued on this view so it runs on the GL thread rather than the
	 * caller's thread.
	 */
	private GLSurfaceView view = null; //The GLSurfaceView for the game
	// Helper for login process
	private GoogleApiHelper mHelper;

	/**
	 * Set by the sign-in callbacks and signOut, and read by every report and view method from
	 * other threads, so it is volatile.
	 */
	private volatile boolean signedIn = false;

	/**
	 * Set by beginUserInitiatedSignIn and cleared by onSignInSucceeded or onSignInFailed. While it
	 * is true, signInButtonPressed ignores presses, and onStop arms skipCancelResolution.
	 */
	private volatile boolean working = false; //If true, working on sign in/out

	//If returning into the game after returning from the login page, this will be true
	private volatile boolean skipCancelResolution = false;

	//Current player achievements data
	private final ArrayList<ZAchievement> achievements = new ArrayList<ZAchievement>();
	/**
	 * Guards the achievements list, which is written from Play Games result callbacks and read by
	 * getLockedAchievementsCount.
	 */
	private final Lock achievementsLock = new ReentrantLock();
	//Achievements related resources ID to names
	private final Map<String, String> nameToId = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Maps resource values (server achievement ids) back to resource names. Only
	 * getStringResourceByName fills it, so an achievement that has never been reported in this
	 * session gets an empty name when loaded.
	 */
	private final Map<String, String> idToName = Collections.synchronizedMap(new HashMap<String, String>());

	// Replace the cached achievement with the given one, and update the achievements handled by C++.
	/*package*/ final void updateAchievement(ZAchievement achievement) {
		// Names are unique in the list: any entry with the same name is removed before the new one
		// is appended, and the native layer is told while the lock is still held.
		achievementsLock.lock();
		try {
			int i;
			for (i = 0; i < achievements.size(); i++) {
				if (achievements.get(i).getName().equals(achievement.getName())) {
					achievements.remove(i);
					break;
				}
			}
			
			// Add the new achievement.
			achievements.add(achievement);
			invokeUpdateAchievement(achievement);
		} finally {
			achievementsLock.unlock();
		}
	}
	
	/**
	 * Create the service using the default client flags.
	 *
	 * @param mainActivity The activity to attach to this service.
	 * @param view The GLSurfaceView of the game.
	 */
	public ZGooglePlayServices(Activity mainActivity, GLSurfaceView view) {
		// Delegates with client flag 1.
		this(mainActivity, 1, view);
	}


	public ZGooglePlayServices(Activity mainActivity, int clientFlags, GLSurfaceView view) {
		this.mainActivity = mainActivity;
		this.view = view;
		// Auto sign-in is turned off, so signing in starts only through beginUserInitiatedSignIn.
		// This object receives the helper's success and failure callbacks.
		mHelper = new GoogleApiHelper(mainActivity, clientFlags);
		mHelper.setAutoSignIn(false);
		mHelper.setSignInListener(this);

		mHelper.setFlags(0);
		// Publishes the helper's GoogleApiClient so other code can fetch it from the
		// AppContextHolder by its class.
		AppContextHolder.getInstance().register(GoogleApiClient.class, mHelper.getApiClient());
	}

	//Functions only used by Google Play Sign in button
	// Attempt to begin user-initiated sign in flow.
	protected void beginUserInitiatedSignIn() {
		Logger.info(TAG, "signInButtonPressed, before signIn");
		// Marks the flow as in progress before starting it, so repeated button presses are ignored
		// until a success or failure callback clears the flag.
		working = true;
		mHelper.beginSignIn();
	}
	
	// Get the GoogleApiClient used by the service.
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
	
	// Returns the number of locked achievements, or -1 if they are not available.
	@Override
	public int getLockedAchievementsCount() {
		try {
			// Waits at most 500 ms for the lock. A timeout, an interrupt or an empty cache all
			// yield -1. For example, 10 cached achievements with 3 unlocked give 7.
			if (achievementsLock.tryLock(500, TimeUnit.MILLISECONDS)) {
				try {
					if(achievements.size() <= 0) {
						return -1;
					}
					
					int unlockedAchievements = 0;
					for(ZAchievement achievement: achievements) {
						if (achievement.isUnlocked()) {
							unlockedAchievements++;
						}
					}
					return achievements.size() - unlockedAchievements;
				} finally {
					achievementsLock.unlock();
				}
			}
			return -1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}
	}

	// Gets the reference to the Google API helper.
	public GoogleApiHelper getServicesHelper() {
		return mHelper;
	}

	@Override
	public boolean isPlayerLoggedIn() {
		return signedIn;
	}
	
	/**
	 * Handles activity results of the sign-in flow and of the views started by this service.
	 * @return true if a cancelled sign-in resolution was skipped, and false otherwise.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		// onStop arms skipCancelResolution while a sign-in is in progress. A cancelled result
		// (code 0) for request 9001 that arrives afterwards is swallowed rather than passed to the
		// helper, and the helper's expectingResolution is cleared.
		if (skipCancelResolution && working && requestCode == GoogleApiHelper.RC_RESOLVE && resultCode == Activity.RESULT_CANCELED) {
			Logger.debug( TAG, "skipCancelResolution");
			skipCancelResolution = false;
			mHelper.expectingResolution = false;
			ret = true;
		}
		else if (requestCode == RC_REQUEST && resultCode == 10001) {
			// Reset the sign-in state and sign out locally.
			mHelper.resetState();
			// Result 10001 coming back from an achievements or leaderboards view (started with
			// RC_REQUEST, 5001) resets the helper and clears local state, without calling
			// mHelper.signOut.
			signedIn = false;
			clearAchievementsData();
			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeScorerSignedOut();
				}
			});
		}else {
			// Every other result, including a sign-in resolution that was not skipped, is handled
			// by the helper.
			mHelper.onActivityResult(requestCode, resultCode, data);
		}
		return ret;
	}

	// Upadte the native layer to be sign-in failed.
	@Override
	public void onSignInFailed() {
		Logger.info( TAG, "onSignInFailed");
		// Clearing working re-enables signInButtonPressed. The native layer is always told it is
		// signed out, even if it was never signed in.
		signedIn = false;
		working = false;
		
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeScorerSignedOut();
			}
		});
	}

	// Load Achievements and update the native layer to be signed-in.
	@Override
	public void onSignInSucceeded() {
		Logger.info( TAG, "onSignInSucceeded");
		// Reloads the achievements on every success notification, including repeated ones, but
		// only the first success after a sign-out sets signedIn and notifies the native layer.
		loadAchievements(true);
		working = false;
		//Multiple notifications can occur some times..
		if (!signedIn) {
			signedIn = true;
			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					Logger.debug( TAG, "before nativeScorerSignedIn" );
					nativeScorerSignedIn();
				}
			});
		}
	}

	public void onStart() {
	  mHelper.onStart(mainActivity);
	}

	public void onStop() {
	  mHelper.onStop();
	  // A stop during sign-in usually means another activity, such as the sign-in page, covers the
	  // game. This arms the skip of its cancelled result in onActivityResult, and zOnResume
	  // disarms it.
	  if (working) skipCancelResolution = true;
	}

	@Override
	public String playerId() {
		try {
			GoogleApiClient apiClient = getApiClient();
			// Returns an empty string when the client is missing or disconnected, or when the Play
			// Games call throws.
			if (apiClient != null && apiClient.isConnected()) {
				return Games.Players.getCurrentPlayerId(apiClient);
			} else {
				Logger.warn(TAG, "GoogleApiClient not connected.");
				return "";
			}
		} catch(Exception e) {
			Logger.error(TAG, "Couldn't get player id: ", e);
			return "";
		}
	}
	
	@Override
	public void resetAchievements() { // Stub.
	}

	/**
	 * Update the given achievement percent.
	 * 
	 * @param achievementId Achievement ID to update.
	 * @param percent Percent to update the achievement value by.
	 * @return True if update achievement call was issued successfully, false otherwise.
	 */
	@Override
	public boolean reportAchievementPercent(String achievementId, double percent) {
	
		// Returns true once the background task is queued, not when the server accepts the report.
		if(!signedIn) {
			return false;
		}

		// Keeps only the text after the last dot; for example "a.b.first_win" becomes "first_win".
		// With no dot, lastIndexOf gives -1, so the whole string is used.
		String name = achievementId.substring(achievementId.lastIndexOf('.') + 1);
		String resourceId = getStringResourceByName(name);
		if(resourceId.length() == 0){// Not found, pop an error.
			Logger.warn(TAG, "Wrong achievement ID, " + name);
			return false;
		}
		// The comparison with the current server progress happens in ReportPercentTask and
		// ReportPercentCallback off the UI thread.
		AsyncTask.execute(new ReportPercentTask(this, resourceId, percent, name));
		return true;
	}

	/**
	 * Reloads the achievements after a successful achievement update.
	 */
	final ResultCallback<Achievements.UpdateAchievementResult> loadAchievementsCallback =
			new ResultCallback<Achievements.UpdateAchievementResult>() {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) {
					// Shared by every unlock and increment call. Only a successful update triggers
					// a reload, which then pushes all named achievements to the native layer.
					if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
						return;
					}
					
					loadAchievements(true);
				}
			};

	/**
	 * Loads the player's achievements into the local cache.
	 * @param notifyNative Whether to notify the game and update its achievements.
	 */
	private void loadAchievements(final boolean notifyNative) {
		final ResultCallback<Achievements.LoadAchievementsResult> callback =
				new ResultCallback<Achievements.LoadAchievementsResult>() {
					@Override
					public void onResult(Achievements.LoadAchievementsResult result) {
						// On failure the cache is left as it was, and the result is released
						// before returning.
						if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
							Log.i(TAG, "unable to load achievements");
							result.release();
							return;
						}

						AchievementBuffer ach = result.getAchievements();

						try {
							achievementsLock.lock();
							try {
								// The cache is rebuilt from scratch, so entries the server no
								// longer returns disappear.
								achievements.clear();

								int elemSize = ach.getCount();
								for (int i = 0; i < elemSize; i++) {
									int currSteps = 0;
									String id = ach.get(i).getAchievementId();
									String name = "";
									if (idToName.containsKey(id)) {
										name = idToName.get(id);
									}
									int state = ach.get(i).getState();
									// Steps are read only for incremental achievements; standard
									// ones keep 0.
									if (ach.get(i).getType() == Achievement.TYPE_INCREMENTAL){
										currSteps = ach.get(i).getCurrentSteps();
									}
									// STATE_UNLOCKED gives the constructor flag that
									// ReportPercentCallback sets to true for an already unlocked
									// achievement.
									achievements.add(new ZAchievement(name, state == Achievement.STATE_UNLOCKED, currSteps));
								}
								if (notifyNative) {
									for (ZAchievement achievement : achievements) {
										// Achievements without a resolved name are cached but
										// never sent to the native layer.
										if (achievement.getName().length() > 0) {
											invokeUpdateAchievement(achievement);
										}
									}
								}
							} finally {
								achievementsLock.unlock();
							}
						} finally {
							// The buffer is closed in its own finally, after the lock is released,
							// so it is freed even if building the cache throws. The result is
							// released only after that.
							ach.close();
						}

						result.release();
					}
				};

		// The load is started from an AsyncTask executor thread, and the result arrives later in
		// the callback above. A failure to start it is only logged.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Games.Achievements.load(getApiClient(), false).setResultCallback(callback);
				} catch(Exception e) {
					Logger.warn(TAG, "Failed to loadAchievements");
				}
			}
		});
	}

	// Reset the achievements data
	private void clearAchievementsData() {
		// Called on every sign-out path so getLockedAchievementsCount returns -1 while signed out.
		achievementsLock.lock();
		try {
			achievements.clear();
		}
		finally {
			achievementsLock.unlock();
		}
	}




	/**
	 * Update the given achievement to be unlock.
	 * 
	 * @param achievementId Achievement ID to unlock.
	 * @return True if update achievement call was issued successfully, false otherwise.
	 */
	@Override
	public boolean reportAchievementUnlock(final String achievementId) {
		if(!signedIn) {
			return false;
		}
		
		// Resolves the id the same way as reportAchievementPercent. The values are final because
		// the UI-thread runnable captures them.
		final String name = achievementId.substring(achievementId.lastIndexOf('.') + 1);
		final String resourceId = getStringResourceByName(name);
		if(resourceId.length() == 0) {// Not found, pop an error.
			Logger.warn(TAG, "Wrong achievement ID, " + name);
			return false;
		}
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				Logger.debug( TAG,"updateAchievement" );
				try {
					// Any exception from the unlock call signs the player out completely, unlike
					// reportAchievementValue, which only logs.
					Games.Achievements.unlockImmediate(getApiClient(), resourceId).
							setResultCallback(loadAchievementsCallback);
				} catch(Exception e) {
					signOut();
				}
			}
		};
		mainActivity.runOnUiThread(runnable);
		return true;
	}
	
	/**
	 * Update the given achievement percent of an incremental achievement.
	 * 
	 * @param achievementId Achievement ID to update.
	 * @param steps Number of steps to update the achievement value by.
	 * @return True if update achievement call was issued successfully, false otherwise.
	 */
	@Override
	public boolean reportAchievementValue(final String achievementId, final int steps) {
		
		if(!signedIn) {
			return false;
		}
		
		final String name = achievementId.substring(achievementId.lastIndexOf('.') + 1);
		final String resourceId = getStringResourceByName(name);
		if(resourceId.length() == 0) {// Not found, pop an error.
			Logger.warn(TAG, "Wrong achievement ID, " + name);
			return false;
		}
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				Logger.debug( TAG,"updateAchievement, " + name );
				try {
					// Steps are added to the server's current value, not set as an absolute value.
					// A successful increment reloads the cache through loadAchievementsCallback.
					Games.Achievements.incrementImmediate(getApiClient(), resourceId, steps).
							setResultCallback(loadAchievementsCallback);
				} catch(Exception e) {
					Logger.warn(TAG, "Failed to increment achievement \"" + name + "\" by " + steps);
				}
			}
		};
		mainActivity.runOnUiThread(runnable);
		return true;
	}

	@Override
	public void zOnPause() {
	}

	@Override
	public void zOnResume() {
    	// Disarms the skip, so a later cancelled sign-in reaches the helper normally.
    	skipCancelResolution = false;
	}

	@Override
	public void zOnDestroy() {
	}
	
	@Override
	public void reportScoreForCategory(final int score, String leaderboardId) {
		// Scores reported while signed out, or with an unknown id, are dropped without any notice
		// to the caller.
		if(!signedIn) {
			return;
		}
		
		String name = leaderboardId.substring(leaderboardId.lastIndexOf('.') + 1);
		final String resourceId = getStringResourceByName(name);
		if(resourceId.length() == 0) {// Not found, pop an error.
			Logger.warn(TAG, "Wrong leaderboard ID, " + leaderboardId);
			return;
		}
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Fire-and-forget: no result callback is attached, and only an exception
					// thrown here, which triggers signOut, is handled.
					Games.Leaderboards.submitScore(getApiClient(), resourceId, score);
				} catch(Exception e) {
					signOut();
				}
			}
		};
		
		mainActivity.runOnUiThread(runnable);
	}

	@Override
	public void showAchievementsView() {
		if (!signedIn) {
			Logger.warn( TAG, "showAchievements error, not signed in" );
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Opened with RC_REQUEST so that its result code 10001 is caught in
					// onActivityResult.
					mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
							RC_REQUEST);
				} catch (Exception e) {
					signOut();
				}
			}
		};

		mainActivity.runOnUiThread(runnable);
	}

	@Override
	public void showLeaderboardsView() {
		if (!signedIn) {
			Logger.warn(TAG, "showAchievements error, not signed in");
			return;
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Uses the same request code as the achievements view, so both share the same
					// handling in onActivityResult.
					mainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
							RC_REQUEST);
				} catch (Exception e) {
					signOut();
				}
			}
		};

		mainActivity.runOnUiThread(runnable);
	}

	// Signs out when signed in, otherwise starts the user-initiated sign in.
	@Override
	public void signInButtonPressed() {
		// Presses are ignored while a sign-in is in progress. Otherwise the press toggles between
		// signing out and starting sign-in on the UI thread.
		if (working) {
			Logger.info(TAG, "signInButtonPressed, working");
			return;
		}
		if (signedIn) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					signOut();
				}
			};
			mainActivity.runOnUiThread(runnable);
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					beginUserInitiatedSignIn();
				}
			};
			mainActivity.runOnUiThread(runnable);
		}
	}

	/**
	 * Looks up the value of a string resource by its name (empty if not found)
	 * and records the name/value mapping.
	 */
	private String getStringResourceByName(String name) {
		String packageName = this.mainActivity.getPackageName();
		// getIdentifier returns 0 when no string resource has this name, which is turned into the
		// empty string that callers test for.
		int resId = this.mainActivity.getResources().getIdentifier(name, "string", packageName);
		if (resId == 0) return "";
		String result = this.mainActivity.getString(resId);
		// Each successful lookup records the pair in both maps, so loadAchievements can later name
		// the server ids it receives.
		nameToId.put(name, result);
		idToName.put(result, name);

		return result;
	}

	//Sign out the client from Play Services
	private void signOut() {
		Logger.info(TAG, "signInButtonPressed, before signOut");
		try {
			// If the helper's sign-out throws, its state is reset instead. In both cases local
			// state is cleared and the native layer is told.
			mHelper.signOut();
		}
		catch (Exception e) {
			Logger.error(TAG, "signOutButtonPressed()", e);
			mHelper.resetState();
		}
		signedIn = false;
		clearAchievementsData();
		//Call native
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				Logger.debug( TAG, "before nativeScorerSignedOut" );
				nativeScorerSignedOut();
			}
		});
	}

	// The native functions
	public native void nativeScorerSignedIn();
	public native void nativeScorerSignedOut();
	public native void nativeUpdateAchievement(ZAchievement achievement);

	// Update the native layer with the given achievement on the GL thread
	private void invokeUpdateAchievement(final ZAchievement achievement) {
		// The achievement object is captured and used later on the GL thread, after the caller may
		// have released achievementsLock.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeUpdateAchievement(achievement);
			}
		});

	}

	/**
	 * @return Returns true if the hosting SDK supports setting and getting achievements incrementally.
	 */
	@Override public boolean isIncremental() {
		// reportAchievementValue supports step increments.
		return true;
	}
	/**
	 * @return Returns true if the hosting SDK supports updating percent-type achievements.
	 */
	@Override public boolean isPercentTypeAvailable() {
		// This returns false even though reportAchievementPercent is implemented.
		return false;
	}
	/**
	 * @return Returns true if the hosting SDK supports sync mode.
	 */
	@Override public boolean isSyncModeAvailable() {
		return false;
	}
	@Override public boolean isSignInButtonNeeded() {
		return true;
	}
	/**
	 * Disables the player's achievement notifications.
	 */
	@Override
	public void disableAchievementNotifications() {
	}
	@Override
	public boolean areAchievementNotificationsDisabled() {
		return false;
	}
}
