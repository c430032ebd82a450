/*
 * Binds the trip editor's views to the fields of a TripEditActivity and routes clicks on its four
 * date and time buttons to the activity's handler methods. The constructor looks up every view
 * under a root view and stores it on the activity. It also keeps the four buttons here so that
 * unbind can detach their listeners later. unbind may run only once; afterwards the activity's
 * view fields are all null and the buttons no longer call back into it.
 */
package cz.quadelia.mft.activity;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quadelia.mft.R;

@SuppressWarnings("all")
public class TripEditActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private TripEditActivity target;

  /**
   * Button views kept only so that unbind can remove the click listeners set on them.
   */
  private View startTimeDateButtonView;

  private View startTimeTimeButtonView;

  private View endTimeDateButtonView;

  private View endTimeTimeButtonView;

  /**
   * Uses the activity's window decor view as the root, so every id is searched across the whole
   * window.
   */
  public TripEditActivity_ViewBinding(TripEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails at bind time when the id is missing under source or the view has another
   * type, and the quoted text names the field in the error.
   */
  public TripEditActivity_ViewBinding(final TripEditActivity target, View source) {
    this.target = target;

    View view;
    target.tripName = Utils.findRequiredViewAsType(source, R.id.tripName, "field 'tripName'", TextInputEditText.class);
    target.startLocation = Utils.findRequiredViewAsType(source, R.id.startLocation, "field 'startLocation'", TextInputEditText.class);
    target.targetLocation = Utils.findRequiredViewAsType(source, R.id.targetLocation, "field 'targetLocation'", TextInputEditText.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextInputEditText.class);
    target.unitsLabel = Utils.findRequiredViewAsType(source, R.id.unitsLabel, "field 'unitsLabel'", TextView.class);
    target.vehicleSpinner = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'vehicleSpinner'", Spinner.class);
    target.passanger = Utils.findRequiredViewAsType(source, R.id.passanger, "field 'passanger'", Switch.class);
    // The button is fetched as a plain View first because the same view serves both the field cast
    // below and the click listener.
    view = Utils.findRequiredView(source, R.id.startTimeDateButton, "field 'startTimeDateButton' and method 'onStartTimeDateClicked'");
    target.startTimeDateButton = Utils.castView(view, R.id.startTimeDateButton, "field 'startTimeDateButton'", Button.class);
    startTimeDateButtonView = view;
    // The debouncing listener drops further clicks that arrive while an earlier one is still being
    // handled, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimeDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.startTimeTimeButton, "field 'startTimeTimeButton' and method 'onStartTimeTimeClicked'");
    target.startTimeTimeButton = Utils.castView(view, R.id.startTimeTimeButton, "field 'startTimeTimeButton'", Button.class);
    startTimeTimeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimeTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.endTimeDateButton, "field 'endTimeDateButton' and method 'onEndTimeDateClicked'");
    target.endTimeDateButton = Utils.castView(view, R.id.endTimeDateButton, "field 'endTimeDateButton'", Button.class);
    endTimeDateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimeDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.endTimeTimeButton, "field 'endTimeTimeButton' and method 'onEndTimeTimeClicked'");
    target.endTimeTimeButton = Utils.castView(view, R.id.endTimeTimeButton, "field 'endTimeTimeButton'", Button.class);
    endTimeTimeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimeTimeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TripEditActivity target = this.target;
    // Throws on a second call, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tripName = null;
    target.startLocation = null;
    target.targetLocation = null;
    target.distance = null;
    target.unitsLabel = null;
    target.vehicleSpinner = null;
    target.passanger = null;
    target.startTimeDateButton = null;
    target.startTimeTimeButton = null;
    target.endTimeDateButton = null;
    target.endTimeTimeButton = null;

    // The anonymous listeners hold the activity, so clearing them stops the buttons from keeping
    // it reachable.
    startTimeDateButtonView.setOnClickListener(null);
    startTimeDateButtonView = null;
    startTimeTimeButtonView.setOnClickListener(null);
    startTimeTimeButtonView = null;
    endTimeDateButtonView.setOnClickListener(null);
    endTimeDateButtonView = null;
    endTimeTimeButtonView.setOnClickListener(null);
    endTimeTimeButtonView = null;
  }
}
