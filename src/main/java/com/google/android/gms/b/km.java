package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Nested message of kp (field 2, repeated). Its own fields are not known, so it keeps what it
 * reads as unknown fields, which ExtendableMessageNano writes back unchanged.
 */
public final class km extends ExtendableMessageNano<km> {
    private static final km[] EMPTY = new km[0];

    public km() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    // The shared empty array.
    public static km[] a() {
        return EMPTY;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof km)) {
            return false;
        }
        km other = (km) obj;
        return (this.unknownFieldData == null || this.unknownFieldData.isEmpty())
                ? other.unknownFieldData == null || other.unknownFieldData.isEmpty()
                : this.unknownFieldData.equals(other.unknownFieldData);
    }

    @Override
    public final int hashCode() {
        return (527 + getClass().getName().hashCode()) * 31
                + (this.unknownFieldData == null || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    }
}
