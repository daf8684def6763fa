/*
 * Supplies one AES-256 key for the log pipeline. The key is generated in software, kept in
 * no-backup storage only in encrypted form, and cached in memory once loaded. getWrappingKey is
 * the entry point: it serialises threads, then loadOrCreateWrappingKey serialises processes with a
 * file lock. Under those locks it either decrypts the stored key with an AndroidKeyStore AES-GCM
 * key or generates and stores a new one. The keystore entry and the base64 file form a pair: when
 * the file fails to decrypt, both are deleted, so the next write pairs a fresh keystore key with a
 * fresh file.
 */
package io.privonor.foundation

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.File
import java.io.RandomAccessFile
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal const val ANDROID_KEY_STORE = "AndroidKeyStore"
/**
 * Alias of the AndroidKeyStore key that encrypts the stored log key. wrapKey and unwrapKey must
 * both use this alias.
 */
private const val LOG_WRAPPING_KEY_ALIAS = "privonor_log_wrapping_key"
private const val LOG_DATA_KEY_ALGORITHM = "AES"
/**
 * Used as the size of both the software log key and the keystore key.
 */
private const val LOG_DATA_KEY_SIZE = 256
private const val GCM_TAG_BITS = 128
/**
 * unwrapKey assumes the first 12 bytes of the stored blob are the IV that wrapKey wrote.
 */
private const val GCM_IV_BYTES = 12
/**
 * The file lives in noBackupFilesDir. Its ".lock" and ".tmp" siblings are named from it.
 */
private const val WRAPPED_KEY_FILE_NAME = "privonor_log_key_wrapped.bin"

internal class LogKeyProvider(private val appContext: Context) : TimeRange {
    /**
     * Created on first access by AndroidKeyStoreLoader, which loads the store before use.
     */
    private val keyStore by lazy(AndroidKeyStoreLoader)

    /**
     * Written only inside the synchronized block. Because it is volatile, the unlocked fast path
     * sees the value once it is set.
     */
    @Volatile
    private var cachedWrappingKey: SecretKey? = null

    /**
     * Once this is set, no later call on this instance touches the keystore or the file again.
     */
    @Volatile
    private var cachedKeyError: Exception? = null

    /**
     * Uses double-checked locking. The unlocked reads return fast once a key or an error is
     * cached. The synchronized block repeats those checks so only one thread loads the key. A
     * failure is cached, so every later call rethrows it wrapped rather than retrying.
     */
    override fun getWrappingKey(): SecretKey {
        cachedWrappingKey?.let { return it }
        cachedKeyError?.let { error ->
            throw IllegalStateException("AndroidKeyStore log wrapping key is unavailable", error)
        }
        return synchronized(this) {
            cachedWrappingKey?.let { return it }
            cachedKeyError?.let { error ->
                throw IllegalStateException("AndroidKeyStore log wrapping key is unavailable", error)
            }

            try {
                loadOrCreateWrappingKey(File(appContext.noBackupFilesDir, WRAPPED_KEY_FILE_NAME))
                    .also { key -> cachedWrappingKey = key }
            } catch (e: Exception) {
                cachedKeyError = e
                throw IllegalStateException("AndroidKeyStore log wrapping key is unavailable", e)
            }
        }
    }

    /**
     * Returns null when the file is absent or unusable, which tells the caller to create a new
     * key. Any decode or decrypt failure deletes both the file and the keystore entry.
     * createWrappedKey then makes a new keystore key instead of reusing one that no longer matches
     * the file.
     */
    private fun readWrappedKeyFile(file: File): SecretKeySpec? {
        if (!file.exists()) return null
        return try {
            val bytes = Base64.decode(file.readBytes(), Base64.NO_WRAP)
            unwrapKey(bytes)
        } catch (e: Exception) {
            file.delete()
            try {
                keyStore.deleteEntry(LOG_WRAPPING_KEY_ALIAS)
            } catch (e: Exception) {
                // Ignored; a new key is created when null is returned.
            }
            null
        }
    }

    // Returns the IV followed by the encrypted key.
    private fun wrapKey(keyToWrap: SecretKey): ByteArray {
        // Reuses the keystore key under the alias if one exists; otherwise it creates it here on
        // first use.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val entry = keyStore.getEntry(LOG_WRAPPING_KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
        val key =
            if (entry != null) {
                entry.secretKey
            } else {
                // The key may only be used with GCM and no padding, matching the
                // "AES/GCM/NoPadding" transformation used by wrapKey and unwrapKey.
                val spec =
                    KeyGenParameterSpec
                        .Builder(
                            LOG_WRAPPING_KEY_ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(LOG_DATA_KEY_SIZE)
                        .build()
                KeyGenerator
                    .getInstance(
                        KeyProperties.KEY_ALGORITHM_AES,
                        ANDROID_KEY_STORE,
                    ).apply { init(spec) }
                    .generateKey()
            }

        // No IV is passed in, so the cipher generates one. The IV is then read back so it can be
        // stored with the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        val ciphertext = cipher.doFinal(keyToWrap.encoded)
        // Worked example: with a 12-byte IV and a 32-byte key that encrypts to 32 + 16 tag bytes,
        // the blob is 12 + 48 = 60 bytes. unwrapKey splits it at GCM_IV_BYTES.
        return ByteArray(iv.size + ciphertext.size).apply {
            System.arraycopy(iv, 0, this, 0, iv.size)
            System.arraycopy(ciphertext, 0, this, iv.size, ciphertext.size)
        }
    }

    private fun unwrapKey(wrappedBytes: ByteArray): SecretKeySpec {
        // Rejects a blob too short to hold the IV plus at least one ciphertext byte. The exception
        // lands in readWrappedKeyFile's catch, which leads to regeneration.
        require(wrappedBytes.size > GCM_IV_BYTES) { "" }

        val iv = wrappedBytes.copyOfRange(0, GCM_IV_BYTES)
        val ciphertext = wrappedBytes.copyOfRange(GCM_IV_BYTES, wrappedBytes.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Unlike wrapKey, this never creates the keystore key. A missing alias throws, and
        // readWrappedKeyFile treats that as a broken pair.
        val key =
            (keyStore.getEntry(LOG_WRAPPING_KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)
                ?.secretKey
                ?: error("wrapping key missing for alias $LOG_WRAPPING_KEY_ALIAS")

        // The tag length must match the one encryption appended. A changed file or a different
        // keystore key makes doFinal throw instead of returning wrong key bytes.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        return SecretKeySpec(cipher.doFinal(ciphertext), LOG_DATA_KEY_ALGORITHM)
    }

    /**
     * The lock file sits beside the key file. The synchronized block in getWrappingKey only covers
     * threads in this process, so the file lock is what serialises the read-or-create step across
     * processes.
     */
    private fun loadOrCreateWrappingKey(file: File): SecretKey {
        val lockFile = File(file.parentFile, file.name + ".lock")
        // Any exception lands in the catch and the work is repeated once without the lock. This
        // includes failures to open or lock the file and errors thrown while reading or creating
        // the key under the lock.
        return try {
            RandomAccessFile(lockFile, "rw").use { lockAccess ->
                lockAccess.channel.use {
                    // lock() blocks until no other holder remains. Releasing in finally ensures an
                    // exception from reading or creating the key does not leave the lock held.
                    val lock = it.lock()
                    try {
                        readWrappedKeyFile(file) ?: createWrappedKey(file)
                    } finally {
                        lock.release()
                    }
                }
            }
        } catch (e: Exception) {
            // Falls back to reading or creating the key without the file lock.
            readWrappedKeyFile(file) ?: createWrappedKey(file)
        }
    }

    /**
     * The key is generated in software so that wrapKey can encrypt its bytes. The caller gets the
     * plain key, while only its wrapped, base64 form reaches disk.
     */
    private fun createWrappedKey(file: File): SecretKey {
        val keyGen = KeyGenerator.getInstance(LOG_DATA_KEY_ALGORITHM)
        keyGen.init(LOG_DATA_KEY_SIZE)
        return keyGen.generateKey().also { key ->
            val wrappedKey = wrapKey(key)
            // Writing to a .tmp sibling and then renaming it means readers see either the old file
            // or the complete new one. If the first rename fails, the existing file is deleted and
            // the rename is tried once more.
            val tmpFile = File(file.parentFile, file.name + ".tmp")
            tmpFile.writeBytes(Base64.encode(wrappedKey, Base64.NO_WRAP))
            if (!tmpFile.renameTo(file)) {
                file.delete()
                tmpFile.renameTo(file)
            }
        }
    }
}
