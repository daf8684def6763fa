/*
 * Acts only when the call state crosses between idle and non-idle, remembered in callActive;
 * sounds are handled before the view both ways.
 */
package com.zf;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Pauses the game and its sounds while a phone call is active, and resumes them after. */
public class CallStateListener extends PhoneStateListener {
	private final ZView view;
	private final ZSoundPlayer soundPlayer;
	private boolean callActive = false;

	public CallStateListener(ZView view, ZSoundPlayer soundPlayer) {
		this.view = view;
		this.soundPlayer = soundPlayer;
	}

	public boolean isCallActive() {
		return callActive;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		// Ringing and off-hook both count as a call.
		boolean active = state != TelephonyManager.CALL_STATE_IDLE;
		// Ringing then off-hook is no change, so nothing pauses twice.
		if (active == callActive) {
			return;
		}
		callActive = active;
		if (active) {
			soundPlayer.pause();
			view.pauseIfRunning();
		} else {
			soundPlayer.resume();
			view.resumeIfRunning();
		}
	}
}
