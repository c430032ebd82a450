package com.google.android.gms.b;

/**
 * Nested message of kg (field 3). Its own fields are not known: see UnknownFieldsMessage.
 */
public final class ke extends UnknownFieldsMessage<ke> {
}
