package com.google.android.gms.b;

public final class kh
  extends lr<kh>
{
  public String b = null;
  public Integer a = null;
  public Boolean c = null;
  public String[] d = ma.f;
  
  public kh()
  {
    this.H = null;
    this.I = -1;
  }
  
  public final lx a(lo input)
  {
    for (;;)
    {
      int tag = input.a();
      switch (tag)
      {
      default: 
        if (!super.a(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      // Tag 8 is field 1 as a varint. Only values 0 to 6 are stored; any other value throws into
      // the catch below.
      case 8: 
        // The position is captured before the value is read so the catch block can hand it back to
        // input.
        int position = input.k();
        try
        {
          int value = input.f();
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
            throw new IllegalArgumentException(value + " is not a valid enum MatchType");
          }
        }
        catch (IllegalArgumentException e)
        {
          // Unrecognized enum values are kept as unknown fields.
          input.e(position);
          a(input, tag);
        }
        break;
      case 18: 
        this.b = input.e();
        break;
      case 24: 
        this.c = Boolean.valueOf(input.d());
        break;
      // Tag 34 is field 4, wire type 2, repeated. The array grows by count and old entries are
      // copied to the front, so later occurrences append instead of replacing.
      case 34: 
        int count = ma.a(input, 34);
        int k = this.d == null ? 0 : this.d.length;
        String[] array = new String[count + k];
        if (k != 0) {
          System.arraycopy(this.d, 0, array, 0, k);
        }
        // Each element but the last is followed by input.a(), which moves past the next element's
        // tag. For the last element, the call at the top of the outer loop reads whatever tag
        // follows.
        for (; k < array.length - 1; k++)
        {
          array[k] = input.e();
          input.a();
        }
        array[k] = input.e();
        this.d = array;
      }
    }
  }
  
  public final void a(lp output)
    throws lq
  {
    if (this.a != null) {
      output.a(1, this.a.intValue());
    }
    if (this.b != null) {
      output.a(2, this.b);
    }
    if (this.c != null) {
      output.a(3, this.c.booleanValue());
    }
    // Null entries are skipped, so they are lost after a write and read.
    if ((this.d != null) && (this.d.length > 0)) {
      for (int i = 0; i < this.d.length; i++)
      {
        String str = this.d[i];
        if (str != null) {
          output.a(4, str);
        }
      }
    }
    super.a(output);
  }
  
  protected final int b()
  {
    int i = super.b();
    if (this.a != null) {
      i += lp.b(1, this.a.intValue());
    }
    if (this.b != null) {
      i += lp.b(2, this.b);
    }
    if (this.c != null)
    {
      this.c.booleanValue();
      // A boolean value always takes one byte.
      i += lp.b(3) + 1;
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
          dataSize += lp.a(str);
        }
      }
      // Each non-null string adds one tag byte, since tag 34 is below 128 and fits in a single
      // varint byte. For example, three strings add 3 plus their data sizes.
      i = i + dataSize + 1 * count;
    }
    return i;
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
    if (!lv.a(this.d, other.d)) {
      return false;
    }
    if ((this.H != null) && (!this.H.b())) {
      return this.H.equals(other.H);
    }
    if (other.H != null) {
      return other.H.b();
    }
    return true;
  }
  
  public final int hashCode()
  {
    // a.intValue() equals Integer.hashCode(), so this agrees with equals() on a.
    return (((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.intValue())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + lv.a(this.d)) * 31 + ((this.H != null) && (!this.H.b()) ? this.H.hashCode() : 0);
  }
}
