/*
 * Holds one nano-runtime protocol buffer message with single fields for field numbers 1 through 37
 * (15 and 27 excepted) and three repeated nested-message fields, and converts it to and from the
 * wire format. mergeFrom reads tags until the input ends, sends each known tag to its field, and
 * hands any other tag to the base class's unknown-field store. writeTo emits the set fields in
 * ascending field-number order and then the stored unknown fields, and computeSerializedSize must
 * predict exactly the bytes writeTo produces. A null boxed field means unset and is neither
 * written nor counted. equals and hashCode cover the same fields plus the unknown-field data.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Every field is public and mutable except K and L. Those two have no accessors here, so only
 * parsing, serialization, equals and hashCode reach them.
 */
public final class kp extends ExtendableMessageNano<kp> {
    /**
     * Volatile, so a thread that sees _emptyArray non-null also sees the finished array under the
     * double-checked lock in emptyArray().
     */
    private static volatile kp[] _emptyArray;
    /**
     * Boxed scalars start as null, meaning unset. writeTo, computeSerializedSize and equals each
     * test for null before reading the value, so assigning null drops a field from the output.
     */
    public Integer a = null;
    /**
     * Repeated message fields start as each type's shared zero-length array, not null. The parse
     * code still treats a null array as holding zero elements.
     */
    public km[] b = km.emptyArray();
    public kr[] c = kr.emptyArray();
    public Long d = null;
    public Long e = null;
    public Long f = null;
    public Long g = null;
    public Long h = null;
    public String i = null;
    public String j = null;
    public String k = null;
    public String l = null;
    public Integer m = null;
    public String n = null;
    public String o = null;
    public String p = null;
    public Long q = null;
    public Long r = null;
    public String s = null;
    public Boolean t = null;
    public String u = null;
    public Long v = null;
    public Integer w = null;
    public String x = null;
    public String y = null;
    public Boolean z = null;
    public kl[] A = kl.emptyArray();
    public String B = null;
    public Integer C = null;
    /**
     * K and L are private, yet they are parsed from tags 256 and 264 (fields 32 and 33). They are
     * written, sized, compared and hashed the same way as the public fields.
     */
    private Integer K = null;
    private Integer L = null;
    public String D = null;
    public Long E = null;
    public Long F = null;
    public String G = null;

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed. A null unknownFieldData
     * means no unrecognized fields have been kept.
     */
    public kp() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Returns one shared zero-length kp array, created on the first call, so a repeated kp field
     * can default to it without a new allocation each time. The second null check inside the lock
     * stops two threads that both passed the first check from each creating an array.
     */
    public static kp[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new kp[0];
                }
            }
        }
        return _emptyArray;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag packs field number and wire type as number * 8 + type, so 8 is field 1 as a
            // varint and 18 is field 2 as length-delimited data. readTag returns 0 at the end of
            // input, which ends the parse.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.a = input.readInt32();
            } else if (tag == 18) {
                // getRepeatedFieldArrayLength counts how many consecutive entries with tag 18
                // start here and leaves the read position unchanged, so the whole run is added
                // with one allocation. Existing elements are kept and the new ones appended, so
                // merging two inputs concatenates their lists.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                // A caller can assign null to the public field, so null is read as zero existing
                // elements rather than dereferenced.
                int length = this.b == null ? 0 : this.b.length;
                km[] merged = new km[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                // Example: with 2 existing elements and a run of 3, merged has 5 slots. Indices 2
                // and 3 are filled here, and each readTag consumes the next tag 18 of the run.
                // Index 4 is filled below without a readTag.
                while (length < merged.length - 1) {
                    merged[length] = new km();
                    input.readMessage(merged[length]);
                    input.readTag();
                    length++;
                }
                // the tag after the last element is read by the outer loop
                merged[length] = new km();
                input.readMessage(merged[length]);
                // The field is replaced only after every element is read. If readMessage throws
                // partway, b keeps its old array.
                this.b = merged;
            } else if (tag == 26) {
                // Field 3 uses the same count, copy and append steps as tag 18, filling c with kr
                // elements.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                int length = this.c == null ? 0 : this.c.length;
                kr[] merged = new kr[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.c, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = new kr();
                    input.readMessage(merged[length]);
                    input.readTag();
                    length++;
                }
                merged[length] = new kr();
                input.readMessage(merged[length]);
                this.c = merged;
            } else if (tag == 32) {
                this.d = input.readInt64();
            } else if (tag == 40) {
                this.e = input.readInt64();
            } else if (tag == 48) {
                this.f = input.readInt64();
            } else if (tag == 56) {
                // Tag 56 is field 7 and fills h, while g is filled from tag 208 (field 26) further
                // down. The field letters do not follow field-number order.
                this.h = input.readInt64();
            } else if (tag == 66) {
                this.i = input.readString();
            } else if (tag == 74) {
                this.j = input.readString();
            } else if (tag == 82) {
                this.k = input.readString();
            } else if (tag == 90) {
                this.l = input.readString();
            } else if (tag == 96) {
                this.m = input.readInt32();
            } else if (tag == 106) {
                this.n = input.readString();
            } else if (tag == 114) {
                this.o = input.readString();
            } else if (tag == 130) {
                // 130 = 16 * 8 + 2. No tag is listed for field 15, so field 15 goes to storeUnknownField
                // like any other unlisted tag.
                this.p = input.readString();
            } else if (tag == 136) {
                this.q = input.readInt64();
            } else if (tag == 144) {
                this.r = input.readInt64();
            } else if (tag == 154) {
                this.s = input.readString();
            } else if (tag == 160) {
                // Any nonzero varint reads as true.
                this.t = input.readBool();
            } else if (tag == 170) {
                this.u = input.readString();
            } else if (tag == 176) {
                this.v = input.readInt64();
            } else if (tag == 184) {
                this.w = input.readInt32();
            } else if (tag == 194) {
                this.x = input.readString();
            } else if (tag == 202) {
                this.y = input.readString();
            } else if (tag == 208) {
                // 208 = 26 * 8 + 0. No tag for field 27 is listed, so field 27 ends up in the
                // unknown-field store, just as field 15 does.
                this.g = input.readInt64();
            } else if (tag == 224) {
                this.z = input.readBool();
            } else if (tag == 234) {
                // 234 = 29 * 8 + 2, so this is field 29. It uses the same run-and-append steps as
                // b, filling A with kl elements.
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 234);
                int length = this.A == null ? 0 : this.A.length;
                kl[] merged = new kl[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.A, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = new kl();
                    input.readMessage(merged[length]);
                    input.readTag();
                    length++;
                }
                merged[length] = new kl();
                input.readMessage(merged[length]);
                this.A = merged;
            } else if (tag == 242) {
                this.B = input.readString();
            } else if (tag == 248) {
                this.C = input.readInt32();
            } else if (tag == 256) {
                this.K = input.readInt32();
            } else if (tag == 264) {
                this.L = input.readInt32();
            } else if (tag == 274) {
                this.D = input.readString();
            } else if (tag == 280) {
                this.E = input.readInt64();
            } else if (tag == 288) {
                this.F = input.readInt64();
            } else if (tag == 298) {
                this.G = input.readString();
            } else if (!super.storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each write emits the tag and then the value. A null field is skipped, so it reads back
        // as null after a round trip.
        if (this.a != null) {
            output.writeInt32(1, this.a.intValue());
        }
        // An empty array writes nothing, just like null, so an unset repeated field and an empty
        // one serialize identically.
        if (this.b != null && this.b.length > 0) {
            // Null array elements are skipped both here and in computeSerializedSize(), which keeps the two in
            // agreement.
            for (int index = 0; index < this.b.length; index++) {
                km element = this.b[index];
                if (element != null) {
                    // Each element becomes its own length-prefixed field-2 entry, the unpacked
                    // form that the tag-18 branch of mergeFrom reads.
                    output.writeMessage(2, element);
                }
            }
        }
        if (this.c != null && this.c.length > 0) {
            for (int index = 0; index < this.c.length; index++) {
                kr element = this.c[index];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        if (this.d != null) {
            output.writeInt64(4, this.d.longValue());
        }
        if (this.e != null) {
            output.writeInt64(5, this.e.longValue());
        }
        if (this.f != null) {
            output.writeInt64(6, this.f.longValue());
        }
        if (this.h != null) {
            output.writeInt64(7, this.h.longValue());
        }
        if (this.i != null) {
            output.writeString(8, this.i);
        }
        if (this.j != null) {
            output.writeString(9, this.j);
        }
        if (this.k != null) {
            output.writeString(10, this.k);
        }
        if (this.l != null) {
            output.writeString(11, this.l);
        }
        if (this.m != null) {
            output.writeInt32(12, this.m.intValue());
        }
        if (this.n != null) {
            output.writeString(13, this.n);
        }
        if (this.o != null) {
            output.writeString(14, this.o);
        }
        // p is written as field 16; no field 15 is ever written by this method for a known field.
        if (this.p != null) {
            output.writeString(16, this.p);
        }
        if (this.q != null) {
            output.writeInt64(17, this.q.longValue());
        }
        if (this.r != null) {
            output.writeInt64(18, this.r.longValue());
        }
        if (this.s != null) {
            output.writeString(19, this.s);
        }
        if (this.t != null) {
            output.writeBool(20, this.t.booleanValue());
        }
        if (this.u != null) {
            output.writeString(21, this.u);
        }
        if (this.v != null) {
            output.writeInt64(22, this.v.longValue());
        }
        if (this.w != null) {
            output.writeInt32(23, this.w.intValue());
        }
        if (this.x != null) {
            output.writeString(24, this.x);
        }
        if (this.y != null) {
            output.writeString(25, this.y);
        }
        // g is written here as field 26, after y, to keep ascending field numbers even though g is
        // declared before h.
        if (this.g != null) {
            output.writeInt64(26, this.g.longValue());
        }
        if (this.z != null) {
            // z goes to field 28. Known field 27 is never written, though an unknown field 27 kept
            // by mergeFrom is emitted again by super.writeTo.
            output.writeBool(28, this.z.booleanValue());
        }
        if (this.A != null && this.A.length > 0) {
            for (int index = 0; index < this.A.length; index++) {
                kl element = this.A[index];
                if (element != null) {
                    output.writeMessage(29, element);
                }
            }
        }
        if (this.B != null) {
            output.writeString(30, this.B);
        }
        if (this.C != null) {
            output.writeInt32(31, this.C.intValue());
        }
        if (this.K != null) {
            output.writeInt32(32, this.K.intValue());
        }
        if (this.L != null) {
            output.writeInt32(33, this.L.intValue());
        }
        if (this.D != null) {
            output.writeString(34, this.D);
        }
        if (this.E != null) {
            output.writeInt64(35, this.E.longValue());
        }
        if (this.F != null) {
            output.writeInt64(36, this.F.longValue());
        }
        if (this.G != null) {
            output.writeString(37, this.G);
        }
        // Stored unknown fields are appended after all known fields, so a parse-then-write round
        // trip keeps them, placed at the end.
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        // The result must equal the exact byte count that writeTo writes for the same state. Each
        // branch here mirrors one branch there, with the same null checks and field numbers.
        int size = super.computeSerializedSize();
        if (this.a != null) {
            // computeInt32Size includes the tag byte. A negative int32 is sign-extended to ten
            // varint bytes, so a = -1 costs 11 bytes while a = 5 costs 2.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
        }
        if (this.b != null && this.b.length > 0) {
            for (int index = 0; index < this.b.length; index++) {
                km element = this.b[index];
                if (element != null) {
                    // computeMessageSize adds the tag, the length prefix and the element's own
                    // serialized size.
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        if (this.c != null && this.c.length > 0) {
            for (int index = 0; index < this.c.length; index++) {
                kr element = this.c[index];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }
        if (this.d != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.d.longValue());
        }
        if (this.e != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.e.longValue());
        }
        if (this.f != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, this.f.longValue());
        }
        if (this.h != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(7, this.h.longValue());
        }
        if (this.i != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.i);
        }
        if (this.j != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.j);
        }
        if (this.k != null) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.k);
        }
        if (this.l != null) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.l);
        }
        if (this.m != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(12, this.m.intValue());
        }
        if (this.n != null) {
            size += CodedOutputByteBufferNano.computeStringSize(13, this.n);
        }
        if (this.o != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.o);
        }
        if (this.p != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.p);
        }
        if (this.q != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(17, this.q.longValue());
        }
        if (this.r != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(18, this.r.longValue());
        }
        if (this.s != null) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.s);
        }
        if (this.t != null) {
            // A bool is always one varint byte, so only the tag size is computed. Field 20's tag
            // is 160, which needs two varint bytes, so t costs 3 bytes whenever it is set, whether
            // true or false.
            size += CodedOutputByteBufferNano.computeTagSize(20) + 1;
        }
        if (this.u != null) {
            size += CodedOutputByteBufferNano.computeStringSize(21, this.u);
        }
        if (this.v != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(22, this.v.longValue());
        }
        if (this.w != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(23, this.w.intValue());
        }
        if (this.x != null) {
            size += CodedOutputByteBufferNano.computeStringSize(24, this.x);
        }
        if (this.y != null) {
            size += CodedOutputByteBufferNano.computeStringSize(25, this.y);
        }
        if (this.g != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(26, this.g.longValue());
        }
        if (this.z != null) {
            // Field 28's tag is 224, also two varint bytes, so z costs 3 bytes when set.
            size += CodedOutputByteBufferNano.computeTagSize(28) + 1;
        }
        if (this.A != null && this.A.length > 0) {
            for (int index = 0; index < this.A.length; index++) {
                kl element = this.A[index];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(29, element);
                }
            }
        }
        if (this.B != null) {
            size += CodedOutputByteBufferNano.computeStringSize(30, this.B);
        }
        if (this.C != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(31, this.C.intValue());
        }
        if (this.K != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(32, this.K.intValue());
        }
        if (this.L != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(33, this.L.intValue());
        }
        if (this.D != null) {
            size += CodedOutputByteBufferNano.computeStringSize(34, this.D);
        }
        if (this.E != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(35, this.E.longValue());
        }
        if (this.F != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(36, this.F.longValue());
        }
        // The last field is folded into the return, and an unset G leaves size unchanged.
        return this.G != null ? size + CodedOutputByteBufferNano.computeStringSize(37, this.G) : size;
    }

    /**
     * Returns true only when obj is this same object, or a kp whose every field, including private
     * K and L, matches and whose unknown-field data matches.
     */
    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in declaration order; the arrays b, c and A go through InternalNano.equals
        // instead of equals.
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof kp)) {
            return false;
        }
        kp other = (kp) obj;
        // A null on one side matches only a null on the other. When both are set, the wrapper's
        // equals compares the values.
        if (this.a == null) {
            if (other.a != null) {
                return false;
            }
        } else if (!this.a.equals(other.a)) {
            return false;
        }
        // InternalNano.equals compares the nested-message arrays by content rather than by
        // reference.
        if (!InternalNano.equals(this.b, other.b)) {
            return false;
        }
        if (!InternalNano.equals(this.c, other.c)) {
            return false;
        }
        if (this.d == null) {
            if (other.d != null) {
                return false;
            }
        } else if (!this.d.equals(other.d)) {
            return false;
        }
        if (this.e == null) {
            if (other.e != null) {
                return false;
            }
        } else if (!this.e.equals(other.e)) {
            return false;
        }
        if (this.f == null) {
            if (other.f != null) {
                return false;
            }
        } else if (!this.f.equals(other.f)) {
            return false;
        }
        if (this.g == null) {
            if (other.g != null) {
                return false;
            }
        } else if (!this.g.equals(other.g)) {
            return false;
        }
        if (this.h == null) {
            if (other.h != null) {
                return false;
            }
        } else if (!this.h.equals(other.h)) {
            return false;
        }
        if (this.i == null) {
            if (other.i != null) {
                return false;
            }
        } else if (!this.i.equals(other.i)) {
            return false;
        }
        if (this.j == null) {
            if (other.j != null) {
                return false;
            }
        } else if (!this.j.equals(other.j)) {
            return false;
        }
        if (this.k == null) {
            if (other.k != null) {
                return false;
            }
        } else if (!this.k.equals(other.k)) {
            return false;
        }
        if (this.l == null) {
            if (other.l != null) {
                return false;
            }
        } else if (!this.l.equals(other.l)) {
            return false;
        }
        if (this.m == null) {
            if (other.m != null) {
                return false;
            }
        } else if (!this.m.equals(other.m)) {
            return false;
        }
        if (this.n == null) {
            if (other.n != null) {
                return false;
            }
        } else if (!this.n.equals(other.n)) {
            return false;
        }
        if (this.o == null) {
            if (other.o != null) {
                return false;
            }
        } else if (!this.o.equals(other.o)) {
            return false;
        }
        if (this.p == null) {
            if (other.p != null) {
                return false;
            }
        } else if (!this.p.equals(other.p)) {
            return false;
        }
        if (this.q == null) {
            if (other.q != null) {
                return false;
            }
        } else if (!this.q.equals(other.q)) {
            return false;
        }
        if (this.r == null) {
            if (other.r != null) {
                return false;
            }
        } else if (!this.r.equals(other.r)) {
            return false;
        }
        if (this.s == null) {
            if (other.s != null) {
                return false;
            }
        } else if (!this.s.equals(other.s)) {
            return false;
        }
        if (this.t == null) {
            if (other.t != null) {
                return false;
            }
        } else if (!this.t.equals(other.t)) {
            return false;
        }
        if (this.u == null) {
            if (other.u != null) {
                return false;
            }
        } else if (!this.u.equals(other.u)) {
            return false;
        }
        if (this.v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!this.v.equals(other.v)) {
            return false;
        }
        if (this.w == null) {
            if (other.w != null) {
                return false;
            }
        } else if (!this.w.equals(other.w)) {
            return false;
        }
        if (this.x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!this.x.equals(other.x)) {
            return false;
        }
        if (this.y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!this.y.equals(other.y)) {
            return false;
        }
        if (this.z == null) {
            if (other.z != null) {
                return false;
            }
        } else if (!this.z.equals(other.z)) {
            return false;
        }
        // A is compared by content in the same way as b and c.
        if (!InternalNano.equals(this.A, other.A)) {
            return false;
        }
        if (this.B == null) {
            if (other.B != null) {
                return false;
            }
        } else if (!this.B.equals(other.B)) {
            return false;
        }
        if (this.C == null) {
            if (other.C != null) {
                return false;
            }
        } else if (!this.C.equals(other.C)) {
            return false;
        }
        if (this.K == null) {
            if (other.K != null) {
                return false;
            }
        } else if (!this.K.equals(other.K)) {
            return false;
        }
        if (this.L == null) {
            if (other.L != null) {
                return false;
            }
        } else if (!this.L.equals(other.L)) {
            return false;
        }
        if (this.D == null) {
            if (other.D != null) {
                return false;
            }
        } else if (!this.D.equals(other.D)) {
            return false;
        }
        if (this.E == null) {
            if (other.E != null) {
                return false;
            }
        } else if (!this.E.equals(other.E)) {
            return false;
        }
        if (this.F == null) {
            if (other.F != null) {
                return false;
            }
        } else if (!this.F.equals(other.F)) {
            return false;
        }
        if (this.G == null) {
            if (other.G != null) {
                return false;
            }
        } else if (!this.G.equals(other.G)) {
            return false;
        }
        // A null unknownFieldData and an empty one count as the same. Two messages differing only
        // in that way are equal.
        return (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? other.unknownFieldData == null || other.unknownFieldData.isEmpty() : this.unknownFieldData.equals(other.unknownFieldData);
    }

    /**
     * The class name's hash is mixed into the seed before any field. The fields then follow in the
     * same declaration order that equals walks, so g comes between f and h.
     */
    @Override
    public final int hashCode() {
        // 527 is 17 * 31, and each field adds its hash after a multiply by 31; int overflow simply
        // wraps. unknownFieldData adds to the hash only under the same condition equals uses, so equal objects
        // get equal hashes.
        return ((((((((((((((((((((((((((((((((((((527 + getClass().getName().hashCode()) * 31
                + (a == null ? 0 : a.hashCode())) * 31 + InternalNano.hashCode(b)) * 31 + InternalNano.hashCode(c)) * 31 + (d == null ? 0 : d.hashCode()))
                * 31 + (e == null ? 0 : e.hashCode())) * 31 + (f == null ? 0 : f.hashCode())) * 31
                + (g == null ? 0 : g.hashCode())) * 31 + (h == null ? 0 : h.hashCode())) * 31
                + (i == null ? 0 : i.hashCode())) * 31 + (j == null ? 0 : j.hashCode())) * 31
                + (k == null ? 0 : k.hashCode())) * 31 + (l == null ? 0 : l.hashCode())) * 31
                + (m == null ? 0 : m.hashCode())) * 31 + (n == null ? 0 : n.hashCode())) * 31
                + (o == null ? 0 : o.hashCode())) * 31 + (p == null ? 0 : p.hashCode())) * 31
                + (q == null ? 0 : q.hashCode())) * 31 + (r == null ? 0 : r.hashCode())) * 31
                + (s == null ? 0 : s.hashCode())) * 31 + (t == null ? 0 : t.hashCode())) * 31
                + (u == null ? 0 : u.hashCode())) * 31 + (v == null ? 0 : v.hashCode())) * 31
                + (w == null ? 0 : w.hashCode())) * 31 + (x == null ? 0 : x.hashCode())) * 31
                + (y == null ? 0 : y.hashCode())) * 31 + (z == null ? 0 : z.hashCode())) * 31 + InternalNano.hashCode(A)) * 31
                + (B == null ? 0 : B.hashCode())) * 31 + (C == null ? 0 : C.hashCode())) * 31
                + (K == null ? 0 : K.hashCode())) * 31 + (L == null ? 0 : L.hashCode())) * 31
                + (D == null ? 0 : D.hashCode())) * 31 + (E == null ? 0 : E.hashCode())) * 31
                + (F == null ? 0 : F.hashCode())) * 31 + (G == null ? 0 : G.hashCode())) * 31
                + (unknownFieldData != null && !unknownFieldData.isEmpty() ? unknownFieldData.hashCode() : 0);
    }
}
