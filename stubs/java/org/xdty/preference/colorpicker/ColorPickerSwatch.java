/*
 * Stand-in for the color-picker library's ColorPickerSwatch (org.xdty.preference.colorpicker), which is
 * not served here: it holds the listener ColorPickerDialog tells of the colour picked.
 */
package org.xdty.preference.colorpicker;

public class ColorPickerSwatch {
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
}
