package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * A nested message whose own fields are not known (kc, ke, km, kr): it keeps what it reads as
 * unknown fields, which ExtendableMessageNano writes back unchanged.
 */
abstract class UnknownFieldsMessage<M extends UnknownFieldsMessage<M>> extends ExtendableMessageNano<M> {

    UnknownFieldsMessage() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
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
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UnknownFieldsMessage<?> other = (UnknownFieldsMessage<?>) obj;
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
