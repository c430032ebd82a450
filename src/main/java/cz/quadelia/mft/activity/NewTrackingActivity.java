/*
 * Collects trip settings, namely a description, a vehicle and a passenger flag, and returns them
 * to the caller as a RESULT_OK intent under the key constants. Vehicle controls are shown only
 * when the shared config has vehicles. The spinner lists the available vehicles by name,
 * preselecting the default vehicle from preferences or else the last one used. The description is
 * prefilled from the current trip's name or the last text entered. mLocalizationIsRunning comes
 * from the launching intent on first creation and from saved state after that, and it only chooses
 * the button label.
 */
package cz.quadelia.mft.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.VehicleDto;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NewTrackingActivity extends AppCompatActivity {
    /**
     * These keys are shared with the caller, which reads the result extras and supplies
     * LOCALIZATION_IS_RUNNING in the launching intent.
     */
    public static final String TRIP_DESCRIPTION = "description";
    public static final String TRIP_ID_VEHICLE = "idVeh";
    public static final String TRIP_PASSANGER = "passanger";
    public static final String LOCALIZATION_IS_RUNNING = "localizationIsRunning";

    public boolean mLocalizationIsRunning;
    public String tripDescription;
    public VehicleDto tripVehicle;
    public boolean tripPassanger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tracking);
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);

        // input values
        if(savedInstanceState == null){
            // If the extra is absent the field keeps its default false, and the button reads
            // "start".
            if(getIntent() != null && getIntent().hasExtra(LOCALIZATION_IS_RUNNING))
                mLocalizationIsRunning = getIntent().getBooleanExtra(LOCALIZATION_IS_RUNNING, false);
        }
        else{
            // Taken from the bundle written in onSaveInstanceState, so a rotation keeps the
            // launch-time value.
            mLocalizationIsRunning = savedInstanceState.getBoolean(LOCALIZATION_IS_RUNNING);
        }

        final Spinner vehicles = findViewById(R.id.vehicle);
        final TextView vehicleLabel = findViewById(R.id.vehicle_label);
        final Switch passangerSwitch = findViewById(R.id.passanger);
        final TextView passangerLabel = findViewById(R.id.passanger_label);

        // Shows the spinner, the passenger switch and their labels only when the config has at
        // least one vehicle. Otherwise they are hidden.
        if(Singleton.getInstance().getConfig()!= null && Singleton.getInstance().getConfig().vehicles!= null && !Singleton.getInstance().getConfig().vehicles.isEmpty()){
            // show vehicle-related components
            vehicles.setVisibility(View.VISIBLE);
            vehicleLabel.setVisibility(View.VISIBLE);
            passangerSwitch.setVisibility(View.VISIBLE);
            passangerLabel.setVisibility(View.VISIBLE);
        }
        else{
            // hide vehicle-related components
            vehicles.setVisibility(View.GONE);
            vehicleLabel.setVisibility(View.GONE);
            passangerSwitch.setVisibility(View.GONE);
            passangerLabel.setVisibility(View.GONE);
        }

        // The TreeMap sorts names in natural String order and keeps one vehicle per name: with a
        // duplicate name, the last one put wins. The spinner shows only the keys, and the click
        // handler maps the selected text back through this map.
        final Map<String, VehicleDto> vehicleNames = new TreeMap<>();

        // check for vehicles
        if(Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().vehicles != null && Singleton.getInstance().getConfig().vehicles.size() > 0) {
            // process all vehicles
            for (VehicleDto vehicleDto : Singleton.getInstance().getConfig().vehicles) {
                // check if vehicle is available
                if(vehicleDto.validTo != null || vehicleDto.state.equals(getString(R.string.vehicle_not_available)))
                    continue;

                // Vehicles with a validTo value, or whose state equals the localized not-available
                // text, are skipped before this check. Nameless ones are also left out, because
                // they could not be selected by name.
                if(!TextUtils.isEmpty(vehicleDto.name)) {
                    vehicleNames.put(vehicleDto.name, vehicleDto);
                }
            }
            // build adapter
            ArrayAdapter adapter = new ArrayAdapter<>(NewTrackingActivity.this, R.layout.activity_new_tracking_spinner_text, new ArrayList<>(vehicleNames.keySet()));
            // The collapsed spinner and its dropdown use different row layouts.
            adapter.setDropDownViewResource(R.layout.activity_new_tracking_spinner_dropdown);
            vehicles.setAdapter(adapter);

            // get default vehicle id from shared preferences
            long id = sharedPrefs.getLong("pref_default_vehicle_id", -1);
            // Both preferences default to -1 when never saved.
            long prevId = sharedPrefs.getLong("pref_new_track_dialog_previous_vehicle_id", -1);

            // The default vehicle wins only when its id is positive. For example, a default of -1
            // and a previous id of 7 looks up vehicle 7.
            VehicleDto vehicleDto = Singleton.getInstance().getConfig().getVehicleById(id > 0 ? id : prevId);
            // The lookup is only applied if the vehicle passed the availability filter. Otherwise
            // the spinner stays on its first, alphabetically lowest, entry.
            if(vehicleDto != null && vehicleNames.containsKey(vehicleDto.name)){
                vehicles.setSelection(adapter.getPosition(vehicleDto.name));
            }
        }

        // trip description
        final EditText tripDescriptionEditText = findViewById(R.id.description);
        // Falls back to the last description the user submitted, or "" the first time.
        String defaultTrackName = sharedPrefs.getString("pref_new_track_dialog_track_name", "");
        if(Singleton.getInstance().getCurrentTrip() != null){
            // A non-empty trip name from the server overrides the remembered description.
            if(Singleton.getInstance().getCurrentTrip().name != null && !Singleton.getInstance().getCurrentTrip().name.isEmpty()){
                // there is name on server => use it
                defaultTrackName = Singleton.getInstance().getCurrentTrip().name;
            }
            // The switch is checked only when the trip's role equals TripDto.PASSANGER_ROLE. A
            // null role leaves it as laid out.
            if(Singleton.getInstance().getCurrentTrip().deviceRole != null){
                // role 2 is passenger
                passangerSwitch.setChecked(Singleton.getInstance().getCurrentTrip().deviceRole.intValue() == TripDto.PASSANGER_ROLE);
            }
        }
        tripDescriptionEditText.setText(defaultTrackName);

        // start button
        final Button button = findViewById(R.id.start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description and vehicle id are stored so that the next opening can prefill
                // them through the preferences read above.
                tripDescription = tripDescriptionEditText.getText().toString();
                sharedPrefs.edit().putString("pref_new_track_dialog_track_name", tripDescription).apply();
                // getSelectedItem is null when the spinner has no entries. tripVehicle is then
                // left unset, and the intent carries no vehicle id.
                if(vehicles.getSelectedItem() != null){
                    tripVehicle = vehicleNames.get(vehicles.getSelectedItem().toString());
                    sharedPrefs.edit().putLong("pref_new_track_dialog_previous_vehicle_id", tripVehicle.idVeh).apply();
                }
                tripPassanger = passangerSwitch.isChecked();

                // create intent
                final Intent intent = new Intent();

                // put all params to intent
                if(tripVehicle != null)
                    intent.putExtra(TRIP_ID_VEHICLE, tripVehicle.idVeh);
                // The description and passenger flag are always put. The vehicle id is optional,
                // so the caller has to check for TRIP_ID_VEHICLE before reading it.
                intent.putExtra(TRIP_DESCRIPTION, tripDescription);
                intent.putExtra(TRIP_PASSANGER, tripPassanger);

                // respond to sender
                setResult(RESULT_OK, intent);

                // close this activity
                finish();
            }
        });
        // "Update" replaces "start" when tracking is already running, though both cases return the
        // same result.
        button.setText(mLocalizationIsRunning ? getString(R.string.update) : getText(R.string.start));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the launch-time flag across recreation, because the intent is only read when there
        // is no saved state.
        outState.putBoolean(LOCALIZATION_IS_RUNNING, mLocalizationIsRunning);
    }
}
