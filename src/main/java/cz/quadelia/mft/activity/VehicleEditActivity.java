/*
 * Edits one vehicle, or a new one when the intent carries none, and hands the result back to the
 * caller instead of storing it. onCreate fills the form from the vehicle and turns on the default
 * switch when the vehicle's id matches the default stored in preferences. Save copies the form
 * into the vehicle through updateVehicle and returns it with RESULT_OK plus the default flag,
 * while Delete returns it with RESULT_DELETE.
 */
package cz.quadelia.mft.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quadelia.mft.R;
import cz.quadelia.mft.dto.VehicleDto;

public class VehicleEditActivity extends AppCompatActivity {
    /**
     * Intent extra key for the vehicle, used both for the input and for the result.
     */
    public static final String VEHICLE_OBJECT = "vehicleObject";
    /**
     * Result extra key for whether the default-vehicle switch is on.
     */
    public static final String VEHICLE_IS_DEFAULT = "vehicleIsObject";
    /**
     * Result code the caller checks to tell a delete request from a save.
     */
    public static final int RESULT_DELETE = 999;
    SharedPreferences sharedPref;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.vehicle_name)
    EditText vehicleName;
    @BindView(R.id.number_plate)
    EditText numberPlate;
    @BindView(R.id.vehicle_type)
    EditText vehicleType;
    @BindView(R.id.vehicle_ownership)
    EditText vehicleOwnership;
    @BindView(R.id.vehicle_status)
    Switch vehicleStatus;
    @BindView(R.id.vehicleDepot)
    EditText vehicleDepot;
    @BindView(R.id.vehicle_default)
    Switch myDefaultVehicle;
    /**
     * Vehicle being edited; never null after onCreate, since a new VehicleDto replaces a missing
     * extra.
     */
    private VehicleDto mVehicle;


    /**
     * Requires a name or a number plate. With both empty it shows an alert, changes nothing and
     * returns false; with either filled it copies every field into mVehicle and returns true.
     */
    private boolean updateVehicle() {

        if (TextUtils.isEmpty(vehicleName.getText().toString()) && TextUtils.isEmpty(numberPlate.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.vehicle_identification_required)
                    .setMessage(R.string.vehicle_identification_required_message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }

        mVehicle.name = vehicleName.getText().toString();
        mVehicle.numberPlate = numberPlate.getText().toString();
        mVehicle.depot = vehicleDepot.getText().toString();
        mVehicle.type = vehicleType.getText().toString();
        mVehicle.ownership = vehicleOwnership.getText().toString();
        // The state is stored as localized text, which onCreate compares with
        // vehicle_not_available to set the switch back.
        mVehicle.state = getString(vehicleStatus.isChecked() ? R.string.vehicle_available : R.string.vehicle_not_available);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_edit);

        ButterKnife.bind(this);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (getIntent() != null) {
            mVehicle = getIntent().getParcelableExtra(VEHICLE_OBJECT);
        }

        // new vehicle
        if (mVehicle == null) {
            mVehicle = new VehicleDto();
            setTitle(R.string.new_vehicle);
            invalidateOptionsMenu();
        } else {
            // The switch is on only when the saved default id equals this vehicle's id; -1 stands
            // for no saved default.
            myDefaultVehicle.setChecked(sharedPref.getLong("pref_default_vehicle_id", -1) == mVehicle.idVeh);
        }

        if (mVehicle.name != null) {
            vehicleName.setText(mVehicle.name);
        }

        if (mVehicle.numberPlate != null) {
            numberPlate.setText(mVehicle.numberPlate);
        }

        if (mVehicle.depot != null) {
            vehicleDepot.setText(mVehicle.depot);
        }

        if (mVehicle.type != null) {
            vehicleType.setText(mVehicle.type);
        }

        if (mVehicle.ownership != null) {
            vehicleOwnership.setText(mVehicle.ownership);
        }

        // Any state other than the not-available text turns the switch on; a null state leaves the
        // switch as the layout sets it.
        if (mVehicle.state != null) {
            if (mVehicle.state.equals(getString(R.string.vehicle_not_available))) {
                vehicleStatus.setChecked(false);
            } else {
                vehicleStatus.setChecked(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_edit, menu);
        // A vehicle without an id has nothing to delete, so the item is hidden.
        if (mVehicle.idVeh == null) {
            MenuItem item = menu.findItem(R.id.delete_vehicle);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save_vehicle:
                onSave();
                return true;
            case R.id.delete_vehicle:
                onDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the form into the vehicle when it is valid, then returns it with RESULT_DELETE and
     * closes; unlike onSave, it finishes whether or not validation passed.
     */
    public void onDelete() {
        updateVehicle();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(VEHICLE_OBJECT, mVehicle);
        setResult(RESULT_DELETE, resultIntent);
        finish();
    }

    /**
     * Closes only on valid input; otherwise the alert from updateVehicle stays on screen over the
     * form.
     */
    public void onSave() {
        if (updateVehicle()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(VEHICLE_OBJECT, mVehicle);
            resultIntent.putExtra(VEHICLE_IS_DEFAULT, myDefaultVehicle.isChecked());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
