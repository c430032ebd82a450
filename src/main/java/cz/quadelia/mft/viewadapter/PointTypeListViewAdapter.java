/*
 * Shows StateDto items as selectable rows, each with its name and a color swatch, and remembers
 * the last tapped position for getSelectedItem. getView highlights the row at that position and
 * clears the others. A row's click handler resets every visible child of the parent before
 * highlighting the tapped row.
 */
package cz.quadelia.mft.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.dto.StateDto;

import java.util.ArrayList;

public class PointTypeListViewAdapter extends ArrayAdapter<StateDto> {
    /**
     * Selection starts at the first item. getSelectedItem gives null when the list is empty.
     */
    private int selectedItemPosition = 0;
    private final ArrayList<StateDto> mValues;
    private Context context;

    public PointTypeListViewAdapter(Context context, ArrayList<StateDto> items) {
        // Resource 0 is never inflated, because getView inflates its own row layout.
        super(context, 0, items);
        this.mValues = items;
        this.context = context;
    }

    public StateDto getSelectedItem() {
        // Assumes selectedItemPosition still fits the list; it holds 0 or a tapped position.
        return mValues.isEmpty() ? null : mValues.get(selectedItemPosition);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        StateDto state = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_point_new_state_item, parent, false);
        }

        TextView stateName = convertView.findViewById(R.id.state_name);
        View currentStateColor = convertView.findViewById(R.id.current_state_color);

        stateName.setText(state.name);

        // A non-null color must be one Color.parseColor accepts, or it throws.
        if (state.color != null)
            currentStateColor.setBackgroundColor(Color.parseColor(state.color));
        else
            currentStateColor.setBackgroundColor(Color.TRANSPARENT);

        // The selected item is highlighted; a recycled row loses the highlight of its old item
        if (position == selectedItemPosition)
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay_light));
        else
            convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time and the handler is replaced on every getView,
                // so a recycled row selects its current item.
                selectedItemPosition = position;

                // Only attached rows are cleared here; rows bound later take their background from
                // the check in getView.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }

                v.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay_light));
            }
        });

        return convertView;
    }
}
