/*
 * Edits one trip received in the intent under TRIP_OBJECT and hands it back as the activity
 * result. onCreate fills the form from the trip, showing the stored distance (metres) in km or
 * miles depending on the imperial preference. It also fills the vehicle spinner with vehicles that
 * have no validTo. The date and time pickers write straight into mTrip, while the text fields,
 * spinner and switch reach mTrip only through updateTrip. Save and delete both call updateTrip,
 * then return the trip with RESULT_OK or RESULT_DELETE and finish; a trip without idTri leaves the
 * form unfilled.
 */
package cz.quadelia.mft.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.common.helpers.UnitsHelper;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.VehicleDto;

import timber.log.Timber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class TripEditActivity extends AppCompatActivity {

    /**
     * Intent extra key used both for the incoming trip and for the trip returned to the caller.
     */
    public static final String TRIP_OBJECT = "tripObject";
    /**
     * Result code asking the caller to delete the returned trip, distinct from RESULT_OK.
     */
    public static final int RESULT_DELETE = 999;

    @BindView(R.id.startTimeDateButton)
    Button startTimeDateButton;
    @BindView(R.id.startTimeTimeButton)
    Button startTimeTimeButton;
    @BindView(R.id.endTimeDateButton)
    Button endTimeDateButton;
    @BindView(R.id.endTimeTimeButton)
    Button endTimeTimeButton;
    @BindView(R.id.distance)
    TextInputEditText distance;
    @BindView(R.id.tripName)
    TextInputEditText tripName;
    @BindView(R.id.startLocation)
    TextInputEditText startLocation;
    @BindView(R.id.targetLocation)
    TextInputEditText targetLocation;
    @BindView(R.id.vehicle)
    Spinner vehicleSpinner;
    @BindView(R.id.passanger)
    Switch passanger;
    @BindView(R.id.unitsLabel)
    TextView unitsLabel;

    /**
     * Spinner entries: a not-selected label at index 0, followed by the sorted names of vehicles
     * without validTo.
     */
    private final ArrayList<String> vehicleNames = new ArrayList<>();

    /**
     * The trip being edited; the pickers change it at once, the other inputs only when updateTrip
     * runs.
     */
    private TripDto mTrip;
    private SharedPreferences sharedPref;

    /**
     * Only times that are set are written to their buttons, so a null time leaves that button's
     * text as it was.
     */
    private void updateDateTimeButtons() {
        if (mTrip.startTime != null) {
            startTimeDateButton.setText(DateTimeHelper.getDateString(mTrip.startTime.getTime(), this));
            startTimeTimeButton.setText(DateTimeHelper.getTimeString(mTrip.startTime.getTime(), this));
        }
        if (mTrip.endTime != null) {
            endTimeDateButton.setText(DateTimeHelper.getDateString(mTrip.endTime.getTime(), this));
            endTimeTimeButton.setText(DateTimeHelper.getTimeString(mTrip.endTime.getTime(), this));
        }
    }

    /**
     * Z komponent sestaví výlet
     */
    private void updateTrip() {

        mTrip.name = tripName.getText().toString();
        mTrip.startLocation = startLocation.getText().toString();
        mTrip.endLocation = targetLocation.getText().toString();

        try {
            // The typed value is stored as whole metres: 12.5 km gives 12500. With imperial units,
            // miles are converted to km first. An empty field or unparseable text keeps the
            // previous distance, and the parse error is only logged.
            if (distance.getText().length() > 0) {
                if (sharedPref.getBoolean("pref_use_imperial_units", false)) {
                    mTrip.businessDistance = (int) (UnitsHelper.convertMilesToKm(Double.valueOf(distance.getText().toString())) * 1000);
                } else {
                    mTrip.businessDistance = (int) (Double.valueOf(distance.getText().toString()) * 1000);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Position 0 is the "not selected" entry and clears the vehicle. A spinner without entries
        // (-1, the trip had no id or the config no vehicles) leaves idVeh as it is.
        if (vehicleSpinner.getSelectedItemPosition() > 0) {
            if (Singleton.getInstance().getConfig() != null) {
                for (VehicleDto vd : Singleton.getInstance().getConfig().vehicles) {
                    // The vehicle is found by name among those without validTo, the same set the
                    // spinner lists; the first match wins, so duplicate names resolve to the
                    // earliest in the config.
                    if (vd.validTo == null && vd.name.equals(vehicleSpinner.getSelectedItem().toString())) {
                        mTrip.idVeh = vd.idVeh;
                        break;
                    }
                }
            }
        } else if (vehicleSpinner.getSelectedItemPosition() == 0) {
            mTrip.idVeh = null;
        }

        // An unchecked switch always writes DRIVER_ROLE, even if the trip came in with no role.
        mTrip.deviceRole = passanger.isChecked() ? TripDto.PASSANGER_ROLE : TripDto.DRIVER_ROLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_edit);
        ButterKnife.bind(this);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing extra gives null here, which the next check catches.
        mTrip = getIntent() != null ? getIntent().getParcelableExtra(TRIP_OBJECT) : new TripDto();

        // A null trip or one without idTri skips filling the text fields, distance, times, spinner
        // and switch.
        if (mTrip == null || mTrip.idTri == null)
            return;

        tripName.setText(mTrip.name);
        startLocation.setText(mTrip.startLocation);
        targetLocation.setText(mTrip.endLocation);
        unitsLabel.setText(getString(sharedPref.getBoolean("pref_use_imperial_units", false) ? R.string.miles : R.string.kilometers));

        if (mTrip.businessDistance != null) {
            if ((sharedPref.getBoolean("pref_use_imperial_units", false))) {
                // Metres are shown in display units with up to two decimals: 12500 shows as 12.5
                // km, or about 7.77 with imperial units.
                distance.setText((new DecimalFormat("#0.0#")).format((float) UnitsHelper.convertKmToMiles((double) mTrip.businessDistance.intValue() / 1000)));
            } else {
                distance.setText((new DecimalFormat("#0.0#")).format((float) mTrip.businessDistance.intValue() / 1000.0));
            }
        }

        updateDateTimeButtons();

        if (Singleton.getInstance().getConfig().vehicles != null) {
            for (VehicleDto vd : Singleton.getInstance().getConfig().vehicles) {
                if (vd.validTo == null)
                    vehicleNames.add(vd.name);
            }
            // Sorting comes before the not-selected label is inserted, so that label always stays
            // at index 0.
            Collections.sort(vehicleNames);
            vehicleNames.add(0, getString(R.string.not_selected));

            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, vehicleNames);
            adapter.setDropDownViewResource(R.layout.activity_new_tracking_spinner_dropdown);
            vehicleSpinner.setAdapter(adapter);

            // A trip vehicle that is no longer listed, because it has validTo, selects the
            // not-selected entry; an id with no matching vehicle leaves the spinner's default
            // selection.
            if (mTrip.idVeh != null) {
                VehicleDto vehicle = Singleton.getInstance().getConfig().getVehicleById(mTrip.idVeh);
                if (vehicle != null) {
                    if (vehicleNames.contains(vehicle.name)) {
                        vehicleSpinner.setSelection(adapter.getPosition(vehicle.name));
                    } else {
                        vehicleSpinner.setSelection(0);
                    }
                }
            } else {
                vehicleSpinner.setSelection(0);
            }
        }

        if (mTrip.deviceRole != null) {
            // A null role leaves the switch as the layout set it.
            passanger.setChecked(mTrip.deviceRole == TripDto.PASSANGER_ROLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trip_edit, menu);
        return true;
    }

    public void onDelete() {
        // The form is copied into mTrip first, so the caller receives the edited trip with
        // RESULT_DELETE.
        updateTrip();

        Intent returnIntent = new Intent();
        returnIntent.putExtra(TRIP_OBJECT, mTrip);
        setResult(RESULT_DELETE, returnIntent);

        finish();
    }

    @OnClick(R.id.endTimeDateButton)
    public void onEndTimeDateClicked() {
        // The picker opens at the trip's end time, or at the current time when none is set.
        final Calendar c = Calendar.getInstance();

        if (mTrip != null && mTrip.endTime != null)
            c.setTime(mTrip.endTime);

        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date parts change, so the hour and minute already in c are
                        // kept.
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mTrip.endTime = c.getTime();

                        updateDateTimeButtons();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.endTimeTimeButton)
    public void onEndTimeTimeClicked() {
        final Calendar c = Calendar.getInstance();

        if (mTrip != null && mTrip.endTime != null)
            c.setTime(mTrip.endTime);

        new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed; milliseconds keep whatever c held.
                        c.set(Calendar.SECOND, 0);
                        mTrip.endTime = c.getTime();

                        updateDateTimeButtons();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.delete_trip:
                onDelete();
                return true;
            case R.id.save_trip:
                onSave();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSave() {
        // The form is copied into mTrip before it is returned with RESULT_OK.
        updateTrip();

        Intent returnIntent = new Intent();
        returnIntent.putExtra(TRIP_OBJECT, mTrip);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @OnClick(R.id.startTimeDateButton)
    public void onStartTimeDateClicked() {
        // The picker opens at the trip's start time, or at the current time when none is set.
        final Calendar c = Calendar.getInstance();

        if (mTrip != null && mTrip.startTime != null)
            c.setTime(mTrip.startTime);

        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date parts change, so the hour and minute already in c are
                        // kept.
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mTrip.startTime = c.getTime();

                        updateDateTimeButtons();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.startTimeTimeButton)
    public void onStartTimeTimeClicked() {
        final Calendar c = Calendar.getInstance();

        if (mTrip != null && mTrip.startTime != null)
            c.setTime(mTrip.startTime);

        new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Sets the hour and minute and zeroes the seconds, keeping the date
                        // already in c.
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        mTrip.startTime = c.getTime();

                        updateDateTimeButtons();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)).show();
    }
}
