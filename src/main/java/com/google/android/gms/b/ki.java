/*
 * Holds a message with a string in field 1, bools in fields 2 and 3 and an int32 in field 4, each
 * null when unset, plus a shared empty array for repeated fields of this type. Parsing overwrites
 * a field each time its tag appears, so the last value wins. writeTo and computeSerializedSize go
 * through the same fields in field-number order before the unknown fields. equals and hashCode
 * compare the same four fields.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class ki
  extends ExtendableMessageNano<ki>
{
  /**
   * Created on first use by emptyArray(). kj uses it as the starting value of its repeated field
   * 5.
   */
  private static volatile ki[] _emptyArray;
  public Boolean b = null;
  public Integer d = null;
  public String a = null;
  public Boolean c = null;
  
  public ki()
  {
    this.unknownFieldData = null;
    // A cachedSize of -1 marks the serialized size as not yet computed.
    this.cachedSize = -1;
  }
  
  // Lazily creates the shared empty array.
  public static ki[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new ki[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
      // Tags are field * 8 + wire type. 10 is field 1, length-delimited; 16, 24 and 32 are fields
      // 2, 3 and 4 as varints; 0 ends the input.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // Unknown tags go to unknownFieldData, and a false return stops parsing.
        if (!super.storeUnknownField(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      case 10: 
        this.a = input.readString();
        break;
      case 16: 
        // A repeated tag overwrites the earlier value rather than accumulating.
        this.b = Boolean.valueOf(input.readBool());
        break;
      case 24: 
        this.c = Boolean.valueOf(input.readBool());
        break;
      case 32: 
        this.d = Integer.valueOf(input.readInt32());
      }
    }
  }
  
  public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.a != null) {
      output.writeString(1, this.a);
    }
    if (this.b != null) {
      output.writeBool(2, this.b.booleanValue());
    }
    if (this.c != null) {
      output.writeBool(3, this.c.booleanValue());
    }
    if (this.d != null) {
      output.writeInt32(4, this.d.intValue());
    }
    // Unknown fields follow the known ones so they round-trip.
    super.writeTo(output);
  }
  
  /**
   * Must match writeTo field for field, under the same null checks, or the computed size and the
   * written bytes disagree.
   */
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
    }
    if (this.b != null)
    {
      // A boolean value always takes one byte.
      size += CodedOutputByteBufferNano.computeTagSize(2) + 1;
    }
    if (this.c != null)
    {
      // The value takes one byte as for field 2, and the tag of field 3 also fits in one byte, so
      // this adds 2.
      size += CodedOutputByteBufferNano.computeTagSize(3) + 1;
    }
    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.d.intValue());
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof ki)) {
      return false;
    }
    ki other = (ki)object;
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
    if (this.d == null)
    {
      if (other.d != null) {
        return false;
      }
    }
    else if (!this.d.equals(other.d)) {
      return false;
    }
    // An unknownFieldData that isEmpty() counts as equal to a null one. hashCode() scores both as 0, so
    // equal objects hash alike.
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
    // Seeded with 527 and the class name. Each field is then folded in with factor 31, in the
    // order equals checks them; null fields and empty unknown data add 0.
    return (((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + (this.d == null ? 0 : this.d.hashCode())) * 31
      + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
