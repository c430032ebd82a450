/*
 * Lists the situations held in Singleton and keeps that list in step with
 * SituationDownloadingManagerService. Between onStart and onStop the fragment is bound to that
 * service and listens for local BROADCAST_NEW_SITUATION_PROCESSED intents.
 * SituationServiceReceiver reads their extras to refresh the adapter, hide the loading message,
 * and report downloads, authorization and connection failures to the host activity, which onAttach
 * requires to implement SituationListInteractionListener. A swipe on the list and
 * configurationUpdated both ask the bound service for a reload; the floating button opens
 * MapActivity.
 */
package cz.quadelia.mft.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.MapActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.viewadapter.SituationListRecyclerViewAdapter;

import timber.log.Timber;

/**
 * A fragment representing a list of Situation.
 * Activities containing this fragment MUST implement the {@link SituationListInteractionListener}
 * interface.
 */
public class SituationListFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Activity mParentActivity;

    private View fragmentView;
    private RecyclerView recyclerView;
    private SituationListRecyclerViewAdapter listAdapter;
    private SituationServiceReceiver mSituationServiceReceiver;
    private IntentFilter mIntentFilter;

    private SituationDownloadingManagerService mService;
    /**
     * Set as soon as a bind is requested, before onServiceConnected supplies mService, and cleared
     * on unbind or on service disconnect; boundToSituationService checks it to avoid binding
     * twice.
     */
    private boolean mBound = false;

    private TextView mLoadingMessageTextView;

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SituationListFragment() {
    }

    /**
     * Reloads through the service when it is connected, and otherwise tries to bind. While mBound
     * is true but mService is still null, the bind already in progress makes this call do nothing.
     */
    public void configurationUpdated() {
        if(mService != null && mBound) {
            mService.loadSituations(true);
        } else {
            boundToSituationService();
        }
    }

    private void boundToSituationService() {
        // Binding needs a loaded configuration and an attached activity. With either missing, or
        // with a bind already requested, the call does nothing, and a later onStart or
        // configurationUpdated retries it.
        if(Singleton.getInstance().getConfig() == null || mParentActivity == null || mBound)
            return;

        Intent intent = new Intent(getContext().getApplicationContext(), SituationDownloadingManagerService.class);
        // The service is bound on the activity, not the fragment, so unBoundFromSituationService
        // must use the same activity to release it.
        mParentActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        mBound = true;

        Timber.d("Situation list bounded to service");
    }

    private void unBoundFromSituationService() {
        // Guards against unbinding a connection that was never requested, which unbindService
        // rejects.
        if(mBound) {
            mParentActivity.unbindService(mConnection);

            mBound = false;

            Timber.d("Situation list unbounded from service");
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only because the service hands out its LocalBinder within the same
            // process, which gives direct access to the service object.
            SituationDownloadingManagerService.LocalBinder binder = (SituationDownloadingManagerService.LocalBinder) service;
            mService = binder.getService();

            // Situations already present when the connection comes up are shown at once, so the
            // loading message is hidden without waiting for a broadcast.
            if(!Singleton.getInstance().getSituations().isEmpty() && (mLoadingMessageTextView != null && mLoadingMessageTextView.getVisibility() == View.VISIBLE)) {
                mLoadingMessageTextView.setVisibility(View.GONE);
            }

            // notify data set changed in RecyclerView adapter
            listAdapter.notifyDataSetChanged();

            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.frag_situation_list, container, false);

        mLoadingMessageTextView = fragmentView.findViewById(R.id.vehicle_list_loadding_message);
        // Situations kept in Singleton from an earlier view are shown immediately, so the message
        // starts hidden.
        if (mLoadingMessageTextView != null && Singleton.getInstance().getSituations() != null && !Singleton.getInstance().getSituations().isEmpty()) {
            mLoadingMessageTextView.setVisibility(View.GONE);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        // The preference is stored as a string. "0" selects the disabled-loading text, any other
        // number selects the loading text, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException. Without the preference, the layout's own text stays.
        if(sharedPref.contains("pref_reload_frequency")) {
            String loadSituationPref = sharedPref.getString("pref_reload_frequency", "60");
            if(Integer.valueOf(loadSituationPref) == 0) {
                mLoadingMessageTextView.setText(R.string.loading_disabled);
            } else {
                mLoadingMessageTextView.setText(R.string.loading_situations);
            }
        }

        // Set the adapter
        View listView = fragmentView.findViewById(R.id.vehicle_list);
        Context context = listView.getContext();
        recyclerView = (RecyclerView) listView;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter wraps the shared Singleton list itself, so later notifyDataSetChanged calls
        // show changes made to that list elsewhere; the listener cast was already checked in
        // onAttach.
        listAdapter = new SituationListRecyclerViewAdapter(
                Singleton.getInstance().getSituations(), (SituationListInteractionListener) mParentActivity);
        recyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Before the service connects, a swipe starts no reload, and the spinner
                        // stays on until the next broadcast reaches SituationServiceReceiver.
                        if(mService != null) {
                            mService.loadSituations(true);
                        }
                    }
                }
        );


        FloatingActionButton myFab = fragmentView.findViewById(R.id.map_button);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                startActivity(intent);
            }
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SituationListInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement SituationListInteractionListener");
        }

        mParentActivity = (Activity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered through LocalBroadcastManager, so only this app's own broadcasts reach this
        // receiver. onStop undoes both steps.
        IntentFilter newFilter = new IntentFilter("cz.quadelia.mft.BROADCAST_NEW_SITUATION_PROCESSED");
        newFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mSituationServiceReceiver = new SituationServiceReceiver();
        LocalBroadcastManager.getInstance(mParentActivity).registerReceiver(mSituationServiceReceiver, newFilter);

        // Runs on every start, so a bind that was refused earlier for lack of configuration is
        // retried here.
        boundToSituationService();
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(mParentActivity).unregisterReceiver(mSituationServiceReceiver);
        unBoundFromSituationService();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface SituationListInteractionListener {
        void onSituationListItemSelected(DownloadSituationDto item);
        /**
         * This fragment itself calls only onSituationListDownloaded, onDeviceUnauthorized and
         * onNoInternetConnection; the listener is also handed to the list adapter.
         */
        void onSituationListDownloaded();

        void onDeviceUnauthorized();
        void onNoInternetConnection();

        void onNavigateToCoord(Double latitude, Double longitude);
        void onLocationRequestMessage(DownloadSituationDto item);
        void onEditDevice(DownloadSituationDto item);
        void onSituationDeviceMessage(DownloadSituationDto item);
        void onSituationDeviceDial(DownloadSituationDto item);
        void onShowDeviceOnMap(DownloadSituationDto item);
    }

    /**
     * The device argument is not used; the whole list is redrawn from the shared situations.
     */
    public void deviceUpdated(DeviceDto device) {
        listAdapter.notifyDataSetChanged();
    }

    private class SituationServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast, even one with a null intent, ends the swipe-refresh spinner.
            mSwipeRefreshLayout.setRefreshing(false);

            if(intent == null)
                return;

            //Hide the loading message if it's still visible
            if(mLoadingMessageTextView != null && mLoadingMessageTextView.getVisibility() == View.VISIBLE)
                mLoadingMessageTextView.setVisibility(View.GONE);

            //Update the view on change in data
            if(intent.hasExtra("cz.quadelia.mft.EXTRA_SITUATION_DOWNLOADED") && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_SITUATION_DOWNLOADED", false)) {
                // A completed download sends a bare BROADCAST_LOGGER intent; with no
                // EXTRA_LOG_TO_APPEND, LoggingFragment's receiver only redraws its log. The list
                // and the parent are updated only when EXTRA_NEW_SITUATION_EXISTS is also true.
                // Because these checks form an else-if chain, an intent marked as downloaded never
                // reaches the address or unauthorized branches.
                Intent broadcastIntent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(broadcastIntent);

                if(intent.hasExtra("cz.quadelia.mft.EXTRA_NEW_SITUATION_EXISTS") && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_NEW_SITUATION_EXISTS", false)) {
                    // notify data set changed in RecyclerView adapter
                    listAdapter.notifyDataSetChanged();

                    // let the parent activity know that the list was downloaded
                    if (mParentActivity != null)
                        ((SituationListInteractionListener)mParentActivity).onSituationListDownloaded();

                }
            } else if(intent.hasExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED") && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", false)) {
                // notify data set changed in RecyclerView adapter
                listAdapter.notifyDataSetChanged();
            } else if(intent.hasExtra("cz.quadelia.mft.EXTRA_UNAUTHORIZED") && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_UNAUTHORIZED", false)) {
                // service reported that the device is unauthorized
                if(mParentActivity != null)
                    ((SituationListInteractionListener)mParentActivity).onDeviceUnauthorized();
            }

            // Checked apart from the chain above, so one intent can report both a download outcome
            // and a failed connection. The null check keeps equals from being called on a missing
            // string.
            if(intent.hasExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS") &&
                    (intent.getStringExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS") != null && intent.getStringExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS").equals("cz.quadelia.mft.EXTRA_INTERNET_FAILED"))) {
                if(mParentActivity != null)
                    ((SituationListInteractionListener)mParentActivity).onNoInternetConnection();
            }
        }
    }
}
