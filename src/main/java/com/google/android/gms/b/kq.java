package com.google.android.gms.b;

/**
 * Both lists are read from two encodings: one value per tag (tags 8 and 16) or packed in a
 * length-delimited run (tags 10 and 18). New values always go after any values already present.
 */
public final class kq extends lr<kq> {
    public long[] a = ma.b;
    public long[] b = ma.b;

    public kq() {
        this.H = null;
        this.I = -1;
    }

    @Override
    public final lx a(lo input) {
        while (true) {
            int tag = input.a();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                // Same one-per-tag scheme as in kp. The tag after the last value is left for the
                // outer loop to read.
                int count = ma.a(input, 8);
                int length = this.a == null ? 0 : this.a.length;
                long[] merged = new long[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.a, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = input.g();
                    input.a();
                    length++;
                }
                merged[length] = input.g();
                this.a = merged;
            } else if (tag == 10) {
                // packed encoding: count the values first, then rewind and read them
                int previousLimit = input.c(input.f());
                int start = input.k();
                int count = 0;
                while (input.j() > 0) {
                    input.g();
                    count++;
                }
                input.e(start);
                int length = this.a == null ? 0 : this.a.length;
                // The first pass fixed count, so merged fits exactly. For example, 2 existing
                // values plus a packed run of 3 give 5 slots.
                long[] merged = new long[(length + count)];
                if (length != 0) {
                    System.arraycopy(this.a, 0, merged, 0, length);
                }
                while (length < merged.length) {
                    merged[length] = input.g();
                    length++;
                }
                this.a = merged;
                // previousLimit, taken before the run, is handed back once the run is read, so
                // later tags are read as they were before it.
                input.d(previousLimit);
            } else if (tag == 16) {
                int count = ma.a(input, 16);
                int length = this.b == null ? 0 : this.b.length;
                long[] merged = new long[(count + length)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    merged[length] = input.g();
                    input.a();
                    length++;
                }
                merged[length] = input.g();
                this.b = merged;
            } else if (tag == 18) {
                // 18 = 2 * 8 + 2: the packed form of field 2, handled like tag 10.
                int previousLimit = input.c(input.f());
                int start = input.k();
                int count = 0;
                while (input.j() > 0) {
                    input.g();
                    count++;
                }
                input.e(start);
                int length = this.b == null ? 0 : this.b.length;
                long[] merged = new long[(length + count)];
                if (length != 0) {
                    System.arraycopy(this.b, 0, merged, 0, length);
                }
                while (length < merged.length) {
                    merged[length] = input.g();
                    length++;
                }
                this.b = merged;
                input.d(previousLimit);
            } else if (!super.a(input, tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void a(lp output) throws lq {
        // Output always uses one tag per value, never the packed form, so reading this class's own
        // output takes the tag 8 and 16 branches.
        if (this.a != null && this.a.length > 0) {
            for (int index = 0; index < this.a.length; index++) {
                output.a(1, this.a[index]);
            }
        }
        if (this.b != null && this.b.length > 0) {
            for (int index = 0; index < this.b.length; index++) {
                output.a(2, this.b[index]);
            }
        }
        super.a(output);
    }

    @Override
    protected final int b() {
        int size = super.b();
        int index = 0;
        if (this.a != null && this.a.length > 0) {
            int dataSize = 0;
            for (int position = 0; position < this.a.length; position++) {
                dataSize += lp.a(this.a[position]);
            }
            // Each value carries a one-byte tag, because tags 8 and 16 are both below 128. So the
            // tag bytes come to length * 1.
            size = size + dataSize + (this.a.length * 1);
        }
        if (this.b == null || this.b.length <= 0) {
            return size;
        }
        int dataSize = 0;
        while (index < this.b.length) {
            dataSize += lp.a(this.b[index]);
            index++;
        }
        return size + dataSize + (this.b.length * 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof kq)) {
            return false;
        }
        kq other = (kq) obj;
        if (!lv.a(this.a, other.a)) {
            return false;
        }
        if (!lv.a(this.b, other.b)) {
            return false;
        }
        return (this.H == null || this.H.b()) ? other.H == null || other.H.b() : this.H.equals(other.H);
    }

    @Override
    public final int hashCode() {
        // The terms are in a different order from kp's formula, but addition gives the same value.
        // H is counted under the same condition equals uses.
        return (((((getClass().getName().hashCode() + 527) * 31) + lv.a(this.a)) * 31) + lv.a(this.b)) * 31 + ((this.H == null || this.H.b()) ? 0 : this.H.hashCode());
    }
}
