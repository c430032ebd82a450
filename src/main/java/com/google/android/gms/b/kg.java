package com.google.android.gms.b;

public final class kg
  extends lr<kg>
{
  /**
   * Volatile so the double-checked lock in a() hands every thread a fully built array. A
   * zero-length array has nothing to change, so one instance can be shared.
   */
  private static volatile kg[] d;
  public ke c = null;
  public String b = null;
  public Integer a = null;
  
  public kg()
  {
    this.H = null;
    this.I = -1;
  }
  
  // Lazily creates the shared empty array.
  public static kg[] a()
  {
    if (d == null) {
      synchronized (lv.b)
      {
        if (d == null) {
          d = new kg[0];
        }
      }
    }
    return d;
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
      // Tag 0 ends parsing and returns this object.
      case 0: 
        return this;
      case 8: 
        this.a = Integer.valueOf(input.f());
        break;
      case 18: 
        this.b = input.e();
        break;
      // Tag 26 is field 3 (26 >> 3) with wire type 2 (26 & 7). An existing c is reused, not
      // replaced, so a second occurrence is read into the same object.
      case 26: 
        if (this.c == null) {
          this.c = new ke();
        }
        input.a(this.c);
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
    super.a(output);
  }
  
  /**
   * Must count exactly the fields a(lp) writes, under the same null checks.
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
    return i;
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
    // 527 is 17 * 31. The class name keeps objects of other types with equal fields apart.
    int i = ((527 + getClass().getName().hashCode()) * 31 + (this.a == null ? 0 : this.a.hashCode())) * 31
      + (this.b == null ? 0 : this.b.hashCode());
    ke nested = this.c;
    return (i * 31 + (nested == null ? 0 : nested.hashCode())) * 31
      + ((this.H != null) && (!this.H.b()) ? this.H.hashCode() : 0);
  }
}
