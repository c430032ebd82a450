/*
 * Holds a message with an int32 in field 1, a string in field 2 and a nested ke message in field
 * 3, each null until set. mergeFrom reads tags until the input ends. writeTo emits the set fields
 * in field-number order, then any unknown fields, and computeSerializedSize must count the same
 * bytes. equals and hashCode compare the same three fields plus the unknown fields, treating empty
 * unknown data like none.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class kg
  extends ExtendableMessageNano<kg>
{
  /**
   * Volatile so the double-checked lock in emptyArray() hands every thread a fully built array. A
   * zero-length array has nothing to change, so one instance can be shared.
   */
  private static volatile kg[] _emptyArray;
  public ke c = null;
  public String b = null;
  public Integer a = null;
  
  public kg()
  {
    this.unknownFieldData = null;
    // A cachedSize of -1 marks the serialized size as not yet computed.
    this.cachedSize = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kg[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new kg[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
      // Each tag packs the field number and wire type as number * 8 + type. So 8 is field 1 as a
      // varint, 18 is field 2 and 26 is field 3 as length-delimited, and 0 means the input has
      // ended.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // Unrecognized tags are kept in unknownFieldData so writeTo can emit them again. When
        // storeUnknownField returns false, parsing stops here.
        if (!super.storeUnknownField(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      case 8: 
        this.a = Integer.valueOf(input.readInt32());
        break;
      case 18: 
        this.b = input.readString();
        break;
      case 26: 
        // c is created only when absent, so a second tag 26 in the input merges into the same ke
        // instead of replacing it.
        if (this.c == null) {
          this.c = new ke();
        }
        input.readMessage(this.c);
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
      output.writeMessage(3, this.c);
    }
    // Unknown fields are written after the known ones, so they survive a parse-and-write round
    // trip.
    super.writeTo(output);
  }
  
  /**
   * Must count exactly the fields writeTo writes, under the same null checks.
   */
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.c);
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof kg)) {
      return false;
    }
    kg other = (kg)object;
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
    // An unknownFieldData that isEmpty() counts as equal to a null one, and hashCode() scores both as 0.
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
    // Starts from 17 * 31 = 527 and mixes in the class name. It then folds in each field with
    // factor 31, in the order equals checks them, and a null field adds 0.
    return ((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
