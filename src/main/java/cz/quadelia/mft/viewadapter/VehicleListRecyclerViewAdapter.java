/*
 * Shows a list of vehicle records as RecyclerView rows with the name, plate, an availability label
 * and a marker on the default vehicle. onCreateViewHolder inflates each row and ViewHolder caches
 * its child views, then onBindViewHolder fills them from the backing list. A tap on the row or on
 * its tools button passes the row's vehicle to the listener. removeItem tells the view about the
 * change, but setDefaultVehicleId does not, so callers must refresh the rows themselves after
 * changing the default.
 */
package cz.quadelia.mft.viewadapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.interfaces.IVehicleSelectorListener;
import cz.quadelia.mft.dto.VehicleDto;

import java.util.ArrayList;

public class VehicleListRecyclerViewAdapter extends RecyclerView.Adapter<VehicleListRecyclerViewAdapter.ViewHolder> {

    View view;

    /**
     * Kept by reference, so removals made here also change the caller's list.
     */
    private final ArrayList<VehicleDto> mValues;
    private IVehicleSelectorListener mListener;
    public Long defaultVehicleId;

    public VehicleListRecyclerViewAdapter(ArrayList<VehicleDto> items,Long defaultVehicleId ,IVehicleSelectorListener listener) {
        mValues = items;
        mListener = listener;
        this.defaultVehicleId = defaultVehicleId;

    }

    public Long getDefaultVehicleId() {
        return defaultVehicleId;
    }

    public int getIndex(VehicleDto vehicleDto)
    {
        // indexOf matches through VehicleDto.equals and returns -1 when the vehicle is absent.
        return mValues.indexOf(vehicleDto);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VehicleDto vehicle = mValues.get(position);
        holder.mItem = vehicle;
        holder.mVehicleName.setText(vehicle.name);
        holder.mNumberPlate.setText(vehicle.numberPlate);

        // The state text is compared with the localized "not available" string, and any other
        // state is shown as available.
        if(vehicle.state.equals(holder.mView.getContext().getString(R.string.vehicle_not_available))) {
            holder.mStatus.setText(holder.mView.getContext().getString(R.string.vehicle_not_available));
            holder.mStatus.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.red_light));
        }
        else
        {
            holder.mStatus.setText(holder.mView.getContext().getString(R.string.vehicle_available));
            holder.mStatus.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.banana));
        }

        // A null defaultVehicleId matches no row, so no marker shows.
        if(vehicle.idVeh.equals(defaultVehicleId)) {
            holder.mDefaultVehicle.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space, so row layout stays the same
            // size.
            holder.mDefaultVehicle.setVisibility(View.INVISIBLE);
        }

        // holder.mItem is read at click time, so a recycled holder reports the vehicle it was last
        // bound to.
        holder.mToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onVehicleSelected(holder.mItem);
                }
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onVehicleSelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This field keeps only the most recently inflated row.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_vehicle_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mVehicleName;
        public final TextView mNumberPlate;
        public final TextView mStatus;
        public final TextView mDefaultVehicle;
        public final ImageButton mToolsButton;
        public VehicleDto mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVehicleName = view.findViewById(R.id.vehicle_name);
            mNumberPlate = view.findViewById(R.id.number_plate);
            mStatus = view.findViewById(R.id.status);
            mDefaultVehicle = view.findViewById(R.id.default_vehicle);
            mToolsButton = view.findViewById(R.id.tools_button);

        }
    }

    /**
     * Removes the first vehicle that equals the given one and notifies only that position, so the
     * rows after it shift up. For example, removing index 2 from five items notifies position 2.
     * When the vehicle is absent, it returns false and changes nothing.
     */
    public boolean removeItem(VehicleDto vehicleDto)
    {
        int pos = mValues.indexOf(vehicleDto);
        if(pos == -1)
            return false;
        else
        {
            mValues.remove(pos);
            this.notifyItemRemoved(pos);
            return true;
        }

    }

    public void setDefaultVehicleId(Long defaultVehicleId) {
        // No notify call is made here, so visible markers keep their old state until the rows are
        // bound again.
        this.defaultVehicleId = defaultVehicleId;
    }
}
