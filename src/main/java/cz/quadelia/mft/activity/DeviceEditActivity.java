/*
 * Shows one device passed in the intent and lets the user accept, unpair, rename or delete it,
 * sending each change to the server from a background task. onSave chooses the first state change
 * that applies: accept, then unpair, then rename. After a successful accept or unpair,
 * acceptedOrUnpaired sends the rename if the name field differs, so one save makes at most two
 * requests in a row. Each task's onPostExecute either finishes with the device in the result
 * intent or restores the field it changed, shows a toast and keeps the screen open. The progress
 * dialog, gson and token fields are shared by all tasks.
 */
package cz.quadelia.mft.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import timber.log.Timber;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * Expects a DeviceDto under DEVICE_OBJECT and hands the edited device back under the same key.
 */
public class DeviceEditActivity extends AppCompatActivity {
    /**
     * Intent extra key used for both the incoming device and the device returned in the result
     * intent.
     */
    public static final String DEVICE_OBJECT = "deviceObject";
    /**
     * Result code for a deletion. It sits beside RESULT_OK so the caller can tell a delete from a
     * save; the deleted device still comes back under DEVICE_OBJECT.
     */
    public static final int RESULT_DELETE = 999;

    /**
     * Built in onCreate. It serializes every request body and parses every response.
     */
    private Gson gson;
    /**
     * The device being edited. Its flags and name are changed before a request is sent and set
     * back if that request fails.
     */
    private DeviceDto mDevice;
    /**
     * One dialog shared by all tasks. It is shown when the first request starts and dismissed when
     * the chain ends, whether it succeeds or fails.
     */
    private ProgressDialog progress;
    /**
     * Sent with each request, together with the organisation and device ids from the Singleton
     * config.
     */
    private String token;
    // The name before a rename, put back when the rename fails so that a new save sends it again.
    private String mPreviousName;

    // view binding

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.device_name)
    EditText deviceName;

    @BindView(R.id.device_id)
    TextView deviceId;

    @BindView(R.id.device_accepted_label)
    TextView deviceAcceptedLabel;

    @BindView(R.id.device_accepted_description)
    TextView deviceAcceptedDescription;

    @BindView(R.id.device_accepted)
    Switch deviceAccepted;

    @BindView(R.id.device_paired_label)
    TextView devicePairedLabel;

    @BindView(R.id.device_paired_description)
    TextView devicePairedDescription;

    @BindView(R.id.device_paired)
    Switch devicePaired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get token from preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here, so a change to this preference while the screen is open is not picked
        // up.
        token = preferences.getString("pref_security_key", "");

        // create Gson Builder
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every Date field in the DTOs and responses goes through JsonUTCDateAdapter in both
        // directions.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
        gson = gsonBuilder.create();

        // get device object passed with intent
        if (getIntent() != null) {
            // If the extra is missing, mDevice stays null and the activity finishes below.
            mDevice = getIntent().getParcelableExtra(DEVICE_OBJECT);
        }

        if (mDevice != null) {
            if (mDevice.name != null) {
                deviceName.setText(mDevice.name);
            }
            if (mDevice.idDev != null) {
                deviceId.setText(String.valueOf(mDevice.phoneNumber));
            }
            // Only one switch is offered. An unaccepted device can only be accepted, and an
            // accepted one can only be unpaired.
            if (!mDevice.accepted) {
                deviceAccepted.setChecked(mDevice.accepted);
                devicePairedLabel.setVisibility(View.GONE);
                devicePairedDescription.setVisibility(View.GONE);
                devicePaired.setVisibility(View.GONE);
            } else {
                devicePaired.setChecked(mDevice.paired);

                if (!mDevice.paired) {
                    // For example, accepted=true and paired=false shows an unchecked, disabled
                    // switch: pairing cannot be turned on from here, only removed.
                    devicePaired.setEnabled(false);
                }

                deviceAcceptedLabel.setVisibility(View.GONE);
                deviceAcceptedDescription.setVisibility(View.GONE);
                deviceAccepted.setVisibility(View.GONE);
            }
        } else {
            // nothing to do here
            finish();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_edit, menu);
        return true;
    }

    /**
     * Asks for confirmation first. Only Yes shows the progress dialog and starts
     * DeleteDeviceAsyncTask; No closes the dialog without sending anything.
     */
    public void onDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_device_title));
        builder.setMessage(getString(R.string.delete_device_message));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in progress so that onPostExecute and onDestroy can dismiss it.
                progress = ProgressDialog.show(DeviceEditActivity.this, getString(R.string.connecting_to_server),
                        getString(R.string.wait_a_moment), true);

                DeleteDeviceAsyncTask deleteDeviceAsyncTask = new DeleteDeviceAsyncTask();
                deleteDeviceAsyncTask.execute(mDevice);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.save_device:
                onSave();
                return true;
            case R.id.delete_device:
                onDelete();
                return true;
            case android.R.id.home: // handle ActionBar up button
                // Up behaves like back and closes the screen without saving.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The branches are exclusive and checked in this order. Each flag is changed before execute so
     * gson.toJson sends the new state; a failed task sets it back. Any rename after an accept or
     * unpair is done in acceptedOrUnpaired.
     */
    public void onSave() {
        // For example, if the device is not accepted and the switch is turned on, only the accept
        // request goes out here; a changed name follows afterwards from acceptedOrUnpaired.
        if (!mDevice.accepted && deviceAccepted.isChecked()) {
            mDevice.accepted = true;
            progress = ProgressDialog.show(this, getString(R.string.connecting_to_server),
                    getString(R.string.wait_a_moment), true);

            // acceptance device on the server
            AcceptDeviceAsyncTask acceptDeviceAsyncTask = new AcceptDeviceAsyncTask();
            acceptDeviceAsyncTask.execute(mDevice);
        } else if (mDevice.paired && !devicePaired.isChecked()) {
            mDevice.paired = false;
            progress = ProgressDialog.show(this, getString(R.string.connecting_to_server),
                    getString(R.string.wait_a_moment), true);

            // unpair device on the server
            UnpairDeviceAsyncTask unpairDeviceAsyncTask = new UnpairDeviceAsyncTask();
            unpairDeviceAsyncTask.execute(mDevice);
        } else if ((TextUtils.isEmpty(mDevice.name) && !TextUtils.isEmpty(deviceName.getText().toString()))
                || (mDevice.name != null && !mDevice.name.equals(deviceName.getText().toString()))) {
            progress = ProgressDialog.show(this, getString(R.string.connecting_to_server),
                    getString(R.string.wait_a_moment), true);

            // update device on the server
            mPreviousName = mDevice.name;
            mDevice.name = deviceName.getText().toString().trim();

            UpdateDeviceNameAsyncTask updateDeviceNameAsyncTask = new UpdateDeviceNameAsyncTask();
            updateDeviceNameAsyncTask.execute(mDevice);
        } else {
            // nothing to do here
            finish();
        }
    }

    /**
     * Called only after an accept or unpair succeeds, while the progress dialog is still showing.
     * It uses the same name test as onSave: it either sends the rename and keeps the dialog up, or
     * dismisses the dialog and returns RESULT_OK.
     */
    private void acceptedOrUnpaired() {
        if ((TextUtils.isEmpty(mDevice.name) && !TextUtils.isEmpty(deviceName.getText().toString()))
                || (mDevice.name != null && !mDevice.name.equals(deviceName.getText().toString()))) {
            // update device on the server
            mPreviousName = mDevice.name;
            mDevice.name = deviceName.getText().toString().trim();

            UpdateDeviceNameAsyncTask updateDeviceNameAsyncTask = new UpdateDeviceNameAsyncTask();
            updateDeviceNameAsyncTask.execute(mDevice);
        } else {
            // progress is non-null here because onSave created it before starting the accept or
            // unpair task.
            progress.dismiss();
            deviceSavedOnServer();
        }
    }

    /**
     * Returns the updated mDevice to the caller with RESULT_OK and closes the screen.
     */
    private void deviceSavedOnServer() {
        Intent intent = new Intent();
        intent.putExtra(DEVICE_OBJECT, mDevice);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows only the toast. Each failure path also restores its field and dismisses the dialog
     * itself.
     */
    private void deviceNotSaved() {
        Toast.makeText(this, getString(R.string.cannot_communicate_with_server), Toast.LENGTH_LONG).show();
    }

    /**
     * The deleted device goes back under DEVICE_OBJECT with RESULT_DELETE.
     */
    private void deviceDeletedOnServer() {
        Intent intent = new Intent();
        intent.putExtra(DEVICE_OBJECT, mDevice);
        setResult(RESULT_DELETE, intent);
        finish();
    }

    private void deviceNotDeleted() {
        Toast.makeText(this, getString(R.string.cannot_communicate_with_server), Toast.LENGTH_LONG).show();
    }

    /**
     * Parsed shape of every response: the status inherited from ServiceResponseDto, plus the
     * device under data. Only status is read here.
     */
    private class DeviceServiceResponse extends ServiceResponseDto {
        public DeviceDto data;
    }

    /**
     * doInBackground returns the raw response body. Any failure, including a wrong argument count,
     * no network or an exception, becomes null, which onPostExecute treats as a failed request.
     */
    private class AcceptDeviceAsyncTask extends AsyncTask<DeviceDto, Void, String> {
        @Override
        protected String doInBackground(DeviceDto... devices) {
            // Exactly one device must be passed to execute.
            if (devices == null || devices.length != 1) {
                return null;
            }
            // check for valid network connection
            NetworkHelper networkHelper = new NetworkHelper(DeviceEditActivity.this);
            if (!networkHelper.isNetworkOnline()) {
                Timber.d("Network off");
                return null;
            }
            try {
                DeviceDto device = devices[0];
                Timber.d("Acceptance device '%s' sent to the server", device.name);
                // accept device on the server
                return NetworkHelper.put("https://api.example/mobileservices/prod/api/device/"
                        + device.idDev + "/accept", gson.toJson(device),
                        Singleton.getInstance().getConfig().device.idOrg,
                        Singleton.getInstance().getConfig().device.idDev,
                        token);
            } catch (SocketTimeoutException e) {
                // Every caught exception is logged and then falls through to return null.
                Timber.e(e, "Connection / read timeout");
            } catch (IOException e) {
                Timber.e(e, "JSON could not be read");
            } catch (Exception e) {
                Timber.e(e, "Exception");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null body, a non-zero or missing status, or unparsable JSON all end in the toast.
            // The flag is set back, the dialog is dismissed and the activity stays open.
            if (response != null) {
                try {
                    DeviceServiceResponse serviceResponse = gson.fromJson(response, DeviceServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        // On success the dialog stays open, because acceptedOrUnpaired either
                        // sends the rename or dismisses it.
                        acceptedOrUnpaired();
                        return;
                    }

                    Timber.e("Can't accept device on server");
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            // Sets back the flag that onSave changed, so the next save tries the accept again.
            mDevice.accepted = false;
            deviceNotSaved();

            if (progress != null && progress.isShowing())
                progress.dismiss();
        }
    }

    /**
     * Same flow as the accept task, against the unpair endpoint. A failure sets paired back to
     * true.
     */
    private class UnpairDeviceAsyncTask extends AsyncTask<DeviceDto, Void, String> {
        @Override
        protected String doInBackground(DeviceDto... devices) {
            if (devices == null || devices.length != 1) {
                return null;
            }
            // check for valid network connection
            NetworkHelper networkHelper = new NetworkHelper(DeviceEditActivity.this);
            if (!networkHelper.isNetworkOnline()) {
                Timber.d("Network off");
                return null;
            }
            try {
                DeviceDto device = devices[0];
                Timber.d("Unpairing device '%s' sent to the server", device.name);
                // unpair device on the server
                return NetworkHelper.put("https://api.example/mobileservices/prod/api/device/"
                        + device.idDev + "/unpair", gson.toJson(device),
                        Singleton.getInstance().getConfig().device.idOrg,
                        Singleton.getInstance().getConfig().device.idDev,
                        token);
            } catch (SocketTimeoutException e) {
                Timber.e(e, "Connection / read timeout");
            } catch (IOException e) {
                Timber.e(e, "JSON could not be read");
            } catch (Exception e) {
                Timber.e(e, "Exception");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Anything other than a parsed response with STATUS_OK falls through to the failure
            // steps below.
            if (response != null) {
                try {
                    DeviceServiceResponse serviceResponse = gson.fromJson(response, DeviceServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        acceptedOrUnpaired();
                        return;
                    }

                    Timber.e("Can't unpair device on server");
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            // Sets back the flag that onSave cleared, so the next save tries the unpair again.
            mDevice.paired = true;
            deviceNotSaved();

            if (progress != null && progress.isShowing())
                progress.dismiss();
        }
    }

    /**
     * Sends the whole device as JSON to the device's own endpoint. It is used for a direct rename
     * and for the rename that follows an accept or unpair.
     */
    private class UpdateDeviceNameAsyncTask extends AsyncTask<DeviceDto, Void, String> {
        @Override
        protected String doInBackground(DeviceDto... devices) {
            if (devices == null || devices.length != 1) {
                return null;
            }
            // check for valid network connection
            NetworkHelper networkHelper = new NetworkHelper(DeviceEditActivity.this);
            if (!networkHelper.isNetworkOnline()) {
                Timber.d("Network off");
                return null;
            }
            try {
                DeviceDto device = devices[0];
                Timber.d("Update device '%s' sent to the server", device.name);
                // save device on the server
                return NetworkHelper.put("https://api.example/mobileservices/prod/api/device/"
                        + device.idDev, gson.toJson(device),
                        Singleton.getInstance().getConfig().device.idOrg,
                        Singleton.getInstance().getConfig().device.idDev,
                        token);
            } catch (SocketTimeoutException e) {
                Timber.e(e, "Connection / read timeout");
            } catch (IOException e) {
                Timber.e(e, "JSON could not be read");
            } catch (Exception e) {
                Timber.e(e, "Exception");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    DeviceServiceResponse serviceResponse = gson.fromJson(response, DeviceServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        // finish only schedules the close, so the dialog can still be dismissed
                        // afterwards, before the activity is destroyed.
                        deviceSavedOnServer();
                        if (progress != null && progress.isShowing())
                            progress.dismiss();

                        return;
                    }

                    Timber.e("Can't save device on server");
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            // Puts the old name back so the next save sees the field as changed and sends it
            // again.
            mDevice.name = mPreviousName;
            deviceNotSaved();

            if (progress != null && progress.isShowing())
                progress.dismiss();
        }
    }

    /**
     * Unlike the other tasks, it returns the Boolean from NetworkHelper.delete and sends no body.
     * Errors and the early exits return null.
     */
    private class DeleteDeviceAsyncTask extends AsyncTask<DeviceDto, Void, Boolean> {
        DeviceDto device;

        @Override
        protected Boolean doInBackground(DeviceDto... devices) {
            if (devices == null || devices.length != 1) {
                return null;
            }
            // check for valid network connection
            NetworkHelper networkHelper = new NetworkHelper(DeviceEditActivity.this);
            if (!networkHelper.isNetworkOnline()) {
                Timber.d("Network off");
                return null;
            }
            try {
                device = devices[0];
                Timber.d("Delete device '%s' on the server", device.name);
                // delete device on the server
                return NetworkHelper.delete("https://api.example/mobileservices/prod/api/device/"
                        + device.idDev, Singleton.getInstance().getConfig().device.idOrg,
                        Singleton.getInstance().getConfig().device.idDev,
                        token);
            } catch (SocketTimeoutException e) {
                Timber.e(e, "Connection / read timeout");
            } catch (IOException e) {
                Timber.e(e, "JSON could not be read");
            } catch (Exception e) {
                Timber.e(e, "Exception");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null result is treated the same as false.
            if (result != null && result) {
                deviceDeletedOnServer();
                if (progress != null && progress.isShowing())
                    progress.dismiss();
            } else {
                deviceNotDeleted();

                if (progress != null && progress.isShowing())
                    progress.dismiss();
            }
        }
    }
}
