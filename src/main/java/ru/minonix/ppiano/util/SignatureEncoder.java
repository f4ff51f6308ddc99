/*
 * Turns certificate bytes into one line of Base64 text with no line breaks, so each certificate
 * gives a single comparable string.
 */
package ru.minonix.ppiano.util;

import android.util.Base64;

/**
 * Encodes a signing certificate as the one-line Base64 text that SignatureVerifier compares.
 */
public final class SignatureEncoder {

    public static String encode(byte[] certificate) {
        return Base64.encodeToString(certificate, Base64.NO_WRAP);
    }
}
