/*
 * Holds integer constants: one int array and three indices, 0 to 2, into it, one for each
 * attribute name.
 */
package me.grantland.widget;

public final class b_2 {
    public static final class a_2 {
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        public static final int[] AutofitTextView = new int[]{2130968855, 2130968877, 2130968904};
    }
}
