package com.google.android.gms.b;

/**
 * Nested message of kp (field 3, repeated). Its own fields are not known: see UnknownFieldsMessage.
 */
public final class kr extends UnknownFieldsMessage<kr> {
    private static final kr[] EMPTY = new kr[0];

    // The shared empty array.
    public static kr[] emptyArray() {
        return EMPTY;
    }
}
