/*
 * Binds LoggingActivity's toolbar field to the R.id.toolbar view under a root view, using the
 * window's decor view when no root is given. A missing or mistyped view throws an exception that
 * names the field. unbind works once: a second call throws IllegalStateException.
 */
package cz.quadelia.mft.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class LoggingActivity_ViewBinding implements Unbinder {
  private LoggingActivity target;

  public LoggingActivity_ViewBinding(LoggingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoggingActivity_ViewBinding(LoggingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    LoggingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
