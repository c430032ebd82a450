/*
 * Shows the configured list of states and lets the user create, edit or delete each one on the
 * server. Tapping a row or the new-state menu item opens StateDialogFragment. Its positive button
 * sends an update (PUT) or an insert (POST), and its neutral button sends a DELETE; each request
 * runs in an AsyncTask behind a shared ProgressDialog. The tasks' onPostExecute parse the reply
 * with the Gson built in onCreate and call one of the result callbacks. Those callbacks dismiss
 * the dialog and either change the adapter or show a toast. Every request carries the token read
 * from preferences in onCreate.
 */
package cz.quadelia.mft.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.common.interfaces.IStateSelectorListener;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.fragment.StateDialogFragment;
import cz.quadelia.mft.viewadapter.StateListRecyclerViewAdapter;

import timber.log.Timber;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

public class StateListActivity extends AppCompatActivity implements IStateSelectorListener, StateDialogFragment.StateDialogListener {

    private RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;
    private StateListRecyclerViewAdapter mListAdapter;
    /**
     * Built in onCreate with a UTC Date adapter; the tasks use it both to serialise request bodies
     * and to parse replies, so onCreate must run before any task starts.
     */
    private Gson gson;
    /**
     * Security key from the default shared preferences, an empty string if unset, sent with every
     * request.
     */
    private String token;
    /**
     * The one modal dialog shown while a request runs; each new request replaces this reference,
     * and every result callback and onDestroy dismiss it if it is still showing.
     */
    private ProgressDialog progress;

    /**
     * Helper pro opravente odpovedi ze serveru
     */
    private class StateServiceResponse extends ServiceResponseDto {
        /**
         * Reply envelope: ServiceResponseDto supplies status, and data holds the state as the
         * server returned it.
         */
        public StateDto data;

        public StateServiceResponse() {
            data = new StateDto();
        }
    }

    /**
     * Uloží stav na server
     */
    private class UpdateStateAsyncTask extends AsyncTask<StateDto, Void, String> {

        /**
         * Exactly one state is expected; any other count, or no network, yields null, which
         * onPostExecute treats as a failure.
         */
        @Override
        protected String doInBackground(StateDto... params) {
            if (params == null || params.length != 1)
                return null;
            if (!new NetworkHelper(StateListActivity.this).isNetworkOnline()) {
                Timber.i("Network off");
                return null;
            }
            try {
                StateDto st = params[0];
                // The organisation id from the current config overwrites the one on the passed
                // state object itself, before it is serialised.
                st.idOrg = Singleton.getInstance().getConfig().device.idOrg;
                Timber.i("Update state '%s' sent to the server", st.name);

                // PUT to the state's own URL with idSta appended; the raw response body is
                // returned for parsing on the UI thread.
                return NetworkHelper.put(
                        "https://service.example/mobileservices/prod/api/state/" + st.idSta,
                        gson.toJson(st),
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
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            if (output != null) {
                try {
                    // Success needs a parsed reply whose status equals STATUS_OK; a syntax error,
                    // a null parse or any other status all end in stateNotSaved.
                    StateServiceResponse serviceResponse = gson.fromJson(output, StateServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        // true makes stateSavedOnServer only redraw the list instead of adding
                        // serviceResponse.data as a new row.
                        stateSavedOnServer(serviceResponse.data, true);
                        return;
                    } else {
                        Timber.w("Can't save state on server");
                    }
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            stateNotSaved();
        }
    }

    /**
     * Uloží stav na server
     */
    private class InsertStateAsyncTask extends AsyncTask<StateDto, Void, String> {

        /**
         * Same guards and error handling as the update task, but the body is POSTed to the
         * collection URL without an id.
         */
        @Override
        protected String doInBackground(StateDto... params) {
            if (params == null || params.length != 1)
                return null;
            if (!new NetworkHelper(StateListActivity.this).isNetworkOnline()) {
                Timber.i("Network off");
                return null;
            }
            try {
                StateDto st = params[0];
                st.idOrg = Singleton.getInstance().getConfig().device.idOrg;
                Timber.i("New state '%s' sent to the server", st.name);

                return NetworkHelper.post(
                        "https://service.example/mobileservices/prod/api/state",
                        gson.toJson(st),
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
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            if (output != null) {
                try {
                    StateServiceResponse serviceResponse = gson.fromJson(output, StateServiceResponse.class);
                    if (serviceResponse != null && serviceResponse.status == ServiceResponseDto.STATUS_OK) {
                        // false makes stateSavedOnServer append serviceResponse.data, the state as
                        // the server returned it, to the adapter.
                        stateSavedOnServer(serviceResponse.data,false);
                        return;
                    } else {
                        Timber.w("Can't save state on server");
                    }
                } catch (JsonSyntaxException e) {
                    Timber.e(e, "JSON processing:");
                }
            }

            stateNotSaved();
        }
    }

    /**
     * Smaže stav ze serveru
     */
    private class DeleteStateAsyncTask extends AsyncTask<StateDto, Void, Boolean> {
        /**
         * Kept so onPostExecute knows which item to remove; it stays null when a guard returns
         * before it is assigned.
         */
        StateDto state;

        @Override
        protected Boolean doInBackground(StateDto... params) {
            if (params == null || params.length != 1)
                return null;
            if (!new NetworkHelper(StateListActivity.this).isNetworkOnline()) {
                Timber.i("Network off");
                return null;
            }
            try {
                state = params[0];
                state.idOrg = Singleton.getInstance().getConfig().device.idOrg;
                Timber.i("Delete state '%s' on the server", state.name);

                // NetworkHelper.delete yields a Boolean; a null from a guard or an exception and a
                // false result both count as failure.
                return NetworkHelper.delete(
                        "https://service.example/mobileservices/prod/api/state/" + state.idSta,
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result != null && result) {
                stateDeletedOnServer(state);
            } else {
                stateNotDeleted(state);
            }
        }
    }

    /**
     * Failure path for deletion: the list is left unchanged and a long toast reports that the
     * server could not be reached.
     */
    private void stateNotDeleted(StateDto state) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        Toast.makeText(this, getString(R.string.cannot_communicate_with_server), Toast.LENGTH_LONG).show();
    }

    private void stateDeletedOnServer(StateDto state) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        // The row is removed only after the server confirmed, and the toast appears only if the
        // adapter actually held the item.
        if (mListAdapter.removeItem(state)) {
            Toast.makeText(this, state.name + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        }
    }

    private void stateNotSaved() {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        Toast.makeText(this, getString(R.string.cannot_communicate_with_server), Toast.LENGTH_LONG).show();
    }

    /**
     * notifyOnChange true (update) redraws the existing rows, false (insert) appends the returned
     * state; the Boolean is unboxed, so it must not be null.
     */
    private void stateSavedOnServer(StateDto state, Boolean notifyOnChange) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        if (notifyOnChange) {
            mListAdapter.notifyDataSetChanged();
        } else {
            mListAdapter.addItem(state);
        }

        Toast.makeText(this, state.name + " " + getString(R.string.saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_state_list);

        // Falls back to an empty string when the key preference is missing.
        token = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_security_key", "");

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // inicializace pro parsovani JSONu
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
        gson = gsonBuilder.create();

        mListView = findViewById(R.id.states_list_view);

        // Without a config or its state list the method returns here, so no layout manager or
        // adapter is attached and mListAdapter stays null.
        if (Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().states == null)
            return;

        // The adapter gets the config's own states list and this activity as its listener, so row
        // taps arrive in onStateSelected.
        mListAdapter = new StateListRecyclerViewAdapter(Singleton.getInstance().getConfig().states, R.layout.activity_state_list_item, this);

        mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mListView.getContext(), mLayoutManager.getOrientation());
        mListView.addItemDecoration(dividerItemDecoration);
        mListView.setAdapter(mListAdapter);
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
        getMenuInflater().inflate(R.menu.menu_state_list, menu);
        return true;
    }

    @Override
    public void onDialogNeutralClick(StateDialogFragment dialog) {
        // stav se smaže
        progress = ProgressDialog.show(this,
                getString(R.string.connecting_to_server),
                getString(R.string.wait_a_moment), true);
        // dialog.mState goes to the task; the progress dialog stays up until stateDeletedOnServer
        // or stateNotDeleted dismisses it.
        new DeleteStateAsyncTask().execute(dialog.mState);
    }

    @Override
    public void onDialogPositiveClick(StateDialogFragment dialog) {
        // User touched the dialog's positive button
        StateDto state = dialog.mState;
        progress = ProgressDialog.show(StateListActivity.this, getString(R.string.connecting_to_server), getString(R.string.wait_a_moment), true);
        // A null or negative id marks a state not yet on the server: idSta -1 is POSTed as new,
        // while idSta 5 is PUT to the URL ending in /5.
        if (state.idSta != null && state.idSta > -1) {
            new UpdateStateAsyncTask().execute(state);
        } else {
            new InsertStateAsyncTask().execute(state);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.new_state:
                // null opens the dialog empty, for a new state.
                openEditDialog(null);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStateSelected(StateDto state) {
        openEditDialog(state);
    }

    /**
     * Otevře dialog editace stavu
     */
    private void openEditDialog(StateDto state) {
        // A null state opens the dialog empty; this activity implements StateDialogListener, and
        // the click methods above handle the dialog's buttons.
        StateDialogFragment dialog = StateDialogFragment.newInstance(this, this, state);

        // Display the dialog fragment.
        dialog.show(getSupportFragmentManager(), "editStateDialog");
    }
}
