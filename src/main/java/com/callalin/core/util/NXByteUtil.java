/*
 * Turns bytes into lowercase hex, and char arrays into UTF-8 bytes without making an intermediate
 * String.
 */
package com.callalin.core.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class NXByteUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private NXByteUtil() { }

    public static String bytesToHexString(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so the mask after the shift is needed. For -1 (0xff), the shift
            // gives -1 and the mask gives 15, so the output is "ff".
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(hex);
    }

    /**
     * String을 만들지 않고 UTF-8로 인코딩한다. 중간 버퍼는 지운다.
     */
    public static byte[] charArrayToBytes(char[] chars) {
        ByteBuffer buffer = Charset.forName("UTF-8").encode(CharBuffer.wrap(chars));
        // The encoder's backing array can be longer than its content, so only position through
        // limit is copied.
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        // Zeroes the whole backing array, but the caller's chars and the returned copy still hold
        // the data.
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }
}
