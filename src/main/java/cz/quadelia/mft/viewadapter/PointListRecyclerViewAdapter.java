/*
 * Lists PointDto items in a RecyclerView with a caller-chosen row layout. A bound row shows the
 * point's name, a color swatch, the name of the configured state with the same color, and the
 * coordinates. Tapping the row or its tools button toggles a tools panel whose delete and
 * show-on-map actions go to the IPointSelectorListener. The list is shared with the caller, and
 * addItem and removeItem change it and notify the exact position.
 */
package cz.quadelia.mft.viewadapter;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.interfaces.IPointSelectorListener;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.StateDto;

import java.util.ArrayList;

public class PointListRecyclerViewAdapter extends RecyclerView.Adapter<PointListRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<PointDto> mValues;
    /**
     * Inflated for every row, so this layout must contain every id the ViewHolder looks up.
     */
    private int mLayoutId;
    private IPointSelectorListener mListener;

    View view;

    public PointListRecyclerViewAdapter(ArrayList<PointDto> items, int layout, IPointSelectorListener listener) {
        mValues = items;
        mLayoutId = layout;
        mListener = listener;
    }

    public void addItem(PointDto point)
    {
        // Appends at the end, so the new item sits at size - 1: with three items it lands at index
        // 3 and position 3 is notified.
        mValues.add(mValues.size(), point);
        notifyItemInserted(mValues.size() - 1);
    }

    public int getIndex(PointDto point)
    {
        // indexOf compares with equals, so the result depends on PointDto's equality; -1 means
        // absent.
        return mValues.indexOf(point);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mPointName.setText(holder.mItem.name);

        // A non-empty color must be in a form Color.parseColor accepts, such as "#FF0000", or it
        // throws. A null or empty color gives a fully transparent background.
        if (!TextUtils.isEmpty(holder.mItem.color))
            holder.mPointColor.setBackgroundColor(Color.parseColor(holder.mItem.color));
        else
            holder.mPointColor.setBackgroundColor(Color.TRANSPARENT);

        // The state name is looked up by the point's color
        holder.mPointState.setText(null);
        // The text was cleared above so a recycled row drops its old state name. The loop has no
        // break, so when several states share a color the last one wins. Every state color must be
        // non-null, while a null point color matches none.
        if (Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().states != null) {
            for (StateDto state : Singleton.getInstance().getConfig().states) {
                if (state.color.equals(holder.mItem.color)) {
                    holder.mPointState.setText(state.name);
                }
            }
        }

        // Rounds half up to five decimals in the default locale, e.g. 50.0755381 becomes 50.07554,
        // or 50,07554 where a comma is the separator.
        String latValue = String.format("%1$.5f", holder.mItem.lat);
        String lonValue = String.format("%1$.5f", holder.mItem.lon);

        holder.mPointLat.setText(latValue);
        holder.mPointLon.setText(lonValue);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public boolean removeItem(PointDto point) {
        // Only the first equal item is removed; passing the int index picks remove(int), not
        // remove(Object).
        int index = mValues.indexOf(point);
        if (index > -1) {
            mValues.remove(index);
            notifyItemRemoved(index);
            return true;
        }
        else
            return false;
    }

    /**
     * Non-static so the click handlers can reach the adapter's mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPointName;
        public final View mPointColor;
        public final TextView mPointState;
        public final ImageButton mPointToolsButton;
        public final TextView mPointLat;
        public final TextView mPointLon;
        public final ConstraintLayout mPointTools;
        public final LinearLayout mShowOnMap;
        public final LinearLayout mDelete;
        /**
         * Set on each bind; the handlers read it at click time, so they act on the point the row
         * shows now.
         */
        public PointDto mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mPointName = view.findViewById(R.id.point_name);
            mPointColor = view.findViewById(R.id.point_color);
            mPointState = view.findViewById(R.id.point_state);
            mPointToolsButton = view.findViewById(R.id.point_tools_button);
            mPointLat = view.findViewById(R.id.point_lat);
            mPointLon = view.findViewById(R.id.point_lon);
            mPointTools = view.findViewById(R.id.point_tools_group);
            mShowOnMap = view.findViewById(R.id.point_on_map);
            mDelete = view.findViewById(R.id.point_delete);

            mPointToolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToolsVisibility();
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToolsVisibility();
                }
            });

            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap does nothing and the panel is not toggled.
                    if (null != mListener) {
                        mListener.deletePoint(mItem);

                        changeToolsVisibility();
                    }
                }
            });

            mShowOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.showPointOnMap(mItem);
                    }
                }
            });
        }

        public void changeToolsVisibility() {
            // Only GONE counts as hidden, so an INVISIBLE panel is switched to GONE.
            if (mPointTools.getVisibility() == View.GONE)
                mPointTools.setVisibility(View.VISIBLE);
            else
                mPointTools.setVisibility(View.GONE);
        }
    }
}
