/*
 * Shows a dialog that edits the name and color of a StateDto, or of a new one preset to the accent
 * color when none is given. newInstance stores the listener, context and state in plain fields.
 * onSaveInstanceState keeps only the state, as Gson JSON, and when the system recreates the
 * fragment, onCreateDialog restores it and takes the host activity as the listener. The color
 * picker writes into mState as soon as a color is chosen, while the name is copied only on Save.
 * Save and Delete hand the whole fragment to the listener, which reads mState from it.
 */
package cz.quadelia.mft.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;

import cz.quadelia.mft.R;
import cz.quadelia.mft.dto.StateDto;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class StateDialogFragment extends AppCompatDialogFragment {
    @SuppressWarnings("unused")
    public static StateDialogFragment newInstance(StateDialogListener listener, Context context, StateDto state) {
        StateDialogFragment fragment = new StateDialogFragment();
        fragment.mListener = listener;
        fragment.context = context;
        fragment.mState = state;

        return fragment;
    }

    public interface StateDialogListener {
        public void onDialogPositiveClick(StateDialogFragment dialog);
        public void onDialogNeutralClick(StateDialogFragment dialog);
    }

    public Context context;

    public StateDialogListener mListener;
    public StateDto mState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mState survives recreation; the listener and context are rebuilt from the activity
        // in onCreateDialog.
        outState.putString("state", new Gson().toJson(mState));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (e.g. on rotation): the fields set by newInstance are restored.
        if (mListener == null) {
            context = getActivity();
            // The host activity must implement StateDialogListener, or this cast throws
            // ClassCastException.
            mListener = (StateDialogListener) getActivity();
            if (savedInstanceState != null)
                mState = new Gson().fromJson(savedInstanceState.getString("state"), StateDto.class);
        }
        PreferenceManager.getDefaultSharedPreferences(this.context);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_state_dialog_title);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_state_edit, null);
        final EditText stateName = layout.findViewById(R.id.state_name);
        final View colorView = layout.findViewById(R.id.state_color);

        // The mask drops the alpha byte, so the string always has six hex digits: 0xFF3F51B5
        // becomes #3F51B5, a form that Color.parseColor below accepts.
        if(mState == null)
            mState = new StateDto(null, null, null, String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.colorAccent))), getResources().getColor(R.color.colorAccent));

        colorView.setBackgroundColor(Color.parseColor(mState.color));
        if(mState.name != null && !mState.name.isEmpty())
            stateName.setText(mState.name);

        //Setup color picker view
        final ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title, getResources().getIntArray(R.array.default_rainbow), Color.parseColor(mState.color), 5, 2);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Uses the same six-digit string form as the default, while type receives the full
                // int, including alpha.
                mState.color = String.format("#%06X", (0xFFFFFF & color));
                mState.type = color;

                colorView.setBackgroundColor(color);
            }
        });
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is shown through the activity's framework fragment manager, not
                // through this support fragment's manager.
                colorPickerDialog.show(getActivity().getFragmentManager(), "color_dialog_test");
            }
        });

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The typed name reaches mState only here; cancelling leaves the name untouched
                // but keeps any color already picked.
                mState.name = stateName.getText().toString();
                mListener.onDialogPositiveClick(StateDialogFragment.this);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                StateDialogFragment.this.getDialog().cancel();
            }
        });

        // Delete is offered only for a state that has an idSta.
        if(mState.idSta != null) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    StateDialogFragment.this.mListener.onDialogNeutralClick(StateDialogFragment.this);
                }
            });
        }

        builder.setView(layout);

        AlertDialog dialog = builder.create();

        //Show the keyboard when dialog is opened
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }
}
