/*
 * Holds a nano-runtime protocol buffer message with two repeated unsigned 64-bit fields, numbers 1
 * and 2, kept in the long arrays a and b. mergeFrom accepts each field both unpacked, with one tag
 * per value, and packed, as one length-delimited block of varints. It appends what it reads to the
 * existing array. writeTo always writes the unpacked form, and computeSerializedSize counts
 * exactly that form. Values above Long.MAX_VALUE are held as negative longs, since Java has no
 * unsigned 64-bit type.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class kq extends ExtendableMessageNano<kq> {
    /**
     * Both arrays start as the shared empty long array, so an unset field writes nothing. Parsing
     * replaces the reference with a new array instead of filling the old one.
     */
    public long[] a = WireFormatNano.EMPTY_LONG_ARRAY;
    public long[] b = WireFormatNano.EMPTY_LONG_ARRAY;

    public kq() {
        // A cachedSize of -1 means the size has not yet been computed.
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                // Both the end of input (tag 0) and a failed unknown-field store break out of the
                // loop, and the method then returns this.
                break;
            } else if (tag == 8) {
                // Tag 8 is field 1 in unpacked form. The run of consecutive tag-8 entries is
                // counted first so the values are appended in one allocation, and each readTag
                // inside the loop consumes the next tag of the run.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                int length = this.a == null ? 0 : this.a.length;
                long[] merged = new long[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.a, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = input.readUInt64();
                    input.readTag();
                    length++;
                }
                // The final value is read without readTag, so the tag that follows the run is left
                // for the outer loop.
                merged[length] = input.readUInt64();
                this.a = merged;
            } else if (tag == 10) {
                // packed encoding: count the values first, then rewind and read them
                int previousLimit = input.pushLimit(input.readRawVarint32());
                int start = input.getPosition();
                int count = 0;
                while (input.getBytesUntilLimit() > 0) {
                    input.readUInt64();
                    count++;
                }
                // Rewinding to start lets the second pass read the same bytes into the array that
                // the first pass sized.
                input.rewindToPosition(start);
                int length = this.a == null ? 0 : this.a.length;
                long[] merged = new long[(length + count)];
                if (length != 0) {
                    System.arraycopy(this.a, 0, merged, 0, length);
                }
                while (length < merged.length) {
                    merged[length] = input.readUInt64();
                    length++;
                }
                this.a = merged;
                input.popLimit(previousLimit);
            } else if (tag == 16) {
                // Field 2 is handled exactly like field 1: tag 16 is the unpacked form and tag 18
                // the packed form, and both append to b.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                int length = this.b == null ? 0 : this.b.length;
                long[] merged = new long[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = input.readUInt64();
                    input.readTag();
                    length++;
                }
                merged[length] = input.readUInt64();
                // b is assigned only after all reads succeed, so a parse error leaves the old
                // array in place.
                this.b = merged;
            } else if (tag == 18) {
                int previousLimit = input.pushLimit(input.readRawVarint32());
                int start = input.getPosition();
                int count = 0;
                while (input.getBytesUntilLimit() > 0) {
                    input.readUInt64();
                    count++;
                }
                input.rewindToPosition(start);
                int length = this.b == null ? 0 : this.b.length;
                long[] merged = new long[(length + count)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                while (length < merged.length) {
                    merged[length] = input.readUInt64();
                    length++;
                }
                this.b = merged;
                input.popLimit(previousLimit);
            } else if (!super.storeUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.a != null && this.a.length > 0) {
            for (int index = 0; index < this.a.length; index++) {
                // Each value gets its own field-1 tag rather than a packed block, and the tag-8
                // branch of mergeFrom reads these back.
                output.writeUInt64(1, this.a[index]);
            }
        }
        if (this.b != null && this.b.length > 0) {
            for (int index = 0; index < this.b.length; index++) {
                output.writeUInt64(2, this.b[index]);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int index = 0;
        if (this.a != null && this.a.length > 0) {
            int dataSize = 0;
            for (int position = 0; position < this.a.length; position++) {
                dataSize += CodedOutputByteBufferNano.computeUInt64SizeNoTag(this.a[position]);
            }
            // Field 1's tag is 8, one varint byte, so each element costs 1 byte on top of its
            // varint data. Example: a = {1, 300} gives dataSize 1 + 2 = 3, and 5 is added in all.
            size = size + dataSize + (this.a.length * 1);
        }
        // With b null or empty, the size so far is the result. Otherwise field 2's tag 16 also
        // costs one byte per element.
        if (this.b == null || this.b.length <= 0) {
            return size;
        }
        int dataSize = 0;
        while (index < this.b.length) {
            dataSize += CodedOutputByteBufferNano.computeUInt64SizeNoTag(this.b[index]);
            index++;
        }
        return size + dataSize + (this.b.length * 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof kq)) {
            return false;
        }
        kq other = (kq) obj;
        if (!InternalNano.equals(this.a, other.a)) {
            return false;
        }
        if (!InternalNano.equals(this.b, other.b)) {
            return false;
        }
        // As in kp, null and empty unknown-field data match each other, and hashCode skips the
        // unknown fields under that same condition.
        return (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? other.unknownFieldData == null || other.unknownFieldData.isEmpty() : this.unknownFieldData.equals(other.unknownFieldData);
    }

    @Override
    public final int hashCode() {
        // The terms are in a different order from kp's formula, but addition gives the same value.
        // unknownFieldData is counted under the same condition equals uses.
        return (((((getClass().getName().hashCode() + 527) * 31) + InternalNano.hashCode(this.a)) * 31) + InternalNano.hashCode(this.b)) * 31 + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
