package com.draratix.android.sdk.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.RemoteException
import com.draratix.android.sdk.utility.DraraTixLog
import androidx.core.content.ContextCompat

/**
 * Provides callbacks for devices hard volume changes
 * @param audioController The controller responsible for providing audio information to the host app
 * @param context The app context
 * @param uiHandler The handler to run the observer on
 */
internal class VolumeObserver(
    private val audioController: AudioController,
    private val context: Context,
    uiHandler: Handler?
) : ContentObserver(uiHandler) {

    /**
     * The !! throws if the system returns no AudioManager.
     */
    val audioManager by lazy {
        ContextCompat.getSystemService(context, AudioManager::class.java)!!
    }

    /**
     * Built at construction, which looks up the AudioManager immediately. The max and min volumes
     * are captured once and reused on every change.
     */
    private val volumeInfo = VolumeInfo(getCurrentVolume(audioManager), getMaxVolume(audioManager))

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Only the current volume is read again on each change.
        audioController.volumeListener.onVolumeChange(VolumeInfo(
                getCurrentVolume(audioManager), volumeInfo.maxVolume, volumeInfo.minVolume
        ))
    }

    companion object {

        fun getCurrentVolume(audioManager: AudioManager): Int {
            return try {
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            } catch (ex: RemoteException) {
                DraraTixLog.e("There was an error getting the current volume.")
                // The fallback of 0 means a failed read is reported as muted.
                0 // 0 is muted
            }
        }

        fun getMaxVolume(audioManager: AudioManager): Int {
            return try {
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            } catch (ex: RemoteException) {
                DraraTixLog.e("There was an error getting stream's max volume.")
                // The fallback of 1 keeps divisions by the max volume from hitting zero.
                1
            }
        }
    }
}
