/*
 * Binds the vehicle editor's toolbar, text fields and switches to the matching fields of a
 * VehicleEditActivity, and clears them again on unbind. No click listeners are set here, and
 * unbind may run only once.
 */
package cz.quadelia.mft.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

@SuppressWarnings("all")
public class VehicleEditActivity_ViewBinding implements Unbinder {
  private VehicleEditActivity target;

  /**
   * Searches the activity's whole window, starting at its decor view.
   */
  public VehicleEditActivity_ViewBinding(VehicleEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Fails at bind time when any id is missing under source or has a different view type, and names
   * the field in the error.
   */
  public VehicleEditActivity_ViewBinding(VehicleEditActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.vehicle_name, "field 'vehicleName'", EditText.class);
    target.numberPlate = Utils.findRequiredViewAsType(source, R.id.number_plate, "field 'numberPlate'", EditText.class);
    target.vehicleType = Utils.findRequiredViewAsType(source, R.id.vehicle_type, "field 'vehicleType'", EditText.class);
    target.vehicleOwnership = Utils.findRequiredViewAsType(source, R.id.vehicle_ownership, "field 'vehicleOwnership'", EditText.class);
    target.vehicleStatus = Utils.findRequiredViewAsType(source, R.id.vehicle_status, "field 'vehicleStatus'", Switch.class);
    target.vehicleDepot = Utils.findRequiredViewAsType(source, R.id.vehicleDepot, "field 'vehicleDepot'", EditText.class);
    target.myDefaultVehicle = Utils.findRequiredViewAsType(source, R.id.vehicle_default, "field 'myDefaultVehicle'", Switch.class);
  }

  /**
   * A second call throws because the first one nulled target; afterwards every bound field of the
   * activity is null.
   */
  @Override
  public void unbind() {
    VehicleEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.vehicleName = null;
    target.numberPlate = null;
    target.vehicleType = null;
    target.vehicleOwnership = null;
    target.vehicleStatus = null;
    target.vehicleDepot = null;
    target.myDefaultVehicle = null;
  }
}
