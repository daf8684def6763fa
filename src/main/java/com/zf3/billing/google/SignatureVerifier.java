package com.zf3.billing.google;

import android.util.Base64;

import com.zf3.core.ZLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the store with the app's key: the signature is
 * Base64 SHA1withRSA over the JSON, checked against the app's Base64 X.509 RSA public key. The
 * project holds no key, so every purchase fails the check.
 */
public class SignatureVerifier {
    // The app's public key from the store's console. None is in the project.
    private static final String PUBLIC_KEY = "";

    public static boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            ZLog.error("Billing", "Signature check failed: " + e);
            return false;
        }
    }
}
