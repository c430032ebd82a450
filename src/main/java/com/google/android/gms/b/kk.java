package com.google.android.gms.b;

public final class kk
  extends lr<kk>
{
  /**
   * Volatile so the double-checked lock publishes the array fully built. One zero-length array can
   * be shared because it has no elements to change.
   */
  private static volatile kk[] c;
  public String a = null;
  public String b = null;
  
  public kk()
  {
    this.H = null;
    this.I = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kk[] a()
  {
    if (c == null) {
      synchronized (lv.b)
      {
        if (c == null) {
          c = new kk[0];
        }
      }
    }
    return c;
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
      // Tags 10 and 18 are fields 1 and 2 (tag >> 3), both wire type 2 (tag & 7). A repeated
      // occurrence overwrites the earlier string.
      case 10: 
        this.a = input.e();
        break;
      case 18: 
        this.b = input.e();
      }
    }
  }
  
  /**
   * Null strings are omitted. Superclass data is written last.
   */
  public final void a(lp output)
    throws lq
  {
    if (this.a != null) {
      output.a(1, this.a);
    }
    if (this.b != null) {
      output.a(2, this.b);
    }
    super.a(output);
  }
  
  /**
   * Must stay in step with a(lp), field for field.
   */
  protected final int b()
  {
    int i = super.b();
    if (this.a != null) {
      i += lp.b(1, this.a);
    }
    if (this.b != null) {
      i += lp.b(2, this.b);
    }
    return i;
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
    // An H whose b() returns true counts as equal to a null H, and hashCode() scores both as 0.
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
    return (((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31
      + ((this.H != null) && (!this.H.b()) ? this.H.hashCode() : 0);
  }
}
