/*
 * Holds a message with a range-checked int32 in field 1, a string in field 2, a bool in field 3
 * and a repeated string in field 4. mergeFrom accepts only 0 to 6 for field 1 and keeps any other
 * value as an unknown field. It appends each run of field 4 strings to d and overwrites the scalar
 * fields. writeTo and computeSerializedSize walk the same fields in field-number order and skip
 * null entries of d. equals and hashCode cover the same fields.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class kh
  extends ExtendableMessageNano<kh>
{
  public String b = null;
  public Integer a = null;
  public Boolean c = null;
  /**
   * Starts as a shared empty array instead of null. mergeFrom grows it by copying into a larger
   * array rather than writing into it.
   */
  public String[] d = WireFormatNano.EMPTY_STRING_ARRAY;
  
  public kh()
  {
    this.unknownFieldData = null;
    this.cachedSize = -1;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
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
        // The position before the varint is saved so that an out-of-range value can be re-read as
        // an unknown field.
        int position = input.getPosition();
        try
        {
          int value = input.readInt32();
          switch (value)
          {
          case 0: 
          case 1: 
          case 2: 
          case 3: 
          case 4: 
          case 5: 
          case 6: 
            this.a = Integer.valueOf(value);
            break;
          default: 
            // Thrown only to reach the catch below, so the exception never leaves mergeFrom.
            throw new IllegalArgumentException(value + " is not a valid enum MatchType");
          }
        }
        catch (IllegalArgumentException e)
        {
          // Unrecognized enum values are kept as unknown fields.
          input.rewindToPosition(position);
          // After rewinding, storeUnknownField reads the value again, so unknownFieldData keeps
          // the original bytes. For example, a value of 9 is not stored in a, but it is still
          // written back out by writeTo.
          storeUnknownField(input, tag);
        }
        break;
      case 18: 
        this.b = input.readString();
        break;
      case 24: 
        this.c = Boolean.valueOf(input.readBool());
        break;
      case 34: 
        // Counts the consecutive field 4 elements ahead. For example, with 2 strings already in d
        // and 3 arriving in a row, the new array has 5 slots, and the first 2 are copied.
        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
        int k = this.d == null ? 0 : this.d.length;
        String[] array = new String[count + k];
        if (k != 0) {
          System.arraycopy(this.d, 0, array, 0, k);
        }
        // Each element but the last is followed by input.readTag(), which moves past the next element's
        // tag. For the last element, the call at the top of the outer loop reads whatever tag
        // follows.
        for (; k < array.length - 1; k++)
        {
          array[k] = input.readString();
          input.readTag();
        }
        array[k] = input.readString();
        this.d = array;
      }
    }
  }
  
  public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.a != null) {
      output.writeInt32(1, this.a.intValue());
    }
    if (this.b != null) {
      output.writeString(2, this.b);
    }
    if (this.c != null) {
      output.writeBool(3, this.c.booleanValue());
    }
    if ((this.d != null) && (this.d.length > 0)) {
      for (int i = 0; i < this.d.length; i++)
      {
        String str = this.d[i];
        // Null entries are skipped, so they vanish on a round trip; computeSerializedSize skips
        // them the same way.
        if (str != null) {
          output.writeString(4, str);
        }
      }
    }
    super.writeTo(output);
  }
  
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
    }
    if (this.c != null)
    {
      // A boolean value always takes one byte.
      size += CodedOutputByteBufferNano.computeTagSize(3) + 1;
    }
    if ((this.d != null) && (this.d.length > 0))
    {
      int dataSize = 0;
      int count = 0;
      for (int k = 0; k < this.d.length; k++)
      {
        String str = this.d[k];
        if (str != null)
        {
          count++;
          dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(str);
        }
      }
      // Each element's tag 34 fits in one byte, hence 1 * count. For example, d = {"ab", null}
      // gives count 1 and dataSize 3 (one length byte plus two), adding 4.
      size = size + dataSize + 1 * count;
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof kh)) {
      return false;
    }
    kh other = (kh)object;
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
    if (this.c == null)
    {
      if (other.c != null) {
        return false;
      }
    }
    else if (!this.c.equals(other.c)) {
      return false;
    }
    if (!InternalNano.equals(this.d, other.d)) {
      return false;
    }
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
    // a.intValue() equals Integer.hashCode() for the same value. d contributes through
    // InternalNano.hashCode, matching the InternalNano.equals check in equals.
    return (((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.intValue())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + InternalNano.hashCode(this.d)) * 31 + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
