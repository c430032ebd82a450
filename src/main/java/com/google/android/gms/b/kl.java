/*
 * Holds a message with an int32 in field 1, two nested kq messages in fields 2 and 3 and a bool in
 * field 4, each null when unset, plus a shared empty array of this type. mergeFrom overwrites the
 * scalars but merges a repeated nested message into the object already held. writeTo and
 * computeSerializedSize handle the same fields in field-number order before the unknown fields.
 * equals and hashCode compare the same four fields.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class kl
  extends ExtendableMessageNano<kl>
{
  /**
   * Created on the first call to emptyArray() and shared by all callers.
   */
  private static volatile kl[] _emptyArray;
  public kq c = null;
  public Boolean d = null;
  public kq b = null;
  public Integer a = null;
  
  public kl()
  {
    this.unknownFieldData = null;
    // A cachedSize of -1 marks the serialized size as not yet computed.
    this.cachedSize = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kl[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new kl[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
      // 8 and 32 are fields 1 and 4 as varints; 18 and 26 are fields 2 and 3 as length-delimited
      // messages; 0 ends the input.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // Unknown tags are kept for writeTo, and a false return ends parsing.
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
        // b is created only when absent, so a second tag 18 merges into the same kq rather than
        // replacing it. c works the same way under tag 26.
        if (this.b == null) {
          this.b = new kq();
        }
        input.readMessage(this.b);
        break;
      case 26: 
        if (this.c == null) {
          this.c = new kq();
        }
        input.readMessage(this.c);
        break;
      case 32: 
        this.d = Boolean.valueOf(input.readBool());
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
      output.writeMessage(2, this.b);
    }
    if (this.c != null) {
      output.writeMessage(3, this.c);
    }
    if (this.d != null) {
      output.writeBool(4, this.d.booleanValue());
    }
    // Unknown fields are written after field 4.
    super.writeTo(output);
  }
  
  /**
   * Must count exactly what writeTo writes, under the same null checks.
   */
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    if (this.b != null) {
      // computeMessageSize counts the tag, the length prefix and the nested message's own size.
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.c);
    }
    if (this.d != null)
    {
      // A boolean value always takes one byte.
      size += CodedOutputByteBufferNano.computeTagSize(4) + 1;
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof kl)) {
      return false;
    }
    kl other = (kl)object;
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
    // Seeded with 527 and the class name. a, b, c, d and any non-empty unknown data are then
    // folded in with factor 31, with nulls adding 0.
    return (((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + (this.d == null ? 0 : this.d.hashCode())) * 31
      + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
