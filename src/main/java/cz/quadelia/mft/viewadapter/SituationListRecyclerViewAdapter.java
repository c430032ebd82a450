/*
 * Binds each DownloadSituationDto to a list row showing device name, state, GPS time and city, and
 * routes the row's tool buttons to the fragment's SituationListInteractionListener.
 * onBindViewHolder reads the shared configuration from Singleton to find the row's device and the
 * user's own device, then uses both to choose the state text, the opacity and which action buttons
 * appear. Open tool panels are remembered by device id in selectedSituationIds. ViewHolder clicks
 * add ids to that list or remove them, and each bind reads it, so an open panel stays open after
 * its view is recycled. The Context is captured in onCreateViewHolder and used later for strings,
 * toasts and starting MapActivity, so it is set only once a view has been created.
 */
package cz.quadelia.mft.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.MapActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.fragment.SituationListFragment;

import java.util.ArrayList;
import java.util.List;

public class SituationListRecyclerViewAdapter extends RecyclerView.Adapter<SituationListRecyclerViewAdapter.ViewHolder> {

    /**
     * Receives the row actions (select, dial, message, location request, map, edit) and is kept
     * for the adapter's lifetime.
     */
    private final SituationListFragment.SituationListInteractionListener mListener;
    /**
     * The caller's list, held by reference and read by position and size; after the caller changes
     * it, RecyclerView must be told through a notify call.
     */
    private List<DownloadSituationDto> mValues;
    /**
     * Null until the first onCreateViewHolder; onBindViewHolder and the long-click handler read it
     * for strings, toasts and starting MapActivity.
     */
    private Context context;
    /**
     * Device ids (idDev) of rows whose tool panel is open; because rows are matched by device, two
     * situations sharing an idDev open and close together.
     */
    private ArrayList<Long> selectedSituationIds = new ArrayList<>();

    public SituationListRecyclerViewAdapter(List<DownloadSituationDto> items, SituationListFragment.SituationListInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here rather than in the constructor because the adapter receives no Context
        // until a parent view exists.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.frag_situation_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DownloadSituationDto situation = mValues.get(position);
        ConfigurationDto config = Singleton.getInstance().getConfig();
        // Both stay null when no configuration is loaded. A null device gives full opacity, a
        // visible map button, hidden dial and message buttons, and the raw stateName.
        DeviceDto device = null;
        DeviceDto userDevice = null;
        if(config != null) {
            device = Singleton.getInstance().getConfig().getDeviceById(situation.idDev);
            userDevice =  Singleton.getInstance().getConfig().device;
        }
        // No usable fix: a null gpsTime or epoch 0. The time views become INVISIBLE rather than
        // GONE, so they keep their layout space while the error icon shows.
        if(situation.gpsTime == null || situation.gpsTime.getTime() == 0){
            holder.mShowDeviceOnMap.setVisibility(View.GONE);
            holder.mGpsTimeFirstPart.setVisibility(View.INVISIBLE);
            holder.mGpsTimeSecondPart.setVisibility(View.INVISIBLE);
            holder.mErrorIcon.setVisibility(View.VISIBLE);
            // The panel state comes from selectedSituationIds, not from the recycled view, so it
            // follows the situation and not the holder.
            holder.mDeviceTools.setVisibility(selectedSituationIds.contains(situation.idDev) ? View.VISIBLE : View.GONE);
        } else {
            if(selectedSituationIds.contains(situation.idDev)){
                holder.mDeviceTools.setVisibility(View.VISIBLE);
            } else {
                holder.mDeviceTools.setVisibility(View.GONE);
            }

            // Full opacity and the map button are used when isMaxDaysOld(gpsTime, 1) is true or
            // the device is unknown or not accepted; otherwise the texts are dimmed to 0.4. Both
            // branches set every one of these properties because a holder may carry values from an
            // earlier bind.
            if(DateTimeHelper.isMaxDaysOld(situation.gpsTime, 1) || device == null || !device.accepted) {
                holder.mGpsTimeFirstPart.setAlpha(1.0f);
                holder.mGpsTimeSecondPart.setAlpha(1.0f);
                holder.mDeviceName.setAlpha(1.0f);
                holder.mStateView.setAlpha(1.0f);
                holder.mCity.setAlpha(1.0f);
                holder.mCityPart.setAlpha(1.0f);
                holder.mShowDeviceOnMap.setVisibility(View.VISIBLE);
            } else {
                holder.mGpsTimeFirstPart.setAlpha(0.4f);
                holder.mGpsTimeSecondPart.setAlpha(0.4f);
                holder.mDeviceName.setAlpha(0.4f);
                holder.mStateView.setAlpha(0.4f);
                holder.mCity.setAlpha(0.4f);
                holder.mCityPart.setAlpha(0.4f);
                holder.mShowDeviceOnMap.setVisibility(View.GONE);
            }

            // Restores visibility that a previous bind for a row with no fix may have set to
            // INVISIBLE.
            holder.mGpsTimeFirstPart.setVisibility(View.VISIBLE);
            holder.mGpsTimeSecondPart.setVisibility(View.VISIBLE);

            // The time and the date of the same timestamp go into two separate views.
            holder.mGpsTimeFirstPart.setText(DateTimeHelper.getTimeString(situation.gpsTime.getTime(), context));
            holder.mGpsTimeSecondPart.setText(DateTimeHelper.getDateString(situation.gpsTime.getTime(), context));
            holder.mErrorIcon.setVisibility(View.GONE);
        }

        // stateColor is boxed, so null is possible; a null colour hides the swatch but keeps its
        // space.
        if(situation.stateColor != null){
            holder.mStateColor.setBackgroundColor(situation.stateColor);
            holder.mStateColor.setVisibility(View.VISIBLE);
        } else {
            holder.mStateColor.setVisibility(View.INVISIBLE);
        }
        // The name falls back from the situation's deviceName to the device's phone number.
        // Otherwise it is cleared, so a recycled row shows no stale name.
        if(!TextUtils.isEmpty(situation.deviceName)){
            holder.mDeviceName.setText(situation.deviceName);
        } else if(device != null) {
            holder.mDeviceName.setText(String.valueOf(device.phoneNumber));
        } else {
            holder.mDeviceName.setText(null);
        }
        // stateName is the default and is overridden in this order: not accepted, not paired, no
        // location, then no state colour. For example, an accepted, paired device with gpsTime 0
        // shows device_not_sent_location even when stateColor is null.
        holder.mStateView.setText(situation.stateName);
        if(device != null){
            if(!device.accepted){
                holder.mStateView.setText(context.getString(R.string.device_not_accepted));
            } else if(!device.paired){
                holder.mStateView.setText(context.getString(R.string.device_not_paired));
            } else if (situation.gpsTime == null || situation.gpsTime.getTime() == 0) {
                holder.mStateView.setText(context.getString(R.string.device_not_sent_location));
            } else if (situation.stateColor == null){
                holder.mStateView.setText(context.getString(R.string.state_unknown));
            }
        }
        holder.mCity.setText(situation.city);
        holder.mCityPart.setText(situation.cityPart);

        boolean isDeviceSet = false;
        // Dialling is offered only for a known device that is not the user's own, or when the
        // user's device is unknown.
        if(device != null && (userDevice == null || !device.idDev.equals(userDevice.idDev))){
            holder.mDialDevice.setVisibility(View.VISIBLE);
            isDeviceSet = true;
        } else {
            holder.mDialDevice.setVisibility(View.GONE);
        }

        // Messaging and location requests also need a non-empty msgToken on the device, besides
        // the conditions that show dialling.
        if(isDeviceSet && !TextUtils.isEmpty(device.msgToken) && (userDevice == null || !device.idDev.equals(userDevice.idDev))){
            holder.mSendMessage.setVisibility(View.VISIBLE);
            holder.mLocationRequest.setVisibility(View.VISIBLE);
        } else {
            holder.mSendMessage.setVisibility(View.GONE);
            holder.mLocationRequest.setVisibility(View.GONE);
        }

        // Set last; the click handlers read mItem when clicked, so they act on the situation
        // currently bound to this holder.
        holder.mItem = situation;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Inner, not static, so its handlers can reach the adapter's mListener, context and
     * selectedSituationIds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDeviceName;
        public final TextView mStateView;
        public final TextView mGpsTimeFirstPart;
        public final TextView mGpsTimeSecondPart;
        public final ImageView mErrorIcon;
        public final View mStateColor;
        public final TextView mCity;
        public final TextView mCityPart;
        public final LinearLayout mDeviceTools;
        public final ImageView mShowDeviceTools;
        public final LinearLayout mEditDevice;
        public final LinearLayout mDialDevice;
        public final LinearLayout mSendMessage;
        public final LinearLayout mShowDeviceOnMap;
        public final LinearLayout mLocationRequest;

        public DownloadSituationDto mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDeviceName = view.findViewById(R.id.device_name);
            mStateView = view.findViewById(R.id.state_name);
            mGpsTimeFirstPart = view.findViewById(R.id.gps_time_first_part);
            mGpsTimeSecondPart = view.findViewById(R.id.gps_time_second_part);
            mErrorIcon = view.findViewById(R.id.error_icon);
            mStateColor = view.findViewById(R.id.current_state_color);
            mCity = view.findViewById(R.id.address_city);
            mCityPart = view.findViewById(R.id.address_city_part);
            mDeviceTools = view.findViewById(R.id.device_tools_group);

            mShowDeviceTools = view.findViewById(R.id.show_device_tools);
            // Toggles the tool panel first, then reports the item as selected.
            mShowDeviceTools.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeDeviceToolsVisibility();
                    mListener.onSituationListItemSelected(mItem);
                }
            });

            mDialDevice = view.findViewById(R.id.dial_device);
            mDialDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onSituationDeviceDial(mItem);
                    }
                }
            });

            mSendMessage = view.findViewById(R.id.send_message);
            mSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onSituationDeviceMessage(mItem);
                    }
                }
            });

            mLocationRequest = view.findViewById(R.id.send_location_request);
            mLocationRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onLocationRequestMessage(mItem);
                    }
                }
            });

            mShowDeviceOnMap = view.findViewById(R.id.device_on_map);
            mShowDeviceOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onShowDeviceOnMap(mItem);
                    }
                }
            });

            mEditDevice = view.findViewById(R.id.edit_device);
            mEditDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onEditDevice(mItem);
                    }
                }
            });

            // A plain row tap only toggles the tool panel and notifies no one.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeDeviceToolsVisibility();
                }
            });

            // Runs only when a listener is set. It reports the selection, then opens MapActivity
            // focused on this device if both lat and lon are known, and shows a position_unknown
            // toast if not. Returning true consumes the long press.
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mListener) {
                        mListener.onSituationListItemSelected(mItem);

                        if(mItem.lat != null && mItem.lon != null) {
                            Intent intent = new Intent(mView.getContext(), MapActivity.class);
                            // The device id is passed under this fully qualified extra key.
                            intent.putExtra("cz.quadelia.mft.ZOOM_TO_DEVICE_ID", mItem.idDev);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.position_unknown, Toast.LENGTH_SHORT).show();
                            }
                    }
                    return true;
                }
            });
        }

        /**
         * Chooses the action from the panel's current visibility and keeps selectedSituationIds in
         * step, so the next bind shows the same state.
         */
        private void changeDeviceToolsVisibility() {
            if (mDeviceTools.getVisibility() == View.GONE){
                mDeviceTools.setVisibility(View.VISIBLE);
                selectedSituationIds.add(mItem.idDev);
            }
            else {
                mDeviceTools.setVisibility(View.GONE);
                selectedSituationIds.remove(mItem.idDev);
            }
        }

        @Override
        public String toString() {
            // Adds the current state text to the default holder description.
            return super.toString() + " '" + mStateView.getText() + "'";
        }
    }
}
