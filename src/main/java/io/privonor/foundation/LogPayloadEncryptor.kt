/*
 * Encrypts a log payload for an RSA public key using hybrid encryption. Each call generates a
 * fresh AES-256 session key, encrypts the data with AES-GCM, and encrypts the session key with
 * RSA-OAEP using SHA-256. The key text is read from remote config on every call and is parsed
 * again only when its hash changes. A missing or blank key raises MissingPublicKeyException, and
 * text that will not decode or parse raises InvalidPublicKeyException.
 */
package io.privonor.foundation

import android.util.Base64
import io.privonor.logging.SDKLoggingRemoteConfigProvider
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

private const val KEY_ALGORITHM = "RSA"
private const val X509_PUBLIC_KEY_HEADER = "-----BEGIN PUBLIC KEY-----"
private const val X509_PUBLIC_KEY_FOOTER = "-----END PUBLIC KEY-----"
private const val PKCS1_PUBLIC_KEY_HEADER = "-----BEGIN RSA PUBLIC KEY-----"
private const val PKCS1_PUBLIC_KEY_FOOTER = "-----END RSA PUBLIC KEY-----"
private const val SENSITIVE_PAYLOAD_KEY_ALGORITHM = "AES"
private const val SENSITIVE_PAYLOAD_KEY_SIZE = 256

internal class LogPayloadEncryptor(private val sdkLoggingRemoteConfigProvider: SDKLoggingRemoteConfigProvider) {
    /**
     * Set only after a successful parse, so a failing key string is parsed again on every call.
     */
    private var cachedPublicKey: PublicKey? = null

    /**
     * The cache check compares only String.hashCode values of the config text.
     */
    private var cachedKeyHash: Int? = null

    // Output: RSA-wrapped AES key, then the GCM IV and the encrypted data.
    @Throws(MissingPublicKeyException::class, InvalidPublicKeyException::class)
    fun encrypt(data: ByteArray): EncryptedLogPayload {
        val publicKeyBase64 =
            sdkLoggingRemoteConfigProvider.logsPublicKey
                ?.takeIf { it.isNotBlank() }
                ?: throw MissingPublicKeyException

        val publicKey = resolvePublicKey(publicKeyBase64)
        val sessionKey =
            KeyGenerator
                .getInstance(SENSITIVE_PAYLOAD_KEY_ALGORITHM)
                .apply { init(SENSITIVE_PAYLOAD_KEY_SIZE) }
                .generateKey()
        val sessionCipher = Cipher.getInstance("AES/GCM/NoPadding")
        sessionCipher.init(Cipher.ENCRYPT_MODE, sessionKey)
        // The IV is prepended so the receiver can split it off before decrypting. The GCM tag sits
        // at the end of doFinal's output.
        val payload = sessionCipher.iv + sessionCipher.doFinal(data)

        val rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Worked example: with a 2048-bit RSA key the wrapped session key is 256 bytes, so a
        // receiver reads those 256 bytes, then the IV, then the ciphertext. The 32-byte AES key
        // fits well under OAEP-SHA-256's 190-byte limit.
        val wrappedSessionKey = rsaCipher.doFinal(sessionKey.encoded)

        return EncryptedLogPayload(wrappedSessionKey + payload)
    }

    private fun resolvePublicKey(base64: String): PublicKey {
        val base64Hash = base64.hashCode()
        cachedPublicKey?.let { publicKey ->
            if (cachedKeyHash == base64Hash) return publicKey
        }

        // Accepts either bare base64 or PEM text. Both header styles, both footer styles and all
        // whitespace, including newlines, are removed before decoding.
        val normalizedPublicKey =
            base64
                .replace(X509_PUBLIC_KEY_HEADER, "")
                .replace(X509_PUBLIC_KEY_FOOTER, "")
                .replace(PKCS1_PUBLIC_KEY_HEADER, "")
                .replace(PKCS1_PUBLIC_KEY_FOOTER, "")
                .replace(Regex("\\s+"), "")

        val bytes =
            try {
                Base64.decode(normalizedPublicKey, Base64.DEFAULT)
            } catch (e: Exception) {
                // A decode error and a parse error both surface as the same
                // InvalidPublicKeyException, without the original cause.
                throw InvalidPublicKeyException
            }

        val newKey =
            try {
                // The remaining bytes are parsed as an X.509 SubjectPublicKeyInfo structure.
                KeyFactory
                    .getInstance(KEY_ALGORITHM)
                    .generatePublic(X509EncodedKeySpec(bytes))
            } catch (e: Exception) {
                throw InvalidPublicKeyException
            }
        cachedPublicKey = newKey
        cachedKeyHash = base64Hash
        return newKey
    }
}
