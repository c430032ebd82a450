package com.google.android.gms.b;

/**
 * Nested message of kj (field 6, repeated). Its own fields are not known: see UnknownFieldsMessage.
 */
public final class kc extends UnknownFieldsMessage<kc> {
    private static final kc[] EMPTY = new kc[0];

    // The shared empty array.
    public static kc[] emptyArray() {
        return EMPTY;
    }
}
