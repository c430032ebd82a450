package com.google.android.gms.b;

/**
 * Nested message of kp (field 2, repeated). Its own fields are not known: see UnknownFieldsMessage.
 */
public final class km extends UnknownFieldsMessage<km> {
    private static final km[] EMPTY = new km[0];

    // The shared empty array.
    public static km[] emptyArray() {
        return EMPTY;
    }
}
