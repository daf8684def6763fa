/*
 * One SoundPool serves all sounds; CallStateListener pauses and resumes every active stream
 * through it around a phone call.
 */
package com.zf;

import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

/** Plays the game's sounds for native code (registered under ZView.soundPlayerKey). */
public class ZSoundPlayer {
	private final AssetManager assets;
	/**
	 * At most eight streams play at once; USAGE_GAME marks them to the system as game audio.
	 */
	private final SoundPool soundPool = new SoundPool.Builder()
			.setMaxStreams(8)
			.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
			.build();

	public ZSoundPlayer(AssetManager assets) {
		this.assets = assets;
	}

	public void pause() {
		soundPool.autoPause();
	}

	public void resume() {
		soundPool.autoResume();
	}
}
