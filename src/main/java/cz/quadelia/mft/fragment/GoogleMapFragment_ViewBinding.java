/*
 * Connects three zoom controls in a GoogleMapFragment layout to the fragment's single onClick
 * handler, which must tell them apart by the clicked view's id. The constructor looks up each view
 * and attaches a debouncing listener that forwards clicks. unbind detaches those listeners, drops
 * every reference, and may run only once.
 */
package cz.quadelia.mft.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

public class GoogleMapFragment_ViewBinding implements Unbinder {
  private GoogleMapFragment target;

  private View viewZoomToExtent;

  private View viewZoomIn;

  private View viewZoomOut;

  public GoogleMapFragment_ViewBinding(final GoogleMapFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout lacks this id, so all three ids must exist in the
    // inflated layout.
    view = Utils.findRequiredView(source, R.id.zoom_to_extent, "method 'onClick'");
    viewZoomToExtent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_in, "method 'onClick'");
    viewZoomIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "method 'onClick'");
    viewZoomOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind call throw instead of touching views that were
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewZoomToExtent.setOnClickListener(null);
    viewZoomToExtent = null;
    viewZoomIn.setOnClickListener(null);
    viewZoomIn = null;
    viewZoomOut.setOnClickListener(null);
    viewZoomOut = null;
  }
}
