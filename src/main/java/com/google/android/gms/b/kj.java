/*
 * Holds a message with an int64 in field 1, a string in field 2, a private int32 in field 3, and
 * three repeated message fields: kk in 4, ki in 5 and kc in 6. mergeFrom overwrites the scalars
 * and appends each run of repeated elements to the existing array, giving every element a new
 * object. writeTo and computeSerializedSize walk the fields in field-number order, skipping null
 * array entries, then add unknown fields. equals and hashCode compare the arrays element by
 * element through InternalNano.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class kj
  extends ExtendableMessageNano<kj>
{
  /**
   * The three repeated fields start as shared zero-length arrays from each element type's
   * emptyArray(). mergeFrom assigns a new, larger array rather than writing into the shared one.
   */
  public kc[] e = kc.emptyArray();
  public ki[] d = ki.emptyArray();
  public String b = null;
  /**
   * Field 3 is private; within this class, only parsing, serialization, equals and hashCode touch
   * it.
   */
  private Integer f = null;
  public kk[] c = kk.emptyArray();
  public Long a = null;
  
  public kj()
  {
    this.unknownFieldData = null;
    this.cachedSize = -1;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
      // Tags are field * 8 + wire type. 8 and 24 are varints for fields 1 and 3; 18, 34, 42 and 50
      // are length-delimited fields 2, 4, 5 and 6.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        if (!super.storeUnknownField(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      case 8: 
        this.a = Long.valueOf(input.readInt64());
        break;
      case 18: 
        this.b = input.readString();
        break;
      case 24: 
        this.f = Integer.valueOf(input.readInt32());
        break;
      case 34: 
        // Counts how many field 4 elements follow back to back. For example, with 1 kk already
        // held and 2 arriving, pairs has 3 slots: slot 0 is copied and slots 1 and 2 are parsed.
        int pairCount = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
        int j = this.c == null ? 0 : this.c.length;
        kk[] pairs = new kk[pairCount + j];
        if (j != 0) {
          System.arraycopy(this.c, 0, pairs, 0, j);
        }
        // Every element gets a fresh object. The input.readTag() call between elements moves past the
        // next element's tag. The tag after the last element is read at the top of the outer loop.
        for (; j < pairs.length - 1; j++)
        {
          pairs[j] = new kk();
          input.readMessage(pairs[j]);
          input.readTag();
        }
        // The loop stops one short, so the last element is read without consuming the tag after
        // it.
        pairs[j] = new kk();
        input.readMessage(pairs[j]);
        this.c = pairs;
        break;
      case 42: 
        // Same append pattern as field 4, for ki elements under tag 42.
        int flagCount = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
        int k = this.d == null ? 0 : this.d.length;
        ki[] flags = new ki[flagCount + k];
        if (k != 0) {
          System.arraycopy(this.d, 0, flags, 0, k);
        }
        for (; k < flags.length - 1; k++)
        {
          flags[k] = new ki();
          input.readMessage(flags[k]);
          input.readTag();
        }
        flags[k] = new ki();
        input.readMessage(flags[k]);
        this.d = flags;
        break;
      case 50: 
        // Same append pattern again, for kc elements under tag 50. Elements that arrive later,
        // after other tags, are appended by another pass through this case.
        int entryCount = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
        int m = this.e == null ? 0 : this.e.length;
        kc[] entries = new kc[entryCount + m];
        if (m != 0) {
          System.arraycopy(this.e, 0, entries, 0, m);
        }
        for (; m < entries.length - 1; m++)
        {
          entries[m] = new kc();
          input.readMessage(entries[m]);
          input.readTag();
        }
        entries[m] = new kc();
        input.readMessage(entries[m]);
        this.e = entries;
      }
    }
  }
  
  public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.a != null) {
      output.writeInt64(1, this.a.longValue());
    }
    if (this.b != null) {
      output.writeString(2, this.b);
    }
    if (this.f != null) {
      output.writeInt32(3, this.f.intValue());
    }
    int i;
    // Elements go out one by one under field 4, so a later parse reads them back in the same
    // order; null slots are skipped.
    if ((this.c != null) && (this.c.length > 0)) {
      for (i = 0; i < this.c.length; i++)
      {
        kk pair = this.c[i];
        if (pair != null) {
          output.writeMessage(4, pair);
        }
      }
    }
    if ((this.d != null) && (this.d.length > 0)) {
      for (i = 0; i < this.d.length; i++)
      {
        ki flag = this.d[i];
        if (flag != null) {
          output.writeMessage(5, flag);
        }
      }
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (i = 0; i < this.e.length; i++)
      {
        kc entry = this.e[i];
        if (entry != null) {
          output.writeMessage(6, entry);
        }
      }
    }
    // Unknown fields are written last, after field 6.
    super.writeTo(output);
  }
  
  /**
   * Sums exactly what writeTo writes, with the same null and empty checks on each repeated field.
   */
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, this.a.longValue());
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
    }
    if (this.f != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.f.intValue());
    }
    int j;
    // Each element adds its tag, its length prefix and its own serialized size through
    // computeMessageSize.
    if ((this.c != null) && (this.c.length > 0)) {
      for (j = 0; j < this.c.length; j++)
      {
        kk pair = this.c[j];
        if (pair != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(4, pair);
        }
      }
    }
    if ((this.d != null) && (this.d.length > 0)) {
      for (j = 0; j < this.d.length; j++)
      {
        ki flag = this.d[j];
        if (flag != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(5, flag);
        }
      }
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (j = 0; j < this.e.length; j++)
      {
        kc entry = this.e[j];
        if (entry != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(6, entry);
        }
      }
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof kj)) {
      return false;
    }
    kj other = (kj)object;
    if (this.a == null)
    {
      if (other.a != null) {
        return false;
      }
    }
    else if (!this.a.equals(other.a)) {
      return false;
    }
    if (this.b == null)
    {
      if (other.b != null) {
        return false;
      }
    }
    else if (!this.b.equals(other.b)) {
      return false;
    }
    if (this.f == null)
    {
      if (other.f != null) {
        return false;
      }
    }
    else if (!this.f.equals(other.f)) {
      return false;
    }
    if (!InternalNano.equals(this.c, other.c)) {
      return false;
    }
    if (!InternalNano.equals(this.d, other.d)) {
      return false;
    }
    if (!InternalNano.equals(this.e, other.e)) {
      return false;
    }
    // An unknownFieldData that isEmpty() counts as equal to a null one, matching the 0 it adds in
    // hashCode().
    if ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty())) {
      return this.unknownFieldData.equals(other.unknownFieldData);
    }
    if (other.unknownFieldData != null) {
      return other.unknownFieldData.isEmpty();
    }
    return true;
  }
  
  public final int hashCode()
  {
    // Seeded with 527 and the class name. Each scalar, then each array through
    // InternalNano.hashCode, is folded in with factor 31, matching the comparisons equals makes.
    return (((((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.f == null ? 0 : this.f.hashCode())) * 31
      + InternalNano.hashCode(this.c)) * 31 + InternalNano.hashCode(this.d)) * 31 + InternalNano.hashCode(this.e)) * 31
      + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
