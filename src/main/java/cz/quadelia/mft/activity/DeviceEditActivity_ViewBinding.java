/*
 * Connects DeviceEditActivity's @BindView fields to views found by id under a root view, and sets
 * them back to null on unbind. The one-argument constructor uses the activity window's decor view
 * as the root, which ButterKnife.bind(this) in onCreate relies on. setContentView must therefore
 * run first, or the lookups find nothing.
 */
package cz.quadelia.mft.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class DeviceEditActivity_ViewBinding implements Unbinder {
  private DeviceEditActivity target;

  public DeviceEditActivity_ViewBinding(DeviceEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceEditActivity_ViewBinding(DeviceEditActivity target, View source) {
    this.target = target;

    // Each of the nine ids must resolve to a view of the given type, or findRequiredViewAsType
    // throws an exception that names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", EditText.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    target.deviceAcceptedLabel = Utils.findRequiredViewAsType(source, R.id.device_accepted_label, "field 'deviceAcceptedLabel'", TextView.class);
    target.deviceAcceptedDescription = Utils.findRequiredViewAsType(source, R.id.device_accepted_description, "field 'deviceAcceptedDescription'", TextView.class);
    target.deviceAccepted = Utils.findRequiredViewAsType(source, R.id.device_accepted, "field 'deviceAccepted'", Switch.class);
    target.devicePairedLabel = Utils.findRequiredViewAsType(source, R.id.device_paired_label, "field 'devicePairedLabel'", TextView.class);
    target.devicePairedDescription = Utils.findRequiredViewAsType(source, R.id.device_paired_description, "field 'devicePairedDescription'", TextView.class);
    target.devicePaired = Utils.findRequiredViewAsType(source, R.id.device_paired, "field 'devicePaired'", Switch.class);
  }

  @Override
  public void unbind() {
    DeviceEditActivity target = this.target;
    // unbind works only once. target is cleared first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.deviceName = null;
    target.deviceId = null;
    target.deviceAcceptedLabel = null;
    target.deviceAcceptedDescription = null;
    target.deviceAccepted = null;
    target.devicePairedLabel = null;
    target.devicePairedDescription = null;
    target.devicePaired = null;
  }
}
