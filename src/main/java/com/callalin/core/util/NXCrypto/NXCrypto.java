/*
 * encrypt and decrypt return the input as is for every type and key. The HMAC encodes key and data
 * as UTF-8 and returns the 32-byte digest as 64 lowercase hex characters.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 요청/응답 바디의 암복호화와 HMAC 인코딩.
 */
public class NXCrypto {
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * {@link NXToyCryptoType#NONE}이면 data를 그대로 돌려준다.
     */
    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        return data;
    }

    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) {
        return data;
    }

    /**
     * Errors from Mac setup and from encoding are not caught here; they reach the caller.
     */
    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA256));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes("UTF-8")));
    }
}
