package com.obrilio.batak.utils;

import java.security.GeneralSecurityException;

/**
 * The decoder of the server credentials (Utils.p()/u()) is not part of this source; decrypt always
 * fails, so the credentials are empty.
 */
public class Crypto {

    public static String decrypt(String cipherText, String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("No decoder");
    }
}
