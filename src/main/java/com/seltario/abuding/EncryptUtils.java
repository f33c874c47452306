package com.seltario.abuding;

import java.security.MessageDigest;

public class EncryptUtils
{
    /**
     * Digest of the UTF-8 text with the named algorithm, as lowercase hex.
     */
    public static String sha256(String text, String algorithm) throws Exception
    {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
        {
            // Two hex digits per byte, so a 32-byte SHA-256 digest gives 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
