/*
 * Connects the logTime and logText fields of a LoggingRecyclerViewAdapter.ViewHolder to their
 * views in the row, and unbind sets them back to null.
 */
package cz.quadelia.mft.viewadapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class LoggingRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoggingRecyclerViewAdapter.ViewHolder target;

  public LoggingRecyclerViewAdapter$ViewHolder_ViewBinding(LoggingRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or is not a TextView.
    target.logTime = Utils.findRequiredViewAsType(source, R.id.logTime, "field 'logTime'", TextView.class);
    target.logText = Utils.findRequiredViewAsType(source, R.id.logText, "field 'logText'", TextView.class);
  }

  @Override
  public void unbind() {
    LoggingRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind throws, as the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logTime = null;
    target.logText = null;
  }
}
