/*
 * Shows a list of StateDto items using a layout id supplied by the caller, and reports taps to an
 * IStateSelectorListener. The ViewHolder looks up the name, colour swatch and tools button by id,
 * and any of them may be null, so one adapter can serve layouts that omit some of these views.
 * addItem and removeItem change the caller's list in place and send the matching single-row
 * notification.
 */
package cz.quadelia.mft.viewadapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.interfaces.IStateSelectorListener;
import cz.quadelia.mft.dto.StateDto;

import java.util.ArrayList;

/**
 * Adapter that displays {@link StateDto} items and makes a call to the
 * specified {@link IStateSelectorListener}.
 */
public class StateListRecyclerViewAdapter extends RecyclerView.Adapter<StateListRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, used directly; addItem and removeItem change it.
     */
    private final ArrayList<StateDto> mValues;
    private IStateSelectorListener mListener;
    private int mLayoutId;
    /**
     * Holds only the most recently inflated row view.
     */
    View view;

    public StateListRecyclerViewAdapter(ArrayList<StateDto> items, int layoutId, IStateSelectorListener listener) {
        mValues = items;
        mLayoutId = layoutId;
        mListener = listener;
    }

    /**
     * Appends at the end and notifies the new last index; with 3 items, the new item is inserted
     * and notified at position 3.
     */
    public void addItem(StateDto state) {
        mValues.add(mValues.size(), state);
        notifyItemInserted(mValues.size()-1);
    }

    /**
     * Matches with StateDto.equals and returns -1 when absent.
     */
    public int getIndex(StateDto state){
        return mValues.indexOf(state);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StateDto state = mValues.get(position);
        holder.mItem = state;
        // The null checks let layouts without a name, swatch or tools button reuse this adapter.
        if(holder.mStateName != null)
            holder.mStateName.setText(state.name);
        if(holder.mStateColor != null){
            if(state.color != null){
                // state.color is a colour string such as "#FF0000"; Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse.
                holder.mStateColor.setBackgroundColor(Color.parseColor(state.color));
            } else {
                holder.mStateColor.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // A new listener is attached on every bind and reads holder.mItem at click time, so a
        // recycled holder reports its current state.
        if (holder.mMoreButton != null)
            holder.mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the listener that an item has been selected.
                        mListener.onStateSelected(holder.mItem);
                    }
                }
            });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onStateSelected(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Removes only the first equal item; when no item matches, it returns false and sends no
     * notification.
     */
    public boolean removeItem(StateDto itemToRemove) {
        int index = mValues.indexOf(itemToRemove);

        if(index > -1){
            mValues.remove(index);
            notifyItemRemoved(index);
            return true;
        }

        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mStateName;
        public final View mStateColor;
        public final ImageButton mMoreButton;
        public StateDto mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mStateName = view.findViewById(R.id.state_name);
            mStateColor = view.findViewById(R.id.current_state_color);
            mMoreButton = view.findViewById(R.id.tools_button);
        }
    }
}
