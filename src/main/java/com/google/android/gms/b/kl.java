package com.google.android.gms.b;

public final class kl
  extends lr<kl>
{
  /**
   * Volatile so the double-checked lock publishes the array fully built. A zero-length array is
   * shared because it has nothing to change.
   */
  private static volatile kl[] e;
  public kq c = null;
  public Boolean d = null;
  public kq b = null;
  public Integer a = null;
  
  public kl()
  {
    this.H = null;
    this.I = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kl[] a()
  {
    if (e == null) {
      synchronized (lv.b)
      {
        if (e == null) {
          e = new kl[0];
        }
      }
    }
    return e;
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
      case 8: 
        this.a = Integer.valueOf(input.f());
        break;
      // Tags 18 and 26 are fields 2 and 3, both holding kq. Each field keeps its own object,
      // created on first sight and reused if the field appears again.
      case 18: 
        if (this.b == null) {
          this.b = new kq();
        }
        input.a(this.b);
        break;
      case 26: 
        if (this.c == null) {
          this.c = new kq();
        }
        input.a(this.c);
        break;
      // Tag 32 is field 4 (32 >> 3) with wire type 0, read as a boolean.
      case 32: 
        this.d = Boolean.valueOf(input.d());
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
      output.a(3, this.c);
    }
    if (this.d != null) {
      output.a(4, this.d.booleanValue());
    }
    super.a(output);
  }
  
  /**
   * Must count exactly what a(lp) writes, under the same null checks.
   */
  protected final int b()
  {
    int i = super.b();
    if (this.a != null) {
      i += lp.b(1, this.a.intValue());
    }
    if (this.b != null) {
      i += lp.b(2, this.b);
    }
    if (this.c != null) {
      i += lp.b(3, this.c);
    }
    if (this.d != null)
    {
      this.d.booleanValue();
      // A boolean value always takes one byte.
      i += lp.b(4) + 1;
    }
    return i;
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
    // 527 is 17 * 31. Fields are hashed in the order equals() compares them.
    return (((((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode())) * 31 + (this.c == null ? 0 : this.c.hashCode())) * 31
      + (this.d == null ? 0 : this.d.hashCode())) * 31
      + ((this.H != null) && (!this.H.b()) ? this.H.hashCode() : 0);
  }
}
