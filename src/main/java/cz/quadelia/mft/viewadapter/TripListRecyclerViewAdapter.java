/*
 * Shows TripDto items as list rows with start and end time and place, name, duration, distance and
 * vehicle, and passes row or more-button taps to an ITripSelectorListener. The ViewHolder's views
 * are bound by ButterKnife in its constructor. The Context is captured in onCreateViewHolder and
 * used during binding for the unit strings. Distance appears in kilometres or miles, depending on
 * a flag fixed in the constructor. removeItem edits the caller's list in place and notifies the
 * removed position.
 */
package cz.quadelia.mft.viewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.common.helpers.UnitsHelper;
import cz.quadelia.mft.common.interfaces.ITripSelectorListener;
import cz.quadelia.mft.dto.TripDto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TripListRecyclerViewAdapter extends RecyclerView.Adapter<TripListRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<TripDto> mValues;
    /**
     * Null until the first onCreateViewHolder; onBindViewHolder uses it for the unit and vehicle
     * strings.
     */
    private Context mContext;
    View view;

    private ITripSelectorListener mListener;
    /**
     * Fixed at construction; showing other units needs a new adapter.
     */
    private boolean mUseImperialUnits;

    public TripListRecyclerViewAdapter(ArrayList<TripDto> items, ITripSelectorListener listener, boolean useImperialUnits) {
        mValues = items;
        mListener = listener;
        mUseImperialUnits = useImperialUnits;
    }

    public int getIndex(TripDto trip){
        return mValues.indexOf(trip);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        view = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_trip_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TripDto trip = mValues.get(position);
        holder.mItem = trip;
        // A missing time clears the text, so a recycled row shows no stale value.
        if(trip.startTime != null){
            holder.startTime.setText(DateTimeHelper.getDateTimeString(trip.startTime.getTime(), holder.mView.getContext()));
        } else {
            holder.startTime.setText(null);
        }

        if(trip.endTime != null) {
            holder.endTime.setText(DateTimeHelper.getDateTimeString(trip.endTime.getTime(), holder.mView.getContext()));
        } else {
            holder.endTime.setText(null);
        }
        holder.startLocation.setText(trip.startLocation);
        holder.endLocation.setText(trip.endLocation);
        holder.tripName.setText(trip.name);

        // Duration is computed only when both ends of the trip are known.
        if(trip.startTime != null && trip.endTime != null) {
            holder.tripDuration.setText(DateTimeHelper.getDurationString(trip.startTime.getTime(), trip.endTime.getTime()));
        } else {
            holder.tripDuration.setText(null);
        }
        // businessDistance is divided by 1000 before it is labelled in kilometres. "#0.0#" keeps
        // one or two decimals, so 12340 shows as "12.34" and 500 as "0.5". In the imperial branch,
        // the converted value is cast to float before formatting.
        if(trip.businessDistance != null) {
            DecimalFormat format = new DecimalFormat("#0.0#");
            if (mUseImperialUnits) {
                holder.tripDistance.setText(String.format("%1$s %2$s", format.format((float)UnitsHelper.convertKmToMiles((double)trip.businessDistance / 1000)), mContext.getString(R.string.miles)));
            } else {
                holder.tripDistance.setText(String.format("%1$s %2$s", format.format((float) trip.businessDistance / 1000.0), mContext.getString(R.string.kilometers)));
            }
        } else {
            holder.tripDistance.setText(null);
        }

        // Both location views are hidden only when both locations are empty; if either one is set,
        // both are shown.
        if(TextUtils.isEmpty(trip.startLocation) && TextUtils.isEmpty(trip.endLocation)){
            holder.startLocation.setVisibility(View.GONE);
            holder.endLocation.setVisibility(View.GONE);
        } else {
            holder.startLocation.setVisibility(View.VISIBLE);
            holder.endLocation.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(trip.name)){
            holder.tripName.setVisibility(View.GONE);
        } else {
            holder.tripName.setVisibility(View.VISIBLE);
        }

        // The vehicle name and icon appear only when the trip has a vehicle id and the
        // configuration is loaded.
        if(trip.idVeh != null && Singleton.getInstance().getConfig() != null) {
            holder.tripVehicle.setText(Singleton.getInstance().getConfig().getVehicleById(trip.idVeh).name);

            if (trip.deviceRole != null && trip.deviceRole == TripDto.PASSANGER_ROLE) {
                mContext.getString(R.string.passenger);
            } else if (trip.deviceRole != null) {
                mContext.getString(R.string.driver);
            }

            holder.tripVehicleImage.setVisibility(View.VISIBLE);
            holder.tripVehicle.setVisibility(View.VISIBLE);
        } else {
            holder.tripVehicleImage.setVisibility(View.GONE);
            holder.tripVehicle.setVisibility(View.GONE);
        }


        // One listener serves both the more button and the whole row, and reads holder.mItem when
        // clicked.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onTripSelected(holder.mItem);
                }
            }
        };
        holder.moreButton.setOnClickListener(clickListener);
        holder.mView.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Removes only the first equal item; when no item matches, it returns false and sends no
     * notification.
     */
    public boolean removeItem(TripDto itemToRemove) {
        int index = mValues.indexOf(itemToRemove);

        if(index > -1){
            mValues.remove(index);
            notifyItemRemoved(index);
            return true;
        }

        return false;
    }

    /**
     * Static, so it cannot reach adapter fields; the bound fields are package-private because the
     * ButterKnife binding assigns them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.startTime) TextView startTime;
        @BindView(R.id.endTime) TextView endTime;
        @BindView(R.id.startLocation) TextView startLocation;
        @BindView(R.id.endLocation) TextView endLocation;
        @BindView(R.id.tripName) TextView tripName;
        @BindView(R.id.tripDuration) TextView tripDuration;
        @BindView(R.id.tripDistance) TextView tripDistance;
        @BindView(R.id.tripVehicleImage) ImageView tripVehicleImage;
        @BindView(R.id.tripVehicle) TextView tripVehicle;
        @BindView(R.id.moreButton) ImageButton moreButton;
        View mView;

        ViewHolder(View view) {
            super(view);
            // Must run before any bound field is used, because each bound view stays null until
            // then.
            ButterKnife.bind(this, view);
            mView = view;
        }

        /**
         * Set on every bind and read by the click listener.
         */
        TripDto mItem;
    }
}
