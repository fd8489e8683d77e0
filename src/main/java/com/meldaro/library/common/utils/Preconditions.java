/*
 * Returns the reference unchanged, or throws NullPointerException carrying the message when it is
 * null.
 */
package com.meldaro.library.common.utils;

public class Preconditions {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
