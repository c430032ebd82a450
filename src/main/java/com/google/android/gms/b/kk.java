/*
 * Holds a message with two strings, in fields 1 and 2, each null when unset, and supplies a shared
 * empty array that kj uses for its repeated field 4. Parsing overwrites each field on every
 * occurrence of its tag. writeTo emits the set fields and then the unknown ones, and
 * computeSerializedSize counts the same bytes. equals and hashCode compare both strings and any
 * non-empty unknown data.
 */
package com.google.android.gms.b;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class kk
  extends ExtendableMessageNano<kk>
{
  /**
   * Created once by emptyArray(); kj starts its field 4 array from it.
   */
  private static volatile kk[] _emptyArray;
  public String a = null;
  public String b = null;
  
  public kk()
  {
    this.unknownFieldData = null;
    this.cachedSize = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kk[] emptyArray()
  {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null) {
          _emptyArray = new kk[0];
        }
      }
    }
    return _emptyArray;
  }
  
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
  {
    for (;;)
    {
      // Tag 10 is field 1 and 18 is field 2, both length-delimited; 0 ends the input.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // Other tags are saved in unknownFieldData, and a false return stops parsing.
        if (!super.storeUnknownField(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      case 10: 
        this.a = input.readString();
        break;
      case 18: 
        // A later tag 18 replaces the earlier string; strings are not merged.
        this.b = input.readString();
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
      output.writeString(2, this.b);
    }
    // Unknown fields come after fields 1 and 2 so they round-trip.
    super.writeTo(output);
  }
  
  /**
   * Must stay in step with writeTo, field for field.
   */
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
    }
    return size;
  }
  
  public final boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof kk)) {
      return false;
    }
    kk other = (kk)object;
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
    // Starts at 527 and adds the class name. It then folds in a, b and any non-empty unknown data
    // with factor 31; nulls add 0.
    return (((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31
      + ((this.unknownFieldData != null) && (!this.unknownFieldData.isEmpty()) ? this.unknownFieldData.hashCode() : 0);
  }
}
