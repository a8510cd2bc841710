package com.lorriro.sketchatrack.utils;

import java.io.IOException;

/**
 * Decodes serialized objects that were stored as text in SharedPreferences: every byte is kept as
 * two letters 'a'..'p', the high nibble first (for example the byte 0x1F is "bp").
 */
public class ObjectSerializer {

    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }

    /**
     * An IOException that carries the exception it was raised for as its cause.
     */
    public static class WrappedIOException extends IOException {

        private WrappedIOException(String message, Throwable cause) {
            super(message, cause);
        }

        public static WrappedIOException wrap(String message, Throwable cause) {
            return new WrappedIOException(message, cause);
        }
    }
}
