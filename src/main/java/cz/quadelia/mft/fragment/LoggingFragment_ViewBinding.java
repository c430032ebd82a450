/*
 * Binds the logList RecyclerView from the inflated layout into LoggingFragment and clears that
 * field again on unbind. A second unbind throws, since target is already null by then.
 */
package cz.quadelia.mft.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class LoggingFragment_ViewBinding implements Unbinder {
  private LoggingFragment target;

  public LoggingFragment_ViewBinding(LoggingFragment target, View source) {
    this.target = target;

    // Fails if the layout has no view with this id, or if that view is not a RecyclerView.
    target.logList = Utils.findRequiredViewAsType(source, R.id.logList, "field 'logList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LoggingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logList = null;
  }
}
