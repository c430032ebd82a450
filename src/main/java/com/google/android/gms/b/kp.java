package com.google.android.gms.b;

/**
 * Every field is handled in five places: parse, write, size, equals and hashCode. Adding or
 * renumbering a field means updating all five, or written bytes stop matching the computed size.
 * Each tag is field number * 8 + wire type; for example 8 = 1 * 8 + 0 and 18 = 2 * 8 + 2.
 */
public final class kp extends lr<kp> {
    /**
     * Volatile, so a thread that sees J non-null also sees the finished array under the
     * double-checked lock in a().
     */
    private static volatile kp[] J;
    public Integer a = null;
    public km[] b = km.a();
    public kr[] c = kr.a();
    public Long d = null;
    public Long e = null;
    public Long f = null;
    public Long g = null;
    public Long h = null;
    public String i = null;
    public String j = null;
    public String k = null;
    public String l = null;
    public Integer m = null;
    public String n = null;
    public String o = null;
    public String p = null;
    public Long q = null;
    public Long r = null;
    public String s = null;
    public Boolean t = null;
    public String u = null;
    public Long v = null;
    public Integer w = null;
    public String x = null;
    public String y = null;
    public Boolean z = null;
    public kl[] A = kl.a();
    public String B = null;
    public Integer C = null;
    private Integer K = null;
    private Integer L = null;
    public String D = null;
    public Long E = null;
    public Long F = null;
    public String G = null;

    public kp() {
        this.H = null;
        this.I = -1;
    }

    /**
     * Every caller gets the same instance. This is harmless only because the array has length zero
     * and nothing can be stored in it.
     */
    public static kp[] a() {
        if (J == null) {
            synchronized (lv.b) {
                // Checked again under the lock, so two racing threads do not each publish their
                // own array.
                if (J == null) {
                    J = new kp[0];
                }
            }
        }
        return J;
    }

    @Override
    public final lx a(lo input) {
        while (true) {
            int tag = input.a();
            // A tag of 0 ends the message, and the fields read so far are kept.
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.a = input.f();
            } else if (tag == 18) {
                // Repeated fields are appended, not replaced. If b already holds 2 elements and
                // count is 3, merged has 5 slots and slots 2 to 4 are parsed here.
                int count = ma.a(input, 18);
                int length = this.b == null ? 0 : this.b.length;
                km[] merged = new km[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                // Each element except the last reads the following tag, which has to repeat the
                // same tag for the run to continue.
                while (length < merged.length - 1) {
                    merged[length] = new km();
                    input.a(merged[length]);
                    input.a();
                    length++;
                }
                // the tag after the last element is read by the outer loop
                merged[length] = new km();
                input.a(merged[length]);
                this.b = merged;
            } else if (tag == 26) {
                int count = ma.a(input, 26);
                int length = this.c == null ? 0 : this.c.length;
                kr[] merged = new kr[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.c, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = new kr();
                    input.a(merged[length]);
                    input.a();
                    length++;
                }
                merged[length] = new kr();
                input.a(merged[length]);
                this.c = merged;
            } else if (tag == 32) {
                this.d = input.g();
            } else if (tag == 40) {
                this.e = input.g();
            } else if (tag == 48) {
                this.f = input.g();
            } else if (tag == 56) {
                // Tag 56 is field 7 and goes to h. The field g is declared earlier but has field
                // number 26 (tag 208), so declaration order is not field order.
                this.h = input.g();
            } else if (tag == 66) {
                this.i = input.e();
            } else if (tag == 74) {
                this.j = input.e();
            } else if (tag == 82) {
                this.k = input.e();
            } else if (tag == 90) {
                this.l = input.e();
            } else if (tag == 96) {
                this.m = input.f();
            } else if (tag == 106) {
                this.n = input.e();
            } else if (tag == 114) {
                this.o = input.e();
            } else if (tag == 130) {
                // 130 = 16 * 8 + 2. No tag is listed for field 15, so field 15 goes to super.a
                // like any other unlisted tag.
                this.p = input.e();
            } else if (tag == 136) {
                this.q = input.g();
            } else if (tag == 144) {
                this.r = input.g();
            } else if (tag == 154) {
                this.s = input.e();
            } else if (tag == 160) {
                this.t = input.d();
            } else if (tag == 170) {
                this.u = input.e();
            } else if (tag == 176) {
                this.v = input.g();
            } else if (tag == 184) {
                this.w = input.f();
            } else if (tag == 194) {
                this.x = input.e();
            } else if (tag == 202) {
                this.y = input.e();
            } else if (tag == 208) {
                // 208 = 26 * 8 + 0, the varint tag for g.
                this.g = input.g();
            } else if (tag == 224) {
                this.z = input.d();
            } else if (tag == 234) {
                // 234 = 29 * 8 + 2; this block fills A the same way b and c are filled above.
                int count = ma.a(input, 234);
                int length = this.A == null ? 0 : this.A.length;
                kl[] merged = new kl[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.A, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = new kl();
                    input.a(merged[length]);
                    input.a();
                    length++;
                }
                merged[length] = new kl();
                input.a(merged[length]);
                this.A = merged;
            } else if (tag == 242) {
                this.B = input.e();
            } else if (tag == 248) {
                this.C = input.f();
            } else if (tag == 256) {
                // K and L are private but are still parsed, written, sized and compared like the
                // public fields.
                this.K = input.f();
            } else if (tag == 264) {
                this.L = input.f();
            } else if (tag == 274) {
                this.D = input.e();
            } else if (tag == 280) {
                this.E = input.g();
            } else if (tag == 288) {
                this.F = input.g();
            } else if (tag == 298) {
                this.G = input.e();
            } else if (!super.a(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void a(lp output) throws lq {
        // Null fields are left out of the output. Fields are written in ascending field number, so
        // g goes out as field 26, after y, not next to f.
        if (this.a != null) {
            output.a(1, this.a.intValue());
        }
        if (this.b != null && this.b.length > 0) {
            // Null array elements are skipped both here and in b(), which keeps the two in
            // agreement.
            for (int index = 0; index < this.b.length; index++) {
                km element = this.b[index];
                if (element != null) {
                    output.a(2, element);
                }
            }
        }
        if (this.c != null && this.c.length > 0) {
            for (int index = 0; index < this.c.length; index++) {
                kr element = this.c[index];
                if (element != null) {
                    output.a(3, element);
                }
            }
        }
        if (this.d != null) {
            output.b(4, this.d.longValue());
        }
        if (this.e != null) {
            output.b(5, this.e.longValue());
        }
        if (this.f != null) {
            output.b(6, this.f.longValue());
        }
        if (this.h != null) {
            output.b(7, this.h.longValue());
        }
        if (this.i != null) {
            output.a(8, this.i);
        }
        if (this.j != null) {
            output.a(9, this.j);
        }
        if (this.k != null) {
            output.a(10, this.k);
        }
        if (this.l != null) {
            output.a(11, this.l);
        }
        if (this.m != null) {
            output.a(12, this.m.intValue());
        }
        if (this.n != null) {
            output.a(13, this.n);
        }
        if (this.o != null) {
            output.a(14, this.o);
        }
        if (this.p != null) {
            output.a(16, this.p);
        }
        if (this.q != null) {
            output.b(17, this.q.longValue());
        }
        if (this.r != null) {
            output.b(18, this.r.longValue());
        }
        if (this.s != null) {
            output.a(19, this.s);
        }
        if (this.t != null) {
            output.a(20, this.t.booleanValue());
        }
        if (this.u != null) {
            output.a(21, this.u);
        }
        if (this.v != null) {
            output.b(22, this.v.longValue());
        }
        if (this.w != null) {
            output.a(23, this.w.intValue());
        }
        if (this.x != null) {
            output.a(24, this.x);
        }
        if (this.y != null) {
            output.a(25, this.y);
        }
        if (this.g != null) {
            output.b(26, this.g.longValue());
        }
        if (this.z != null) {
            output.a(28, this.z.booleanValue());
        }
        if (this.A != null && this.A.length > 0) {
            for (int index = 0; index < this.A.length; index++) {
                kl element = this.A[index];
                if (element != null) {
                    output.a(29, element);
                }
            }
        }
        if (this.B != null) {
            output.a(30, this.B);
        }
        if (this.C != null) {
            output.a(31, this.C.intValue());
        }
        if (this.K != null) {
            output.a(32, this.K.intValue());
        }
        if (this.L != null) {
            output.a(33, this.L.intValue());
        }
        if (this.D != null) {
            output.a(34, this.D);
        }
        if (this.E != null) {
            output.b(35, this.E.longValue());
        }
        if (this.F != null) {
            output.b(36, this.F.longValue());
        }
        if (this.G != null) {
            output.a(37, this.G);
        }
        super.a(output);
    }

    @Override
    protected final int b() {
        // The result must equal the exact byte count that a(lp) writes for the same state. Each
        // branch here mirrors one branch there, with the same null checks and field numbers.
        int size = super.b();
        if (this.a != null) {
            size += lp.b(1, this.a.intValue());
        }
        if (this.b != null && this.b.length > 0) {
            for (int index = 0; index < this.b.length; index++) {
                km element = this.b[index];
                if (element != null) {
                    size += lp.b(2, element);
                }
            }
        }
        if (this.c != null && this.c.length > 0) {
            for (int index = 0; index < this.c.length; index++) {
                kr element = this.c[index];
                if (element != null) {
                    size += lp.b(3, element);
                }
            }
        }
        if (this.d != null) {
            size += lp.c(4, this.d.longValue());
        }
        if (this.e != null) {
            size += lp.c(5, this.e.longValue());
        }
        if (this.f != null) {
            size += lp.c(6, this.f.longValue());
        }
        if (this.h != null) {
            size += lp.c(7, this.h.longValue());
        }
        if (this.i != null) {
            size += lp.b(8, this.i);
        }
        if (this.j != null) {
            size += lp.b(9, this.j);
        }
        if (this.k != null) {
            size += lp.b(10, this.k);
        }
        if (this.l != null) {
            size += lp.b(11, this.l);
        }
        if (this.m != null) {
            size += lp.b(12, this.m.intValue());
        }
        if (this.n != null) {
            size += lp.b(13, this.n);
        }
        if (this.o != null) {
            size += lp.b(14, this.o);
        }
        if (this.p != null) {
            size += lp.b(16, this.p);
        }
        if (this.q != null) {
            size += lp.c(17, this.q.longValue());
        }
        if (this.r != null) {
            size += lp.c(18, this.r.longValue());
        }
        if (this.s != null) {
            size += lp.b(19, this.s);
        }
        if (this.t != null) {
            this.t.booleanValue();
            // A boolean payload is always one byte, so its size is the tag size plus 1.
            size += lp.b(20) + 1;
        }
        if (this.u != null) {
            size += lp.b(21, this.u);
        }
        if (this.v != null) {
            size += lp.c(22, this.v.longValue());
        }
        if (this.w != null) {
            size += lp.b(23, this.w.intValue());
        }
        if (this.x != null) {
            size += lp.b(24, this.x);
        }
        if (this.y != null) {
            size += lp.b(25, this.y);
        }
        if (this.g != null) {
            size += lp.c(26, this.g.longValue());
        }
        if (this.z != null) {
            this.z.booleanValue();
            size += lp.b(28) + 1;
        }
        if (this.A != null && this.A.length > 0) {
            for (int index = 0; index < this.A.length; index++) {
                kl element = this.A[index];
                if (element != null) {
                    size += lp.b(29, element);
                }
            }
        }
        if (this.B != null) {
            size += lp.b(30, this.B);
        }
        if (this.C != null) {
            size += lp.b(31, this.C.intValue());
        }
        if (this.K != null) {
            size += lp.b(32, this.K.intValue());
        }
        if (this.L != null) {
            size += lp.b(33, this.L.intValue());
        }
        if (this.D != null) {
            size += lp.b(34, this.D);
        }
        if (this.E != null) {
            size += lp.c(35, this.E.longValue());
        }
        if (this.F != null) {
            size += lp.c(36, this.F.longValue());
        }
        return this.G != null ? size + lp.b(37, this.G) : size;
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in declaration order; the arrays b, c and A go through lv.a instead
        // of equals.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof kp)) {
            return false;
        }
        kp other = (kp) obj;
        if (this.a == null) {
            if (other.a != null) {
                return false;
            }
        } else if (!this.a.equals(other.a)) {
            return false;
        }
        if (!lv.a(this.b, other.b)) {
            return false;
        }
        if (!lv.a(this.c, other.c)) {
            return false;
        }
        if (this.d == null) {
            if (other.d != null) {
                return false;
            }
        } else if (!this.d.equals(other.d)) {
            return false;
        }
        if (this.e == null) {
            if (other.e != null) {
                return false;
            }
        } else if (!this.e.equals(other.e)) {
            return false;
        }
        if (this.f == null) {
            if (other.f != null) {
                return false;
            }
        } else if (!this.f.equals(other.f)) {
            return false;
        }
        if (this.g == null) {
            if (other.g != null) {
                return false;
            }
        } else if (!this.g.equals(other.g)) {
            return false;
        }
        if (this.h == null) {
            if (other.h != null) {
                return false;
            }
        } else if (!this.h.equals(other.h)) {
            return false;
        }
        if (this.i == null) {
            if (other.i != null) {
                return false;
            }
        } else if (!this.i.equals(other.i)) {
            return false;
        }
        if (this.j == null) {
            if (other.j != null) {
                return false;
            }
        } else if (!this.j.equals(other.j)) {
            return false;
        }
        if (this.k == null) {
            if (other.k != null) {
                return false;
            }
        } else if (!this.k.equals(other.k)) {
            return false;
        }
        if (this.l == null) {
            if (other.l != null) {
                return false;
            }
        } else if (!this.l.equals(other.l)) {
            return false;
        }
        if (this.m == null) {
            if (other.m != null) {
                return false;
            }
        } else if (!this.m.equals(other.m)) {
            return false;
        }
        if (this.n == null) {
            if (other.n != null) {
                return false;
            }
        } else if (!this.n.equals(other.n)) {
            return false;
        }
        if (this.o == null) {
            if (other.o != null) {
                return false;
            }
        } else if (!this.o.equals(other.o)) {
            return false;
        }
        if (this.p == null) {
            if (other.p != null) {
                return false;
            }
        } else if (!this.p.equals(other.p)) {
            return false;
        }
        if (this.q == null) {
            if (other.q != null) {
                return false;
            }
        } else if (!this.q.equals(other.q)) {
            return false;
        }
        if (this.r == null) {
            if (other.r != null) {
                return false;
            }
        } else if (!this.r.equals(other.r)) {
            return false;
        }
        if (this.s == null) {
            if (other.s != null) {
                return false;
            }
        } else if (!this.s.equals(other.s)) {
            return false;
        }
        if (this.t == null) {
            if (other.t != null) {
                return false;
            }
        } else if (!this.t.equals(other.t)) {
            return false;
        }
        if (this.u == null) {
            if (other.u != null) {
                return false;
            }
        } else if (!this.u.equals(other.u)) {
            return false;
        }
        if (this.v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!this.v.equals(other.v)) {
            return false;
        }
        if (this.w == null) {
            if (other.w != null) {
                return false;
            }
        } else if (!this.w.equals(other.w)) {
            return false;
        }
        if (this.x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!this.x.equals(other.x)) {
            return false;
        }
        if (this.y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!this.y.equals(other.y)) {
            return false;
        }
        if (this.z == null) {
            if (other.z != null) {
                return false;
            }
        } else if (!this.z.equals(other.z)) {
            return false;
        }
        if (!lv.a(this.A, other.A)) {
            return false;
        }
        if (this.B == null) {
            if (other.B != null) {
                return false;
            }
        } else if (!this.B.equals(other.B)) {
            return false;
        }
        if (this.C == null) {
            if (other.C != null) {
                return false;
            }
        } else if (!this.C.equals(other.C)) {
            return false;
        }
        if (this.K == null) {
            if (other.K != null) {
                return false;
            }
        } else if (!this.K.equals(other.K)) {
            return false;
        }
        if (this.L == null) {
            if (other.L != null) {
                return false;
            }
        } else if (!this.L.equals(other.L)) {
            return false;
        }
        if (this.D == null) {
            if (other.D != null) {
                return false;
            }
        } else if (!this.D.equals(other.D)) {
            return false;
        }
        if (this.E == null) {
            if (other.E != null) {
                return false;
            }
        } else if (!this.E.equals(other.E)) {
            return false;
        }
        if (this.F == null) {
            if (other.F != null) {
                return false;
            }
        } else if (!this.F.equals(other.F)) {
            return false;
        }
        if (this.G == null) {
            if (other.G != null) {
                return false;
            }
        } else if (!this.G.equals(other.G)) {
            return false;
        }
        // A null H and an H whose b() returns true count as the same. Two messages differing only
        // in that way are equal.
        return (this.H == null || this.H.b()) ? other.H == null || other.H.b() : this.H.equals(other.H);
    }

    @Override
    public final int hashCode() {
        // 527 is 17 * 31, and each field adds its hash after a multiply by 31; int overflow simply
        // wraps. H adds to the hash only under the same condition equals uses, so equal objects
        // get equal hashes.
        return ((((((((((((((((((((((((((((((((((((527 + getClass().getName().hashCode()) * 31
                + (a == null ? 0 : a.hashCode())) * 31 + lv.a(b)) * 31 + lv.a(c)) * 31 + (d == null ? 0 : d.hashCode()))
                * 31 + (e == null ? 0 : e.hashCode())) * 31 + (f == null ? 0 : f.hashCode())) * 31
                + (g == null ? 0 : g.hashCode())) * 31 + (h == null ? 0 : h.hashCode())) * 31
                + (i == null ? 0 : i.hashCode())) * 31 + (j == null ? 0 : j.hashCode())) * 31
                + (k == null ? 0 : k.hashCode())) * 31 + (l == null ? 0 : l.hashCode())) * 31
                + (m == null ? 0 : m.hashCode())) * 31 + (n == null ? 0 : n.hashCode())) * 31
                + (o == null ? 0 : o.hashCode())) * 31 + (p == null ? 0 : p.hashCode())) * 31
                + (q == null ? 0 : q.hashCode())) * 31 + (r == null ? 0 : r.hashCode())) * 31
                + (s == null ? 0 : s.hashCode())) * 31 + (t == null ? 0 : t.hashCode())) * 31
                + (u == null ? 0 : u.hashCode())) * 31 + (v == null ? 0 : v.hashCode())) * 31
                + (w == null ? 0 : w.hashCode())) * 31 + (x == null ? 0 : x.hashCode())) * 31
                + (y == null ? 0 : y.hashCode())) * 31 + (z == null ? 0 : z.hashCode())) * 31 + lv.a(A)) * 31
                + (B == null ? 0 : B.hashCode())) * 31 + (C == null ? 0 : C.hashCode())) * 31
                + (K == null ? 0 : K.hashCode())) * 31 + (L == null ? 0 : L.hashCode())) * 31
                + (D == null ? 0 : D.hashCode())) * 31 + (E == null ? 0 : E.hashCode())) * 31
                + (F == null ? 0 : F.hashCode())) * 31 + (G == null ? 0 : G.hashCode())) * 31
                + (H != null && !H.b() ? H.hashCode() : 0);
    }
}
