/*
 * Stand-in for the color-picker library's ColorPickerDialog (org.xdty.preference.colorpicker), which is
 * not served here: a dialog showing the colours as square swatches in rows of `columns`, the selected
 * one ticked. Tapping a swatch tells the listener its colour and closes the dialog.
 */
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class ColorPickerDialog extends DialogFragment {
	private ColorPickerSwatch.OnColorSelectedListener listener;

	public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		Bundle args = new Bundle();
		args.putInt("title_id", titleResId);
		args.putIntArray("colors", colors);
		args.putInt("selected_color", selectedColor);
		args.putInt("columns", columns);
		args.putInt("size", size);
		ColorPickerDialog dialog = new ColorPickerDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// size 1 makes large swatches, 2 small ones
		int side = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				args.getInt("size") == 1 ? 64 : 48, getResources().getDisplayMetrics()));
		int margin = side / 8;
		GridLayout grid = new GridLayout(getActivity());
		grid.setColumnCount(args.getInt("columns"));
		grid.setPadding(margin, margin, margin, margin);
		for (final int color : args.getIntArray("colors")) {
			TextView swatch = new TextView(getActivity());
			swatch.setBackgroundColor(color);
			swatch.setGravity(Gravity.CENTER);
			swatch.setTextColor(Color.WHITE);
			if (color == args.getInt("selected_color"))
				swatch.setText("\u2713");
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is not kept when the dialog is made again, e.g. after a rotation.
					if (listener != null)
						listener.onColorSelected(color);
					dismiss();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = side;
			params.height = side;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(swatch, params);
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt("title_id"))
				.setView(grid)
				.create();
	}
}
