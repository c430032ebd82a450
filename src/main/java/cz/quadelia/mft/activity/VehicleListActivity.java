/*
 * Shows the vehicles from the shared config that have no validTo, sorted by name then number
 * plate, and lets the user add, edit or delete them through VehicleEditActivity. A row tap or the
 * add menu item starts that screen for a result. onActivityResult then starts an insert, update
 * or, after a confirmation, delete background task, chosen by the result code and whether the
 * returned vehicle has an id. Each task calls the server with the stored security key and the
 * organisation and device ids from the singleton config. On the UI thread it then updates the
 * config's vehicle list, the displayed list and the default-vehicle preference. One progress
 * dialog field is shown before each task and dismissed when the task ends or the activity is
 * destroyed.
 */
package cz.quadelia.mft.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import timber.log.Timber;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.common.interfaces.IVehicleSelectorListener;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.VehicleDto;
import cz.quadelia.mft.viewadapter.VehicleListRecyclerViewAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity for showing and maintaining of the list of vehicles.
 */
public class VehicleListActivity extends AppCompatActivity implements IVehicleSelectorListener {

    private RecyclerView mListView;

    private LinearLayoutManager mLayoutManager;

    /**
     * Filtered, sorted list handed to the adapter in onCreate; the notifyItem calls below pass
     * positions found in this list, so it must stay in step with what the adapter shows.
     */
    private ArrayList<VehicleDto> mVehicles = new ArrayList<>();

    private VehicleListRecyclerViewAdapter mListAdapter;

    private SharedPreferences mSharedPref;

    /**
     * Built in onCreate and shared by all three tasks, both to serialise vehicles for requests and
     * to parse server responses.
     */
    private Gson gson;

    /**
     * Security key read once in onCreate, so a change to the preference while this screen is open
     * is not picked up; it is an empty string when the preference is unset, and it is sent with
     * every request.
     */
    private String token;

    /**
     * Single field shared by all tasks; each new dialog replaces the reference, and the tasks'
     * onPostExecute and onDestroy dismiss whatever it currently points to.
     */
    private ProgressDialog progress;

    /**
     * Orders by name and breaks ties by number plate, both with String.compareTo, so ordering is
     * case-sensitive; e.g. two vehicles named "Van" with plates "2AB" and "1XY" end up with "1XY"
     * first.
     */
    private Comparator<VehicleDto> vehicleComparator = new Comparator<VehicleDto>() {
        @Override
        public int compare(VehicleDto lhs, VehicleDto rhs) {
            int result = lhs.name.compareTo(rhs.name);

            if(result == 0) {
                result = lhs.numberPlate.compareTo(rhs.numberPlate);
            }

            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Stored once here and passed as the last argument of every NetworkHelper call.
        this.token = mSharedPref.getString("pref_security_key", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every Date field in vehicles and responses goes through JsonUTCDateAdapter, in both
        // directions.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
        this.gson = gsonBuilder.create();

        mListView = findViewById(R.id.vehicles_list_view);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected and is treated as
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the config or its vehicle list is null, no layout manager or adapter is attached,
        // so the list stays empty and mListAdapter stays null.
        if(Singleton.getInstance().getConfig() != null) {
            if(Singleton.getInstance().getConfig().vehicles != null) {
                for (VehicleDto vehicle : Singleton.getInstance().getConfig().vehicles) {
                    // Vehicles with a validTo value stay in the config but are never shown or
                    // edited here.
                    if(vehicle.validTo == null) {
                        mVehicles.add(vehicle);
                    }
                }

                Collections.sort(mVehicles, vehicleComparator);

                // -1 means no default vehicle is stored; the adapter uses the id to mark the
                // default row.
                long defaultVehicleId = mSharedPref.getLong("pref_default_vehicle_id", -1);

                // Passing this as the listener is how row taps reach onVehicleSelected.
                mListAdapter = new VehicleListRecyclerViewAdapter(mVehicles, defaultVehicleId, this);

                mLayoutManager = new LinearLayoutManager(this);

                mListView.setLayoutManager(mLayoutManager);

                // The divider takes its orientation from the layout manager, which is vertical by
                // default.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mListView.getContext(),
                        mLayoutManager.getOrientation());

                mListView.addItemDecoration(dividerItemDecoration);

                mListView.setAdapter(mListAdapter);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // A dialog still shown when the activity goes, e.g. on rotation, would leak its window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Inflates the options menu.
     * @param menu Menu
     * @return Result
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vehicle_list, menu);
        return true;
    }


    /**
     * Opens the Add Vehicle dialog or navigates back.
     * @param item Menu item with selection
     * @return State
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.new_vehicle:
                // A null extra means the edit screen opens blank; the vehicle it returns has no
                // idVeh, so onActivityResult takes the insert path.
                openEditDialog(null);
                return true;

            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The adapter calls this on a row tap. The vehicle is passed to the edit screen, and because
     * it comes back with its idVeh set, onActivityResult takes the update path.
     */
    @Override
    public void onVehicleSelected(VehicleDto item) {
        // Edit vehicle
        openEditDialog(item);
    }


    private void openEditDialog(VehicleDto vehicleDto) {
        Intent vehicleIntent = new Intent(this, VehicleEditActivity.class);

        // Sent under the same "vehicleObject" key that onActivityResult reads back, so both places
        // must use the same name.
        vehicleIntent.putExtra("vehicleObject", vehicleDto);

        // Request code 0 is not checked in onActivityResult, which dispatches on the result code
        // and the extras only.
        startActivityForResult(vehicleIntent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, a missing "vehicleObject" extra or a null vehicle ends here with no
        // action, as does any result code other than RESULT_OK or RESULT_DELETE, such as a cancel.
        if(data != null) {
            if (data.hasExtra("vehicleObject")) {
                VehicleDto vehicle = data.getParcelableExtra("vehicleObject");

                // The default flag comes from the "vehicleIsObject" extra and is false when
                // absent, so a missing flag clears an existing default on save.
                boolean isDefault = data.getBooleanExtra("vehicleIsObject", false);

                if (vehicle != null) {
                    // Register, delete, modify vehicle
                    if (resultCode == Activity.RESULT_OK) {
                        // An id means the server already knows the vehicle, so PUT is used;
                        // without one the vehicle is new and is POSTed.
                        if (vehicle.idVeh != null) {
                            // update
                            progress = ProgressDialog.show(this, getString(R.string.connecting_to_server),
                                    getString(R.string.wait_a_moment), true);

                            new UpdateVehicleAsyncTask(vehicle, isDefault).execute();
                        } else {
                            // insert
                            progress = ProgressDialog.show(this, getString(R.string.connecting_to_server),
                                    getString(R.string.wait_a_moment), true);

                            new InsertVehicleAsyncTask(vehicle, isDefault).execute();
                        }
                    } else if (resultCode == VehicleEditActivity.RESULT_DELETE) {
                        // ask user if vehicle is going to be deleted
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);

                        alert.setTitle(R.string.dialog_delete_title);
                        alert.setMessage(R.string.dialog_delete_vehicle);
                        alert.setCancelable(true);
                        // The delete task starts only on yes; no or cancelling the dialog leaves
                        // the server and both lists unchanged.
                        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                progress = ProgressDialog.show(VehicleListActivity.this, getString(R.string.connecting_to_server),
                                        getString(R.string.wait_a_moment), true);

                                new DeleteVehicleAsyncTask(vehicle).execute();
                            }
                        });
                        alert.setNegativeButton(R.string.no, null);
                        alert.create();
                        alert.show();
                    }
                }
            }
        }
    }


    /**
     * Asynchronous task for inserting new vehicle on the server.
     */
    private class InsertVehicleAsyncTask extends AsyncTask<Void, Void, String> {

        private VehicleDto vehicle;

        private boolean isDefault = false;

        InsertVehicleAsyncTask(VehicleDto vehicleDto, boolean setAsDefault) {
            vehicle = vehicleDto;
            isDefault = setAsDefault;
        }

        /**
         * Returns the raw response body, or null when the vehicle is null, the network is offline
         * or any exception is thrown. Every exception is logged and swallowed here, so
         * onPostExecute only has to handle null.
         */
        protected String doInBackground(Void... voids) {
            String response = null;

            if(vehicle != null) {
                NetworkHelper net = new NetworkHelper(VehicleListActivity.this);

                if(net.isNetworkOnline()) {
                    try {
                        Timber.d("New vehicle '%s' sent to the server", vehicle.name);
                        // POST to the server
                        response = NetworkHelper.post("https://api.example/mobileservices/prod/api/vehicle",
                                gson.toJson(vehicle),
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token);
                    }
                    catch(SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    }
                    catch(IOException e) {
                        Timber.e(e, "JSON could not be read");
                    }
                    catch(Exception e) {
                        Timber.e(e, "Exception");
                    }
                }
                else {
                    Timber.d("Network off");
                }
            }
            else {
                Timber.e("Missing vehicle object");
            }

            return response;
        }


        /**
         * Runs on the UI thread. Success needs a non-null body that parses and has status
         * STATUS_OK. Then response.data, the server's copy carrying its new idVeh, is added with
         * existing set to false. A null body, bad JSON or any other status shows the failure
         * toast.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null) {
                try {
                    // Map JSON to the data object
                    VehicleServiceResponse response = gson.fromJson(result, VehicleServiceResponse.class);

                    if(response != null && response.status == ServiceResponseDto.STATUS_OK) {
                        vehicleSavedOnServer(response.data, isDefault, false);

                        if(progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        // Returning here skips the failure toast below; the dialog has already
                        // been dismissed on this path.
                        return;
                    }
                    else {
                        Timber.e("Can't save vehicle on server");
                    }
                }
                catch(JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            vehicleNotSaved();

            if(progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }


    /**
     * Asynchronous task for updating the vehicle on the server.
     */
    private class UpdateVehicleAsyncTask extends AsyncTask<Void, Void, String> {

        private boolean isDefault;

        private VehicleDto vehicle;

        UpdateVehicleAsyncTask(VehicleDto vehicleDto, boolean setAsDefault) {
            vehicle = vehicleDto;
            isDefault = setAsDefault;
        }

        /**
         * Same flow as the insert task, but it PUTs to a URL that ends with the vehicle's idVeh.
         */
        protected String doInBackground(Void... voids) {
            String response = null;

            if(vehicle != null) {
                NetworkHelper net = new NetworkHelper(VehicleListActivity.this);

                if(net.isNetworkOnline()) {
                    try {
                        Timber.d("Update vehicle '%s' sent to the server", vehicle.name);
                        // PUT to the server
                        response = NetworkHelper.put("https://api.example/mobileservices/prod/api/vehicle/" + vehicle.idVeh,
                                gson.toJson(vehicle),
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token);
                    }
                    catch(SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    }
                    catch(IOException e) {
                        Timber.e(e, "JSON could not be read");
                    }
                    catch(Exception e) {
                        Timber.e(e, "Exception");
                    }
                }
                else {
                    Timber.d("Network off");
                }
            }
            else {
                Timber.e("Missing vehicle object");
            }

            return response;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null) {
                try {
                    // Map JSON to the data object
                    VehicleServiceResponse response = gson.fromJson(result, VehicleServiceResponse.class);

                    if(response != null && response.status == ServiceResponseDto.STATUS_OK) {
                        // existing set to true makes vehicleSavedOnServer replace the vehicle in
                        // place instead of appending it.
                        vehicleSavedOnServer(response.data, isDefault, true);

                        if(progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        return;
                    }
                    else {
                        Timber.e("Can't save vehicle on server");
                    }
                }
                catch(JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            vehicleNotSaved();

            if(progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }


    /**
     * Asynchronous task for deleting vehicle on the server.
     */
    private class DeleteVehicleAsyncTask extends AsyncTask<Void, Void, Boolean> {

        VehicleDto vehicle;

        public DeleteVehicleAsyncTask(VehicleDto vehicleDto) {
            vehicle = vehicleDto;
        }

        /**
         * The result stays null when the vehicle is null, the network is offline or an exception
         * occurs; onPostExecute treats null and false the same way.
         */
        protected Boolean doInBackground(Void... voids) {
            Boolean result = null;

            if(vehicle != null) {
                NetworkHelper net = new NetworkHelper(VehicleListActivity.this);

                if(net.isNetworkOnline()) {
                    try {
                        Timber.d("Delete vehicle '%s' on the server", vehicle.name);
                        // DELETE to the server
                        result = NetworkHelper.delete("https://api.example/mobileservices/prod/api/vehicle/" + vehicle.idVeh,
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token);
                    }
                    catch(SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    }
                    catch(IOException e) {
                        Timber.e(e, "JSON could not be read");
                    }
                    catch(Exception e) {
                        Timber.e(e, "Exception");
                    }
                }
                else {
                    Timber.d("Network off");
                }
            }

            return result;
        }


        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The null check comes first because unboxing a null Boolean in the condition would
            // throw a NullPointerException.
            if(result != null && result) {
                // The task's own vehicle is used here, not a server copy, since delete returns
                // only a Boolean.
                vehicleDeletedOnServer(vehicle);

                if(progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
            else {
                vehicleNotDeleted(vehicle);

                if(progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }
    }


    /**
     * Reaction on successful saving of the new vehicle or update of the existing vehicle on the server.
     * @param vehicle Saved vehicle
     * @param isDefault True if saved vehicle is set as default
     * @param existing True if an existing vehicle was updated
     */
    private void vehicleSavedOnServer(VehicleDto vehicle, Boolean isDefault, Boolean existing) {
        // Set selected vehicle as default, if previous default vehicle is set, refresh it
        long previousDefault = mSharedPref.getLong("pref_default_vehicle_id", -1);

        // Example: stored default 7 and vehicle 9 saved as default: the adapter marks 9, the row
        // of vehicle 7 is refreshed so its mark goes, and the preference becomes 9. Saving vehicle
        // 7 itself as default skips the refresh loop.
        if(isDefault) {
            mListAdapter.setDefaultVehicleId(vehicle.idVeh);

            if(previousDefault != -1 && !vehicle.idVeh.equals(previousDefault)) {
                for(VehicleDto vehicledto : mVehicles) {
                    if(vehicledto.idVeh.equals(previousDefault)) {
                        mListAdapter.notifyItemChanged(mVehicles.indexOf(vehicledto));
                    }
                }
            }

            mSharedPref.edit().putLong("pref_default_vehicle_id", vehicle.idVeh).apply();
        }
        else {
            // When the vehicle is saved as not default, the preference changes only if it held
            // this vehicle's id; any other stored default is left alone.
            if (vehicle.idVeh.equals(previousDefault)) {
                // if current vehicle was default and now is NOT default, remove from preferences
                mListAdapter.setDefaultVehicleId(-1L);

                mSharedPref.edit().remove("pref_default_vehicle_id").apply();
            }
        }

        // And refresh with the data from server
        if(existing) {
            // The config list and mVehicles are searched separately by id, because mVehicles holds
            // only the vehicles without validTo, in a different order.
            int configIndex = -1;

            for (VehicleDto configVehicle : Singleton.getInstance().getConfig().vehicles) {
                if (configVehicle.idVeh.equals(vehicle.idVeh)) {
                    configIndex = Singleton.getInstance().getConfig().vehicles.indexOf(configVehicle);
                    break;
                }
            }

            if(configIndex > -1) {
                Singleton.getInstance().getConfig().vehicles.set(configIndex, vehicle);
            }

            int index = -1;

            for (VehicleDto vehicleDto : mVehicles) {
                if (vehicleDto.idVeh.equals(vehicle.idVeh)) {
                    index = mVehicles.indexOf(vehicleDto);
                    break;
                }
            }

            if(index > -1) {
                // The updated vehicle takes the old one's position and the list is not re-sorted
                // here, so a renamed vehicle stays where it was until the screen is built again.
                mVehicles.set(index, vehicle);
                mListAdapter.notifyItemChanged(index);
            }
        }
        else {
            // A new vehicle goes into both lists. mVehicles is re-sorted first so the insert
            // notification uses its final position; e.g. adding "BMW" to [Audi, Skoda] gives
            // position 1.
            Singleton.getInstance().getConfig().vehicles.add(vehicle);
            mVehicles.add(vehicle);
            Collections.sort(mVehicles, vehicleComparator);
            mListAdapter.notifyItemInserted(mVehicles.indexOf(vehicle));
        }
    }


    /**
     * Reaction on unsuccessful saving of the new vehicle or update of the existing vehicle on the server.
     */
    private void vehicleNotSaved() {
        // Communication with the server failed
        Toast.makeText(this,
                getString(R.string.cannot_communicate_with_server),
                Toast.LENGTH_LONG).show();
    }


    /**
     * Reaction on successful deleting of the vehicle on the server.
     * @param vehicle Deleted vehicle
     */
    private void vehicleDeletedOnServer(VehicleDto vehicle) {
        // -1 marks "not found" in either list; then that list is left unchanged.
        int configIndex = -1;

        for(VehicleDto configVehicle : Singleton.getInstance().getConfig().vehicles) {
            if(configVehicle.idVeh.equals(vehicle.idVeh)) {
                configIndex = Singleton.getInstance().getConfig().vehicles.indexOf(configVehicle);
                break;
            }
        }

        if(configIndex > -1) {
            // configIndex is an int, so List.remove(int) removes by position rather than by object
            // equality.
            Singleton.getInstance().getConfig().vehicles.remove(configIndex);
        }

        int index = -1;

        for(VehicleDto vehicleDto : mVehicles) {
            if(vehicleDto.idVeh.equals(vehicle.idVeh)) {
                index = mVehicles.indexOf(vehicleDto);
                break;
            }
        }

        if(index > -1) {
            // The default-vehicle preference is not touched on delete, so it can still hold this
            // vehicle's id.
            mVehicles.remove(index);
            mListAdapter.notifyItemRemoved(index);
        }
    }


    /**
     * Reaction on unsuccessful deleting of the vehicle on the server.
     * @param vehicle Vehicle failed to delete
     */
    private void vehicleNotDeleted(VehicleDto vehicle) {
        // Same message as a failed save; the vehicle stays in both lists, so its row remains
        // visible.
        Toast.makeText(this,
                getString(R.string.cannot_communicate_with_server),
                Toast.LENGTH_LONG).show();
    }


    /**
     * Class for getting the service response.
     */
    private class VehicleServiceResponse extends ServiceResponseDto {
        /**
         * Adds the vehicle payload to the status fields of ServiceResponseDto; Gson fills it from
         * the response's data field when parsing in the insert and update tasks.
         */
        public VehicleDto data = new VehicleDto();
    }

}
