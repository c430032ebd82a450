/*
 * Shows the device's trips since a chosen day and forwards edits and deletions made in
 * TripEditActivity to a web service. The since-day lives in calendar and survives recreation;
 * onCreate and each picked day call loadTrips, whose DownloadTripsAsyncTask hands the trips to
 * tripsDownloaded, which refills mTrips and attaches a new adapter. A trip returned from the
 * editor is sent by UpdateTripAsyncTask or, after a confirmation, by DeleteTripAsyncTask, and on
 * success each patches only the matching row. All three tasks share the progress field and dismiss
 * its dialog when they finish.
 */
package cz.quadelia.mft.activity;

import android.app.DatePickerDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.common.interfaces.ITripSelectorListener;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.viewadapter.TripListRecyclerViewAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TripListActivity extends AppCompatActivity implements ITripSelectorListener {
    /**
     * Request code passed when the editor is opened for a trip.
     */
    private static final int EDIT_TRIP_REQUEST_CODE = 0;

    /**
     * Start of the selected since-day; its millis are saved under "calendar" and read back in
     * onCreate.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SharedPreferences sharedPref;
    /**
     * Read once in onCreate from pref_security_key, empty when unset, and sent with every request.
     */
    private String token;
    /**
     * Shared by every task: each new request replaces it, and each onPostExecute dismisses
     * whichever dialog it holds at that moment.
     */
    private ProgressDialog progress;
    private RecyclerView mListView;
    /**
     * Created once and then changed in place, since the adapter is built on this same list.
     */
    private ArrayList<TripDto> mTrips;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set only by tripsDownloaded, which builds a new one after each successful download.
     */
    private TripListRecyclerViewAdapter mListAdapter;
    /**
     * Converts Date fields with the UTC adapter, both when a trip is sent and when a response is
     * parsed.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        token = sharedPref.getString("pref_security_key", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Button tripsFromDateButton = findViewById(R.id.tripsFromDateButton);

        // init calendar
        if (savedInstanceState == null) {
            // A fresh start shows trips since the first of the current month, e.g. the 17th
            // becomes the 1st at 00:00:00 once the lines below run.
            calendar.set(Calendar.DATE, 1);
        } else {
            // Restores the day picked before recreation.
            calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
        }
        // set start of the day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        tripsFromDateButton.setText(DateTimeHelper.getDateString(calendar.getTime().getTime(), this));
        tripsFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current day; Calendar and DatePicker both count months
                // from 0, so month passes through unchanged.
                new DatePickerDialog(TripListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        tripsFromDateButton.setText(DateTimeHelper.getDateString(calendar.getTime().getTime(), TripListActivity.this));
                        // Each date that is picked starts a fresh download, whose trips replace
                        // the current list.
                        loadTrips(calendar.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
        gson = gsonBuilder.create();

        mListView = findViewById(R.id.trip_list_view);

        // The download runs in the background, and the adapter is attached only when it returns,
        // after the layout manager below is set.
        loadTrips(calendar.getTime());

        mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);

        // add a divider after each item for more clarity
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mListView.getContext(),
                mLayoutManager.getOrientation()
        );
        mListView.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as epoch millis so that the picked day survives rotation.
        outState.putLong("calendar", calendar.getTime().getTime());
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
     * Starts an empty list on the first load; the shown list is replaced only when a download
     * arrives. When there is no config, nothing is fetched, no dialog is shown and the list stays.
     */
    private void loadTrips(Date selectedDate) {
        // Only created on the first call; later calls keep the list that the adapter already
        // holds.
        if (mTrips == null) {
            mTrips = new ArrayList<>();
        }

        if (Singleton.getInstance().getConfig() != null) {
            // The final true makes the dialog indeterminate; the task's onPostExecute dismisses
            // it.
            progress = ProgressDialog.show(TripListActivity.this, getString(R.string.connecting_to_server),
                    getString(R.string.wait_a_moment), true);
            // The device id from the config selects whose trips are queried.
            new TripListActivity.DownloadTripsAsyncTask(Singleton.getInstance().getConfig().device.idDev).execute(selectedDate);
        }
    }

    @Override
    public void onTripSelected(TripDto trip) {
        // start edit activity
        Intent intent = new Intent(this, TripEditActivity.class);
        // The editor gets the trip as a Parcelable and returns it under the same key.
        intent.putExtra("tripObject", trip);
        startActivityForResult(intent, EDIT_TRIP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Acts only when the editor returned a trip: RESULT_OK sends it as an update,
        // RESULT_DELETE asks for confirmation before deleting, and any other result code is
        // ignored.
        if (data != null) {
            if (data.hasExtra("tripObject")) {
                final TripDto tripDto = data.getParcelableExtra("tripObject");
                if (tripDto != null) {
                    if (resultCode == RESULT_OK) {
                        progress = ProgressDialog.show(TripListActivity.this, getString(R.string.connecting_to_server),
                                getString(R.string.wait_a_moment), true);
                        new UpdateTripAsyncTask().execute(tripDto);
                    } else if (resultCode == TripEditActivity.RESULT_DELETE) {
                        // delete trip
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.dialog_delete_title);
                        builder.setMessage(R.string.dialog_delete_message);
                        builder.setCancelable(true);
                        // Only the yes button starts the delete; no just closes the dialog and
                        // sends nothing.
                        builder.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        progress = ProgressDialog.show(TripListActivity.this, getString(R.string.connecting_to_server),
                                                getString(R.string.wait_a_moment), true);
                                        new DeleteTripAsyncTask().execute(tripDto);
                                    }
                                }
                        );
                        builder.setNegativeButton(R.string.no, null);
                        builder.create();
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Matches on idTri rather than on the object reference, so the trip object returned by the
     * editor still finds its row; returns the first match, or -1 when there is none.
     */
    private int getIndex(TripDto tripDto) {
        for (TripDto trip : mTrips) {
            if (trip.idTri.equals(tripDto.idTri)) {
                return mTrips.indexOf(trip);
            }
        }
        return -1;
    }

    /**
     * Removes the row only when the trip is still listed, and notifies just that position so the
     * rest of the list isn't rebound.
     */
    private void tripDeletedOnServer(TripDto trip) {
        int index = getIndex(trip);
        if (index > -1) {
            mTrips.remove(index);
            mListAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Puts the edited trip in place of the listed one and redraws only that row.
     */
    private void tripSavedOnServer(TripDto trip) {
        int index = getIndex(trip);
        if (index > -1) {
            mTrips.set(index, trip);
            mListAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Refills the shared list and builds a new adapter each time, reading pref_use_imperial_units
     * afresh, so a unit change takes effect on the next download.
     */
    private void tripsDownloaded(ArrayList<TripDto> trips) {
        mTrips.clear();
        mTrips.addAll(trips);
        mListAdapter = new TripListRecyclerViewAdapter(mTrips, TripListActivity.this,
                sharedPref.getBoolean("pref_use_imperial_units", false));
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Deletes one trip on the server. The result is TRUE only when NetworkHelper.delete returns
     * true, and null when offline, when given other than one trip, or when any exception is
     * thrown.
     */
    private class DeleteTripAsyncTask extends AsyncTask<TripDto, Void, Boolean> {
        /**
         * Kept so that onPostExecute knows which row to remove.
         */
        TripDto trip;

        @Override
        protected Boolean doInBackground(TripDto... params) {
            // Exactly one trip is expected; anything else skips the request and yields null.
            if (params != null && params.length == 1) {
                NetworkHelper networkHelper = new NetworkHelper(TripListActivity.this);
                if (networkHelper.isNetworkOnline()) {
                    try {
                        trip = params[0];
                        Timber.d("Delete trip '%s' on the server", trip.name);

                        // The trip id goes in the path; the organisation id, device id and token
                        // are passed as further arguments.
                        return NetworkHelper.delete("https://trips.example/mobileservices/prod/api/trip/" + trip.idTri,
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token
                        );

                    } catch (SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    } catch (IOException e) {
                        Timber.e(e, "JSON could not be read");
                    } catch (Exception e) {
                        Timber.e(e, "Exception");
                    }
                } else {
                    Timber.d("Network off");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Boolean.TRUE.equals also covers a null result, so a failure leaves the list
            // untouched.
            if (Boolean.TRUE.equals(result)) {
                tripDeletedOnServer(trip);
            }
            // Runs on every outcome, so the dialog never stays open after a failed request.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Sends one edited trip as JSON in a PUT and returns the raw response body, or null on the
     * same failures as the delete task.
     */
    private class UpdateTripAsyncTask extends AsyncTask<TripDto, Void, String> {
        /**
         * The trip as it was sent; on success it replaces the listed trip, and nothing from the
         * response is used.
         */
        TripDto mTrip;

        @Override
        protected String doInBackground(TripDto... params) {
            if (params != null && params.length == 1) {
                NetworkHelper networkHelper = new NetworkHelper(TripListActivity.this);
                if (networkHelper.isNetworkOnline()) {
                    try {
                        mTrip = params[0];
                        Timber.d("Update trip '%s' sent to the server", mTrip.name);

                        return NetworkHelper.put("https://trips.example/mobileservices/prod/api/trip/" + mTrip.idTri,
                                gson.toJson(mTrip),
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token
                        );

                    } catch (SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    } catch (IOException e) {
                        Timber.e(e, "JSON could not be read");
                    } catch (Exception e) {
                        Timber.e(e, "Exception");
                    }
                } else {
                    Timber.d("Network off");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TripServiceResponse serviceResponse;
            // A null body means the request never completed, so only the dialog is dismissed.
            if (result != null) {
                try {
                    serviceResponse = gson.fromJson(result, TripServiceResponse.class);
                    // Only a parsed body whose status equals STATUS_OK updates the row; any other
                    // status is just logged.
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        tripSavedOnServer(mTrip);
                    } else {
                        Timber.e("Can't save vehicle on server");
                    }
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Fetches the device's trips since a date and returns the raw response body, or null when
     * offline or on any exception.
     */
    private class DownloadTripsAsyncTask extends AsyncTask<Date, Void, String> {
        /**
         * Device id for the query string; the ids from the config are also passed separately to
         * NetworkHelper.get.
         */
        Long idDev;

        public DownloadTripsAsyncTask(Long idDev) {
            this.idDev = idDev;
        }

        @Override
        protected String doInBackground(Date... params) {
            if (params != null && params.length == 1) {
                NetworkHelper networkHelper = new NetworkHelper(TripListActivity.this);
                if (networkHelper.isNetworkOnline()) {
                    try {
                        Date sinceDate = params[0];
                        // The since-date is written in UTC with a literal Z, so local midnight in
                        // a zone one hour ahead of UTC becomes 23:00:00Z of the previous day.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // The device id and the formatted date are sent as the iddev and sincetime
                        // query parameters.
                        return NetworkHelper.get("https://trips.example/mobileservices/prod/api/trip?iddev=" + idDev + "&sincetime=" + formatter.format(sinceDate),
                                Singleton.getInstance().getConfig().device.idOrg,
                                Singleton.getInstance().getConfig().device.idDev,
                                token
                        );

                    } catch (SocketTimeoutException e) {
                        Timber.e(e, "Connection / read timeout");
                    } catch (IOException e) {
                        Timber.e(e, "JSON could not be read");
                    } catch (Exception e) {
                        Timber.e(e, "Exception");
                    }
                } else {
                    Timber.d("Network off");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoadTripsServiceResponse serviceResponse;
            if (result != null) {
                try {
                    serviceResponse = gson.fromJson(result, LoadTripsServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        // The downloaded trips replace the listed ones, which stay shown and
                        // editable when a download fails.
                        tripsDownloaded(serviceResponse.data);
                    } else {
                        Timber.e("Can't save vehicle on server");
                    }
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Shape of the trip list response: the status from ServiceResponseDto plus the list of trips
     * in data.
     */
    private class LoadTripsServiceResponse extends ServiceResponseDto {
        public ArrayList<TripDto> data;

        public LoadTripsServiceResponse() {
            data = new ArrayList<>();
        }
    }

    /**
     * Shape of the update response; only its status is read.
     */
    private class TripServiceResponse extends ServiceResponseDto {
        public TripDto data;

        public TripServiceResponse() {
            data = new TripDto();
        }
    }

}
