/*
 * Connects the views of a TripListRecyclerViewAdapter.ViewHolder through ButterKnife. The
 * constructor looks up ten views by id in the source view and assigns each to the matching holder
 * field. unbind clears those same fields and may run only once.
 */
package cz.quadelia.mft.viewadapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class TripListRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private TripListRecyclerViewAdapter.ViewHolder target;

  public TripListRecyclerViewAdapter$ViewHolder_ViewBinding(TripListRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.startLocation = Utils.findRequiredViewAsType(source, R.id.startLocation, "field 'startLocation'", TextView.class);
    target.endLocation = Utils.findRequiredViewAsType(source, R.id.endLocation, "field 'endLocation'", TextView.class);
    target.tripName = Utils.findRequiredViewAsType(source, R.id.tripName, "field 'tripName'", TextView.class);
    target.tripDuration = Utils.findRequiredViewAsType(source, R.id.tripDuration, "field 'tripDuration'", TextView.class);
    target.tripDistance = Utils.findRequiredViewAsType(source, R.id.tripDistance, "field 'tripDistance'", TextView.class);
    target.tripVehicleImage = Utils.findRequiredViewAsType(source, R.id.tripVehicleImage, "field 'tripVehicleImage'", ImageView.class);
    target.tripVehicle = Utils.findRequiredViewAsType(source, R.id.tripVehicle, "field 'tripVehicle'", TextView.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.moreButton, "field 'moreButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    TripListRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the inflated views.
    target.startTime = null;
    target.endTime = null;
    target.startLocation = null;
    target.endLocation = null;
    target.tripName = null;
    target.tripDuration = null;
    target.tripDistance = null;
    target.tripVehicleImage = null;
    target.tripVehicle = null;
    target.moreButton = null;
  }
}
