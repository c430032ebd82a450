/*
 * Shows a Google map of tracked vehicles and saved points of interest, and lets the user add,
 * inspect and delete those points. Vehicle positions come from the shared Singleton situation
 * list: this list is merged into markers whenever the situation service connects or broadcasts a
 * new situation, and each vehicle with a recent fix also gets a shortcut button that zooms to it.
 * Points come from the shared configuration; creating or deleting one only starts
 * PointIntentService, and the map and configuration change when that service's result broadcast
 * arrives. The camera position is kept in saved instance state and shared preferences, and
 * mInitialZoomPerformed makes the first camera change jump and later ones animate.
 */
package cz.quadelia.mft.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import cz.quadelia.mft.MftApplication;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.ColorHelper;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.common.helpers.UnitsHelper;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.service.PointIntentService;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.viewadapter.PointTypeListViewAdapter;

import me.grantland.widget.AutofitHelper;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the map's marker, map-click, long-click and info-window listener in
 * onMapReady, so every map event below arrives through these interface methods.
 */
public class GoogleMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Google Maps zoom level used when centering on a single vehicle or point, and after a new
     * point is saved.
     */
    private static final int INDIVIDUAL_POINT_ZOOM = 14;
    /**
     * True between the first and second call of addPoi; while set, a plain map tap creates a point
     * instead of being ignored.
     */
    private boolean mAddPoiMode = false;
    private Snackbar mClickToMapSnackbar;
    private Intent mCallPhoneIntent;
    /**
     * Set from the NEW_POINT_EVENT argument; onMapReady then enters add-point mode on a fresh
     * start.
     */
    private boolean externalNewPointEvent = false;
    private SharedPreferences mSharedPrefs;
    private Tracker mTracker;

    /**
     * Target to center on once markers exist, taken from fragment arguments or restored state;
     * zoomToSelectedTarget checks the device first, then the point.
     */
    private Long externalSelectedDeviceId;
    private Long externalSelectedPointId;
    /**
     * Fallback camera used by initialZoom when neither saved state nor preferences hold a
     * position; these fields start non-null and are only assigned primitive values, so
     * onSaveInstanceState always writes them.
     */
    private Double mLastMapLat = 50.08183;
    private Double mLastMapLon = 14.42753;
    private Float mLastMapZoomLevel = 14.f;
    private Integer mLastMapType = GoogleMap.MAP_TYPE_NORMAL;


    /**
     * Each vehicle marker mapped to the last situation applied to it; loadVehiclesToMap compares
     * new situations against these values, and its iteration order also drives sendToTop.
     */
    private LinkedHashMap<Marker, DownloadSituationDto> situationMarkersInMap = new LinkedHashMap<>();
    /**
     * Kept in step with markerForPoint: addPointMarker and removePointMarker update both, so a
     * point can be found from a tapped marker and a marker from a point id.
     */
    private LinkedHashMap<Marker, PointDto> pointForMarker = new LinkedHashMap<>();
    private LinkedHashMap<Long, Marker> markerForPoint = new LinkedHashMap<>();
    /**
     * Device id to its shortcut button, used to avoid duplicate buttons and to recolor a button
     * when the device's state changes.
     */
    private LinkedHashMap<Long, TextView> mDeviceMapButtonsHashMap = new LinkedHashMap<>();

    /**
     * False until the first camera placement; while false, zoom methods use moveCamera (an instant
     * jump) and set it, and afterwards they animate.
     */
    private Boolean mInitialZoomPerformed = false;

    /**
     * Attachment part ...
     */

    private MapInteractionListener mListener;

    /**
     * Fails fast with a RuntimeException unless the host implements MapInteractionListener,
     * because the device dialog buttons report through mListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        if (context instanceof MapInteractionListener) {
            mListener = (MapInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapInteractionListener");
        }
    }


    /**
     * ButterKnife click handler for the overlay zoom buttons; zoom in and zoom out call mMap
     * directly, so they depend on onMapReady having run.
     */
    @OnClick
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.zoom_to_extent:
                zoomToVehiclesBoundingBox();
                break;
            case R.id.zoom_in:
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoom_out:
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    private PointServiceReceiver mPointServiceReceiver;
    private GoogleMap mMap;
    private MapView mMapView;
    private LinearLayout mDeviceMapButtonView;
    private View rootView;
    private Marker mSelectedSituationMarker;
    private Activity mParentActivity;
    private SituationDownloadingManagerService mSituationService;
    private SituationServiceReceiver mSituationServiceReceiver;

    /**
     * Guards unbindService in onStop, which fails for a connection that was never bound.
     */
    private boolean mBound = false;
    /**
     * When the situation service connects, the current situations are drawn and the camera moves
     * to the requested target, so the first vehicle markers appear only after binding succeeds.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service, cast the IBinder and get the service instance
            SituationDownloadingManagerService.LocalBinder binder = (SituationDownloadingManagerService.LocalBinder) service;
            mSituationService = binder.getService();
            mBound = true;

            loadVehiclesToMap();
            zoomToSelectedTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    /**
     * The first bind happens in onMapReady and later ones in onStart, so onServiceConnected can
     * always rely on mMap being set.
     */
    private void bindToSituationService() {
        Intent intent = new Intent(getContext(), SituationDownloadingManagerService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Set at once, so onStop unbinds even when it comes before onServiceConnected.
        mBound = true;
    }

    public GoogleMapFragment() {
    }

    /**
     * Forwarding to the MapView is part of the lifecycle MapView requires; the boxed ids are
     * written only when set, so on restore an absent key reads back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);

        if (externalSelectedDeviceId != null) {
            outState.putLong("externalSelectedDeviceId", externalSelectedDeviceId);
        }

        if (externalSelectedPointId != null) {
            outState.putLong("externalSelectedPointId", externalSelectedPointId );
        }

        if (mLastMapLat != null) {
            outState.putDouble("mLastMapLat", mLastMapLat);
        }

        if (mLastMapLon != null) {
            outState.putDouble("mLastMapLon", mLastMapLon);
        }

        if (mLastMapZoomLevel != null) {
            outState.putFloat("mLastMapZoomLevel", mLastMapZoomLevel);
        }

        if (mLastMapType != null) {
            outState.putInt("mLastMapType", mLastMapType);
        }

        if (mInitialZoomPerformed != null) {
            outState.putBoolean("mInitialZoomPerformed", mInitialZoomPerformed);
        }
    }

    /**
     * Builds the view, restores camera and selection state, reads fragment arguments, then draws
     * points and binds the situation service once the map is ready asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {



        // Obtain the shared Tracker instance.
        MftApplication application = (MftApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        /**
         * Metrics
         */
        mTracker.setScreenName("MapbboxMapFragment");

        // Get the shared preferences
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // ButterKnife.bind attaches the @OnClick handler to the inflated zoom buttons, so it must
        // run after inflation.
        rootView = inflater.inflate(R.layout.frag_map_google, container, false);
        ButterKnife.bind(this, rootView);

        mMapView = rootView.findViewById(R.id.mapView);
        // MapView must receive onCreate with the same bundle the fragment got, so it can restore
        // its own state.
        mMapView.onCreate(savedInstanceState);

        mDeviceMapButtonView = rootView.findViewById(R.id.list_of_devices);



        // Saved state wins over stored preferences; the cast through get keeps a missing id as
        // null rather than 0.
        if (savedInstanceState != null) {
            externalSelectedDeviceId = (Long) savedInstanceState.get("externalSelectedDeviceId");
            externalSelectedPointId = (Long) savedInstanceState.get("externalSelectedPointId");

            mLastMapLat = savedInstanceState.getDouble("mLastMapLat");
            mLastMapLon = savedInstanceState.getDouble("mLastMapLon");
            mLastMapZoomLevel = savedInstanceState.getFloat("mLastMapZoomLevel");
            mLastMapType = savedInstanceState.getInt("mLastMapType");

            mInitialZoomPerformed = savedInstanceState.getBoolean("mInitialZoomPerformed");

        } else {

            // Obtain last location from shared preferences
            try {
                // SharedPreferences has no double type, so onStop stores latitude and longitude as
                // raw long bits and they are turned back into doubles here; the 0 default is never
                // used because both keys are checked first.
                if (mSharedPrefs.contains("pref_last_map_lat")
                        && mSharedPrefs.contains("pref_last_map_lon")) {

                    mLastMapLat = Double.longBitsToDouble(mSharedPrefs.getLong("pref_last_map_lat", 0));
                    mLastMapLon = Double.longBitsToDouble(mSharedPrefs.getLong("pref_last_map_lon", 0));
                }

                if (mSharedPrefs.contains("pref_last_map_zoom")) {
                    mLastMapZoomLevel = mSharedPrefs.getFloat("pref_last_map_zoom", 14.0f);
                }

                if (mSharedPrefs.contains("pref_last_map_type")) {
                    mLastMapType = mSharedPrefs.getInt("pref_last_map_type", GoogleMap.MAP_TYPE_NORMAL);
                }
            } catch (Exception e) {

                // A read failure leaves the built-in default camera in place instead of stopping
                // the view from being created.
                Timber.e(e, "Error while reading previous map state from shared prefs");
            }
        }

        // Arguments are read after the restore, so an id passed in arguments replaces one from
        // saved state.
        if (getArguments() != null) {
            if (getArguments().containsKey("cz.quadelia.mft.ZOOM_TO_DEVICE_ID")) {
                externalSelectedDeviceId = getArguments().getLong("cz.quadelia.mft.ZOOM_TO_DEVICE_ID");
            }

            if (getArguments().containsKey("cz.quadelia.mft.ZOOM_TO_POINT_ID")) {
                externalSelectedPointId = getArguments().getLong("cz.quadelia.mft.ZOOM_TO_POINT_ID");
            }

            if (getArguments().containsKey("cz.quadelia.mft.NEW_POINT_EVENT")) {
                externalNewPointEvent = true;
            }
        }




        // Everything that needs mMap runs inside this callback; before it fires, mMap is null and
        // onStart, initialZoom and zoomToSelectedTarget skip their work.
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setOnMarkerClickListener(GoogleMapFragment.this);
                mMap.setOnMapClickListener(GoogleMapFragment.this);
                mMap.setOnMapLongClickListener(GoogleMapFragment.this);
                mMap.setOnInfoWindowClickListener(GoogleMapFragment.this);

                // disable default layout controls
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                // The my-location layer is enabled only when the location permission is already
                // granted; this code does not ask for it.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }

                // Point markers come from the configuration and do not depend on the situation
                // service, so they are drawn at once.
                loadPointsOfInterest();

                bindToSituationService();

                // On a restore the camera comes back through the MapView's own state, so the
                // initial zoom runs only on a fresh start; with no situations loaded yet it falls
                // back to the last stored camera.
                if (savedInstanceState == null && !mInitialZoomPerformed) {
                    if (Singleton.getInstance().getSituations() != null && !Singleton.getInstance().getSituations().isEmpty()) {
                        zoomToSelectedTarget();
                    } else {
                        initialZoom();
                    }

                    if (externalNewPointEvent) {
                        addPoi();
                    }
                }


            }
        });


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped before the map is ready, because onMapReady does the first bind itself.
        if (mMap != null) {
            bindToSituationService();
        }
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the camera target and zoom so the next fresh start reopens at the same place; the
        // latitude and longitude go in as long bits, matching the read in onCreateView.
        if (mMap != null) {
            mSharedPrefs.edit().putLong("pref_last_map_lat", Double.doubleToLongBits(mMap.getCameraPosition().target.latitude)).apply();
            mSharedPrefs.edit().putLong("pref_last_map_lon", Double.doubleToLongBits(mMap.getCameraPosition().target.longitude)).apply();
            mSharedPrefs.edit().putFloat("pref_last_map_zoom", mMap.getCameraPosition().zoom).apply();
        }

        // Unbind from the service
        if (mBound) {
            // Cleared here so a later onStop without a new bind does not unbind twice.
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        mMapView.onStop();
    }

    /**
     * Undoes the registrations made in onResume; the situation receiver uses LocalBroadcastManager
     * and the point receiver the activity, so each is removed through the same channel it was
     * added with.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        // Unregister service receivers
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSituationServiceReceiver);
        getActivity().unregisterReceiver(mPointServiceReceiver);
    }

    /**
     * New receiver instances are made on every resume, and onPause removes exactly these, so
     * broadcasts reach the map only while it is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        // prepare and register service receivers
        IntentFilter situationServiceIntentFilter = new IntentFilter("cz.quadelia.mft.BROADCAST_NEW_SITUATION_PROCESSED");
        situationServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mSituationServiceReceiver = new SituationServiceReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSituationServiceReceiver, situationServiceIntentFilter);

        // prepare and register service receivers
        IntentFilter pointServiceIntentFilter = new IntentFilter("cz.quadelia.mft.BROADCAST_POI_UPDATING_RESULT");
        pointServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mPointServiceReceiver = new PointServiceReceiver();
        // The point-result receiver is registered with the activity, not LocalBroadcastManager, so
        // it hears broadcasts sent through the normal system channel.
        getActivity().registerReceiver(mPointServiceReceiver, pointServiceIntentFilter);


        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs its destroy and low-memory calls forwarded from the host, like the other
        // lifecycle calls above.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Jumps without animation to the restored or stored camera and marks the initial zoom done;
     * does nothing before the map is ready.
     */
    private void initialZoom() {
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastMapLat, mLastMapLon), mLastMapZoomLevel));
            mInitialZoomPerformed = true;
        }
    }


    /**
     * Fits all recent vehicles on screen with 80 dp of padding; the first time it jumps, later it
     * animates.
     */
    private void zoomToVehiclesBoundingBox() {
        try {
            LatLngBounds bb = calculateBoundingBox(Singleton.getInstance().getSituations());

            // A box whose corners share a latitude or longitude has no area to fit, so such a box
            // is not shown; calculateBoundingBox pads single vehicles by 0.01 degrees to avoid
            // this.
            if (bb != null && bb.northeast.latitude != bb.southwest.latitude && bb.northeast.longitude != bb.southwest.longitude) {
                if (mMap != null) {
                    if (mInitialZoomPerformed) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bb, Math.round(UnitsHelper.convertDpToPixel(80, getContext()))));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bb, Math.round(UnitsHelper.convertDpToPixel(80, getContext()))));
                        mInitialZoomPerformed = true;
                    }

                }
            }

            // The analytics event sits inside the try, so it is sent only when no
            // IllegalStateException was raised by the camera update.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("click")
                    .setLabel("zoom to all")
                    .build());

        } catch (IllegalStateException e) {
            Timber.e(e, "Chyba při nastavení extentu mapy");
        }
    }


    /**
     * Builds one shortcut button per device in the overlay column, which is made visible when the
     * first button arrives; tapping the button zooms to that device's marker.
     */
    private void addVehicleToMapButtons(final DownloadSituationDto situationToAdd) {
        if (mDeviceMapButtonView.getVisibility() == View.GONE) {
            mDeviceMapButtonView.setVisibility(View.VISIBLE);
        }

        TextView ovalButton = new TextView(getContext());
        ovalButton.setText(situationToAdd.deviceName);

        // change font color and background color

        if (situationToAdd.stateColor != null) {
            // White text on the state color darkened by factor 0.8; without a state color the
            // button is white with the default text color.
            ovalButton.setTextColor(Color.WHITE);
            ovalButton.setBackgroundColor(ColorHelper.makeColorDarker(situationToAdd.stateColor, 0.8f));
        } else {
            ovalButton.setBackgroundColor(Color.WHITE);
        }

        // styling
        ovalButton.setGravity(Gravity.CENTER);
        ovalButton.setTextSize(16);
        ovalButton.setHeight(Math.round(UnitsHelper.convertDpToPixel(35, getContext())));
        ovalButton.setWidth(Math.round(UnitsHelper.convertDpToPixel(70, getContext())));
        ovalButton.setPadding(
                Math.round(UnitsHelper.convertDpToPixel(8, getContext())),
                Math.round(UnitsHelper.convertDpToPixel(3, getContext())),
                Math.round(UnitsHelper.convertDpToPixel(8, getContext())),
                Math.round(UnitsHelper.convertDpToPixel(3, getContext())));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0 , 0,
                Math.round(UnitsHelper.convertDpToPixel(8, getContext())));
        ovalButton.setLayoutParams(lp);

        ovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToDevice(situationToAdd.idDev);
            }
        });

        // Shrinks the text to fit a single line inside the fixed 70 by 35 dp button.
        AutofitHelper.create(ovalButton).setMaxLines(1);

        mDeviceMapButtonView.addView(ovalButton);
        // Recording the button lets loadVehiclesToMap skip re-adding it and recolor it on a state
        // change.
        mDeviceMapButtonsHashMap.put(situationToAdd.idDev, ovalButton);
    }




    /**
     * Renders the device name as a marker bitmap; the generator is shared by every marker in one
     * loadVehiclesToMap pass, so each call sets its look afresh.
     */
    private BitmapDescriptor generateIcon(IconGenerator iconGenerator, DownloadSituationDto situation)
    {
        iconGenerator.setContentPadding(10, 0, 10, 0);

        // The state color is used only when the fix passes isMaxDaysOld with a limit of 1 and the
        // situation has a color; otherwise the icon uses the generator's white style.
        if (DateTimeHelper.isMaxDaysOld(situation.gpsTime,1) && situation.stateColor != null) {
            iconGenerator.setTextAppearance(R.style.mapIcconGenText);
            iconGenerator.setColor(ColorHelper.makeColorDarker(situation.stateColor, 0.8f));
        } else {
            iconGenerator.setStyle(IconGenerator.STYLE_WHITE);
        }

        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(situation.deviceName));
    }


    /**
     * Merges the Singleton situation list into the existing markers: for each situation it
     * searches the markers by device id, updates icon, position, button and stored situation where
     * they differ, and adds a marker when none matches.
     */
    private void loadVehiclesToMap() {
        int newVehicles = 0;
        int updatedVehicles = 0;

        if (mMap != null) {
            // Situations earlier in the list get higher z-indexes: with 3 situations the indexes
            // handed out are 2, 1 and 0. The index is decremented for every situation, added or
            // not.
            int situationIndex = Singleton.getInstance().getSituations().size() - 1;

            IconGenerator iconGenerator = new IconGenerator(getContext());

            for (DownloadSituationDto situationDto : Singleton.getInstance().getSituations()) {
                Boolean deviceIdFound = false;
                Boolean markerUpdated = false;

                // Linear search over the current markers for the same device id; with n situations
                // and m markers a pass costs up to n times m comparisons.
                for (Map.Entry<Marker, DownloadSituationDto> markerEntry : situationMarkersInMap.entrySet()) {

                    DownloadSituationDto mapSituationDto = markerEntry.getValue();
                    Marker mapMarker = markerEntry.getKey();


                    if (situationDto.idDev.equals(mapSituationDto.idDev)) {

                        // device found in vehicles in the map
                        deviceIdFound = true;

                        // check if marker needs update

                        // different gps time or name
                        if (!mapSituationDto.gpsTime.equals(situationDto.gpsTime)
                                || !mapSituationDto.deviceName.equals(situationDto.deviceName)) {

                            // update the stuff
                            markerUpdated = true;

                            // A changed time or name only redraws the icon when the fix is recent
                            // and the device has no button yet; in that case the missing button is
                            // created as well.
                            if (DateTimeHelper.isMaxDaysOld(situationDto.gpsTime,1)
                                    && !mDeviceMapButtonsHashMap.containsKey(situationDto.idDev)) {
                                addVehicleToMapButtons(situationDto);
                                mapMarker.setIcon(generateIcon(iconGenerator, situationDto));
                            }
                        }

                        // different location
                        if (Math.round(mapMarker.getPosition().latitude * 100000) / 100000.0 != Math.round(situationDto.lat * 100000) / 100000.0
                                || Math.round(mapMarker.getPosition().longitude * 100000) / 100000.0 != Math.round(situationDto.lon * 100000) / 100000.0) { // not exactly the same location
                            // Coordinates are compared after rounding to 5 decimals, so tiny
                            // jitter does not trigger an animation: for example 50.123456 rounds
                            // to 50.12346 and 50.123459 does too, so that pair counts as the same
                            // place.
                            animateMarker(mapMarker, situationDto.lat, situationDto.lon, false);
                            markerUpdated = true;
                        }

                        // different state id
                        if (!mapSituationDto.idSta.equals(situationDto.idSta)) {

                            if (mDeviceMapButtonsHashMap.containsKey(situationDto.idDev)) {
                                if (situationDto.stateColor != null) {
                                    int stateColor = situationDto.stateColor != null ? situationDto.stateColor : Color.WHITE;
                                    mDeviceMapButtonsHashMap.get(situationDto.idDev).setBackgroundColor(ColorHelper.makeColorDarker(stateColor, 0.8f));
                                }
                            }

                            // A state change always regenerates the icon, and recolors the
                            // device's button when it has one and the new state has a color.
                            mapMarker.setIcon(generateIcon(iconGenerator, situationDto));

                            markerUpdated = true;
                        }

                        // The stored situation is replaced only after a change, so the next pass
                        // compares against what is actually drawn.
                        if (markerUpdated) {
                            markerEntry.setValue(situationDto);
                            updatedVehicles++;
                        }
                    }

                    // Device ids are treated as unique among markers, so the search stops at the
                    // first match.
                    if (deviceIdFound) {
                        break;
                    }
                }

                // device is new, add him to the map
                if (!deviceIdFound) {
                    // addSituationMarker declines stale or position-less situations, and those are
                    // not counted as new.
                    if (addSituationMarker(situationDto, iconGenerator,  situationIndex )) {
                        newVehicles++;
                    }
                }

                situationIndex--;
            }

            Timber.d("Map - " + newVehicles + " new markers, " + updatedVehicles + " updated");
        }

    }

    /**
     * Creates a marker for a situation with coordinates and a fix that passes isMaxDaysOld with a
     * limit of 1, and returns whether it did; any exception on the way is logged and reported as
     * false.
     */
    private boolean addSituationMarker(DownloadSituationDto situationToAdd, IconGenerator iconGenerator,
                                       int situationIndex)  {
        try {
            // Stale or position-less situations are never drawn, so a later pass that finds them
            // still unmatched will try again.
            if (situationToAdd.lat != null && situationToAdd.lon != null
                    && DateTimeHelper.isMaxDaysOld(situationToAdd.gpsTime,1)) {
                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(situationToAdd.lat, situationToAdd.lon));
                markerOptions.title(situationToAdd.stateName);

                // marker snippet: time only for today, otherwise date and time
                if (DateTimeHelper.isToday(situationToAdd.gpsTime)) {
                    markerOptions.snippet(DateTimeHelper.getTimeString(
                            situationToAdd.gpsTime.getTime(), getContext()));
                } else {
                    markerOptions.snippet(
                            DateTimeHelper.getDateString(
                                    situationToAdd.gpsTime.getTime(), getContext())
                                    + " " + DateTimeHelper.getTimeString(
                                    situationToAdd.gpsTime.getTime(), getContext()));
                }

                markerOptions.icon(generateIcon(iconGenerator, situationToAdd));

                // The generator's anchor puts the bubble's tip on the vehicle's position instead
                // of the bitmap's center.
                float currentXoffset = iconGenerator.getAnchorU();
                float currentYoffset = iconGenerator.getAnchorV();
                markerOptions.anchor(currentXoffset, currentYoffset);

                Marker situationMarker = mMap.addMarker(markerOptions);

                // z-index follows the position in the situation list
                situationMarker.setZIndex(situationIndex);

                // Only markers stored here are treated as vehicles by marker clicks, zooming and
                // z-order changes.
                situationMarkersInMap.put(situationMarker, situationToAdd);

                // add vehicle to overlay map buttons
                if (DateTimeHelper.isMaxDaysOld(situationToAdd.gpsTime,1)) {

                    if (!mDeviceMapButtonsHashMap.containsKey(situationToAdd)) {
                        addVehicleToMapButtons(situationToAdd);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            Timber.e(e, "Can't add vehicle to the map");
        }

        return false;
    }

    /**
     * Toggles between the normal and hybrid map; any other map type is also switched to normal.
     * The analytics event is sent even when the map is not ready.
     */
    public void switchMap() {
        if (mMap!= null) {

            if(mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("switch map")
                .build());
    }

    /**
     * Each call flips add-point mode: entering shows an indefinite snackbar prompting a tap on the
     * map, and leaving dismisses it.
     */
    public void addPoi() {
        if (!mAddPoiMode) {
            mAddPoiMode = true;

            mClickToMapSnackbar = Snackbar.make(mMapView, R.string.click_to_map, Snackbar.LENGTH_INDEFINITE);
            mClickToMapSnackbar.show();

        } else {
            mAddPoiMode = false;

            if (mClickToMapSnackbar != null) {
                mClickToMapSnackbar.dismiss();
            }
        }
    }

    /**
     * The changed device is not inspected; the whole situation list is merged again.
     */
    public void deviceUpdated(DeviceDto deviceChanged) {
        loadVehiclesToMap();
    }

    /**
     * Centers on every marker whose situation has this device id at INDIVIDUAL_POINT_ZOOM and
     * raises it above the other vehicles; when no marker matches, the camera stays put but the
     * analytics event is still sent.
     */
    public void zoomToDevice(Long idDev) {
        Marker selectedDeviceMarker = null;
        for (Map.Entry<Marker, DownloadSituationDto> markerEntry : situationMarkersInMap.entrySet()) {

            DownloadSituationDto situationDto = markerEntry.getValue();
            Marker mapMarker = markerEntry.getKey();

            if (idDev.equals(situationDto.idDev)) {
                selectedDeviceMarker = mapMarker;

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(selectedDeviceMarker.getPosition())
                        .zoom(INDIVIDUAL_POINT_ZOOM)
                        .build();

                // The first camera placement jumps and marks the initial zoom done; later ones
                // animate.
                if (mInitialZoomPerformed) {
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mInitialZoomPerformed = true;
                }


                sendToTop(mapMarker);
            }
        }

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("zoom to device")
                .build());
    }

    /**
     * Looks the marker up by point id and does nothing when the point has no marker, for example
     * when it has no coordinates.
     */
    public void zoomToPoint(Long idPoi) {
        Marker selectedPointMarker = markerForPoint.get(idPoi);
            if (selectedPointMarker != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(selectedPointMarker.getPosition())
                        .zoom(INDIVIDUAL_POINT_ZOOM)
                        .build();

                if (mInitialZoomPerformed) {
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mInitialZoomPerformed = true;
                }


                sendToTop(selectedPointMarker);
        }
    }




    /** Utils and helper methods **/

    private void zoomToSelectedTarget() {

        // Priority is a requested device, then a requested point, then all recent vehicles;
        // nothing happens until the map is ready.
        if (mMap != null) {
            if (externalSelectedDeviceId != null) {
                zoomToDevice(externalSelectedDeviceId);
            } else if (externalSelectedPointId != null) {
                zoomToPoint(externalSelectedPointId);
            } else {
                zoomToVehiclesBoundingBox();
            }
        }
    }


    /**
     * Lowers every vehicle marker by 1 and then gives this marker the top index, the situation
     * count minus 1. Example with 3 situations whose markers sit at 2, 1 and 0, raising the last
     * one: they become 1, 0 and -1, and then the raised marker is set to 2.
     */
    private void sendToTop(Marker marker) {

        // move down other markers (move down the z level)

        List<Marker> markerList = new ArrayList<>(situationMarkersInMap.keySet());

        double zIndexAddition = 1.0;
        // The selected marker is lowered too, but its index is overwritten just below, so the loop
        // does not need to skip it.
        for (int i = markerList.size()-1; i>= 0; i--) {
            Marker markerItem = markerList.get(i);

            markerItem.getZIndex();
            marker.getZIndex();
            markerItem.setZIndex(markerItem.getZIndex() - (float)zIndexAddition);
        }

        marker.setZIndex(Singleton.getInstance().getSituations().size() - 1);
    }



    /**
     * Returns a box around recent vehicle positions, or null when there is nothing to show.
     * Example: fixes at (50.0, 14.0) and (50.2, 14.5) give a south-west corner of (50.0, 14.0) and
     * a north-east corner of (50.2, 14.5).
     */
    public LatLngBounds calculateBoundingBox(List<DownloadSituationDto> situations) {

        LatLngBounds.Builder boundingBox = new LatLngBounds.Builder();

        // The starting values of plus and minus Double.MAX_VALUE make any real coordinate replace
        // them on the first comparison.
        if (situations != null && situations.size() > 1) {

            double minLat = Double.MAX_VALUE;
            double maxLat = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE;
            double maxLon = -Double.MAX_VALUE;

            int uncluttered_situations_size = 0;
            for (DownloadSituationDto situation : situations) {

                // Only situations with a time, a fix that passes isMaxDaysOld with a limit of 1,
                // and both coordinates take part; the others neither count nor widen the box.
                if (situation.gpsTime != null && DateTimeHelper.isMaxDaysOld(situation.gpsTime,1)
                        && situation.lat != null && situation.lon != null) {
                    uncluttered_situations_size++;
                    if (situation.lat < minLat) {
                        minLat = situation.lat;
                    }

                    if (situation.lat > maxLat) {
                        maxLat = situation.lat;
                    }

                    if (situation.lon < minLon) {
                        minLon = situation.lon;
                    }

                    if (situation.lon > maxLon) {
                        maxLon = situation.lon;
                    }
                }
            }

            // With a single qualifying situation, min and max coincide, so the box is padded by
            // 0.01 degrees each way; for a fix at (50.0, 14.0) that is (49.99, 13.99) to (50.01,
            // 14.01).
            if (uncluttered_situations_size > 1) {
                boundingBox.include(new LatLng(minLat, minLon));
                boundingBox.include(new LatLng(maxLat, maxLon));
            } else if (uncluttered_situations_size == 1) {
                // min and max hold the only usable situation
                boundingBox.include(
                        new LatLng(minLat - 0.01, minLon - 0.01));
                boundingBox.include(
                        new LatLng(maxLat + 0.01, maxLon + 0.01));
            } else {
                return null;
            }


        } else if (situations != null && situations.size() == 1 && situations.get(0).lat != null && situations.get(0).lat > 1
                && situations.get(0).lon != null && situations.get(0).lon > 1) {
            // A list of exactly one situation takes this path instead: it needs both coordinates
            // above 1 but has no time check, and gets the same 0.01 degree padding.
            boundingBox.include(
                    new LatLng(situations.get(0).lat - 0.01, situations.get(0).lon - 0.01));
            boundingBox.include(
                    new LatLng(situations.get(0).lat + 0.01, situations.get(0).lon + 0.01));
        } else {
            return null;
        }

        return boundingBox.build();
    }



    /**
     * Moves the marker in a straight line from its current position to the target over 500 ms,
     * stepping about every 16 ms on the handler's thread, and at the end shows or hides it
     * according to hideMarker.
     */
    public void animateMarker(final Marker marker, final double latitude, final double longitude, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();



        Projection proj = mMap.getProjection();
        proj.toScreenLocation(marker.getPosition());
        // The start point is taken through a screen-projection round trip of the marker's position
        // rather than read directly.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final Interpolator interpolator = new LinearInterpolator();


        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed fraction of 500 ms, capped at 1: after 250 ms t is 0.5 and the
                // marker stands halfway, and at 500 ms or later it reaches the target exactly.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / 500));
                double lng = t * longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // About 31 steps run before t reaches 1; only the last step applies visibility,
                // and loadVehiclesToMap passes false, so moved markers stay visible.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // animation ended
                    marker.setVisible(!hideMarker);
                }
            }
        });
    }



    /**
     * Implemented by the host activity (checked in onAttach); the device dialog forwards its dial,
     * message, location-request and navigation buttons to it.
     */
    public interface MapInteractionListener {
        void onSituationDeviceDial(DownloadSituationDto situationDto);
        void onSituationDeviceMessage(DownloadSituationDto situationDto);
        void onLocationRequestMessage(DownloadSituationDto situationDto);
        void onNavigateToCoord(Double lat, Double lon);
    }


    /**
     * Draws one marker per configured point; with no configuration or no point list, nothing is
     * drawn.
     */
    private void loadPointsOfInterest() {
        if (Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().points != null) {

            for (PointDto pointDto : Singleton.getInstance().getConfig().points) {
                addPointMarker(pointDto);
            }
        }
    }

    /**
     * Points without both coordinates get no marker and no entry in either lookup map, so
     * zoomToPoint and marker clicks ignore them.
     */
    private void addPointMarker(PointDto pointDto) {
        if (pointDto.lat != null && pointDto.lon != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(pointDto.lat, pointDto.lon));
            markerOptions.title(pointDto.name);
            markerOptions.icon(getPointMarkerIcon(pointDto.color));
            Marker pointMarker = mMap.addMarker(markerOptions);

            pointForMarker.put(pointMarker, pointDto);
            markerForPoint.put(pointDto.idPoi, pointMarker);
        }
    }

    /**
     * Removes the marker from the map and from both lookup maps; a point that has no marker is
     * ignored.
     */
    private void removePointMarker(PointDto pointDto) {
        Marker pointMarker = markerForPoint.get(pointDto.idPoi);

        if (pointMarker != null) {
            pointMarker.remove();
            pointForMarker.remove(pointMarker);
            markerForPoint.remove(pointDto.idPoi);
        }
    }

    /**
     * Leaves add-point mode and asks for a name and state for a point at the tapped position;
     * saving starts PointIntentService, and the marker appears only when the service's result
     * broadcast arrives.
     */
    private void newPoi(final LatLng latLong) {
        if (mClickToMapSnackbar != null) {
            mClickToMapSnackbar.dismiss();
        }

        // Cleared here rather than through addPoi, which would flip the mode back on when it was
        // not set, as after a long click.
        mAddPoiMode = false;

        if (Singleton.getInstance().getConfig() != null) {
            // manually create dialog with custom view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_point_new, null);

            final EditText newPointName = dialogLayout.findViewById(R.id.point_name);
            final ListView newPointType = dialogLayout.findViewById(R.id.point_type);
            final PointTypeListViewAdapter adapter = new PointTypeListViewAdapter(getContext(),
                    Singleton.getInstance().getConfig().states);
            newPointType.setAdapter(adapter);

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.new_poi);
            builder.setView(dialogLayout);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int stateColor;
                    String stateColorCode;

                    // Uses the state picked in the list, otherwise the first configured state,
                    // otherwise none.
                    StateDto selectedState = adapter.getSelectedItem() != null
                            ?  adapter.getSelectedItem()
                            : (Singleton.getInstance().getConfig().states != null
                               && !Singleton.getInstance().getConfig().states.isEmpty())
                                   ? Singleton.getInstance().getConfig().states.get(0)
                                   : null;

                    if (selectedState != null) {
                        // The state's color string is stored on the point; with no state it is
                        // stored as an empty code, which getPointMarkerIcon turns into the default
                        // marker.
                        stateColor = Color.parseColor(selectedState.color);
                        stateColorCode = selectedState.color;
                    } else {
                        stateColor = Color.WHITE;
                        stateColorCode = "";
                    }

                    // A null id is passed for the new point; PointServiceReceiver later adds
                    // whatever point the service sends back.
                    final PointDto newPointToSave = new PointDto(
                            null,
                            newPointName.getText().toString(),
                            stateColor,
                            stateColorCode,
                            latLong.latitude,
                            latLong.longitude);

                    Intent pointIntentService = new Intent(getContext(), PointIntentService.class);
                    pointIntentService.putExtra("cz.quadelia.mft.EXTRA_POI", newPointToSave);
                    // Operation code 1 is the one PointServiceReceiver handles by adding the
                    // returned point to the configuration and the map.
                    pointIntentService.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1);
                    getActivity().startService(pointIntentService);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } else {
            Toast.makeText(getContext(), R.string.missing_configuration, Toast.LENGTH_LONG).show();
        }
    }

    public BitmapDescriptor getPointMarkerIcon(String stateColor) {
        // A point saved while no state existed has an empty colour: it gets the default marker.
        if (stateColor == null || stateColor.isEmpty())
            return BitmapDescriptorFactory.defaultMarker();
        // Only the hue of the state color is kept, since default markers can be tinted by hue
        // alone: for example "#0000FF" gives hue 240 and a blue pin.
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(stateColor), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }



    /**
     *
     ******* INTERACTION MAP/FRAGMENT ***********
     *
     */

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap only creates a point while add-point mode is on; a long click always does.
        if (mAddPoiMode) {
            newPoi(latLng);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        newPoi(latLng);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {

        // Every marker click is counted, including clicks on markers that belong to neither lookup
        // map.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("marker click")
                .build());


        // A marker is in at most one of these maps: situation markers come from addSituationMarker
        // and point markers from addPointMarker.
        final DownloadSituationDto downloadSituationDto = this.situationMarkersInMap.get(marker);
        final PointDto pointDto = this.pointForMarker.get(marker);

        // Vehicle markers open a device dialog; returning true consumes the click, so Google Maps
        // does not show its own info window or move the camera, even when the device is missing
        // from the configuration.
        if (downloadSituationDto != null) {

            mSelectedSituationMarker = marker;

            // show info of the situation
            final DeviceDto device = Singleton.getInstance().getConfig().getDeviceById(downloadSituationDto.idDev);

            // Without a configured device for the situation, no dialog is shown.
            if (device != null) {
                // manually create dialog with custom view
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_device_info, null);

                // set content of dialog custom view
                TextView deviceName = dialogLayout.findViewById(R.id.device_name);
                TextView gpsDate = dialogLayout.findViewById(R.id.gps_date);
                TextView gpsTime = dialogLayout.findViewById(R.id.gps_time);
                TextView stateName = dialogLayout.findViewById(R.id.state_name);
                View stateColor = dialogLayout.findViewById(R.id.current_state_color);

                // Falls back to the device's phone number when the name is missing or empty.
                deviceName.setText(device.name != null && !device.name.isEmpty() ? device.name : device.phoneNumber.toString());
                gpsDate.setText(DateTimeHelper.getDateString(downloadSituationDto.gpsTime.getTime(), getContext()));
                gpsTime.setText(DateTimeHelper.getTimeString(downloadSituationDto.gpsTime.getTime(), getContext()));

                StateDto state = Singleton.getInstance().getConfig().getStateById(downloadSituationDto.idSta);
                if (downloadSituationDto.idSta != null && state != null) {
                    stateColor.setBackgroundColor(Color.parseColor(state.color));
                    stateName.setText(state.name);
                } else {
                    stateName.setVisibility(View.GONE);
                    stateColor.setVisibility(View.GONE);
                }

                // The user's own device is recognized by comparing its id with the configured
                // device, and for it the contact and navigation buttons are hidden.
                if (Singleton.getInstance().getConfig().device.idDev.equals(device.idDev)) {
                    // if it's my device hide call, send command buttons
                    dialogLayout.findViewById(R.id.dial_device).setVisibility(View.GONE);
                    dialogLayout.findViewById(R.id.send_message).setVisibility(View.GONE);
                    dialogLayout.findViewById(R.id.send_location_request).setVisibility(View.GONE);
                    dialogLayout.findViewById(R.id.directions_to_device).setVisibility(View.GONE);
                } else {
                    // activate call, send command buttons
                    View dialButton = dialogLayout.findViewById(R.id.dial_device_btn);
                    dialButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onSituationDeviceDial(downloadSituationDto);
                            }
                        }
                    });

                    View messageButton = dialogLayout.findViewById(R.id.send_message_btn);
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onSituationDeviceMessage(downloadSituationDto);
                            }
                        }
                    });

                    View locationRequestButton = dialogLayout.findViewById(R.id.send_location_request_btn);
                    locationRequestButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onLocationRequestMessage(downloadSituationDto);
                            }
                        }
                    });

                    View navigateButton = dialogLayout.findViewById(R.id.directions_to_device_btn);
                    navigateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onNavigateToCoord(downloadSituationDto.lat, downloadSituationDto.lon);
                            }
                        }
                    });
                }

                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(dialogLayout);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }

            return true;

        } else if (pointDto != null) {
            // manually create dialog with custom view
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Point markers open a dialog with the name, the state found by matching its color, a
            // navigate button, and a delete button.
            View dialogLayout = inflater.inflate(R.layout.dialog_point_edit, null);

            TextView pointName = dialogLayout.findViewById(R.id.point_name);
            ImageButton navigateButton = dialogLayout.findViewById(R.id.directions_to_device_btn);
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNavigateToCoord(pointDto.lat,pointDto.lon);
                    }
                }
            });

            TextView stateName = dialogLayout.findViewById(R.id.state_name);
            View stateColor = dialogLayout.findViewById(R.id.state_color);

            // The state is looked up by the point's stored color; if no state has that color, the
            // color swatch still shows but the state name is hidden.
            if (pointDto.color != null && !pointDto.color.isEmpty()) {

                stateColor.setBackgroundColor(Color.parseColor(pointDto.color));

                StateDto state = Singleton.getInstance().getConfig().getStateByColor(pointDto.color);
                if (state != null) {
                    stateName.setText(state.name);
                } else {
                    stateName.setVisibility(View.GONE);
                }

            } else {
                stateName.setVisibility(View.GONE);
                stateColor.setVisibility(View.GONE);
            }

            pointName.setText(pointDto.name != null && !pointDto.name.isEmpty() ? pointDto.name : getString(R.string.point));


            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(dialogLayout);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent pointIntentService = new Intent(getContext(), PointIntentService.class);
                    pointIntentService.putExtra("cz.quadelia.mft.EXTRA_POI", pointDto);
                    // Operation code 9 is the one PointServiceReceiver handles by removing the
                    // point from the configuration and the map.
                    pointIntentService.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 9);
                    getActivity().startService(pointIntentService);
                }
            });
            builder.create();
            builder.show();

            return true;
        }

        // Any other marker click is left to Google Maps' default handling.
        return false;
        
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        DownloadSituationDto downloadSituationDto = this.situationMarkersInMap.get(marker);

        if (downloadSituationDto != null) {
            DeviceDto device = Singleton.getInstance().getConfig().getDeviceById(downloadSituationDto.idDev);
        }
    }

    /**
     * Reacts to the situation service's broadcast, which is heard only between onResume and
     * onPause.
     */
    private class SituationServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A new situation is merged into the markers; the camera follows it only until the
            // first placement, so later updates never move the user's view.
            if (intent != null && intent.hasExtra("cz.quadelia.mft.EXTRA_NEW_SITUATION_EXISTS")
                    && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_NEW_SITUATION_EXISTS", false)) {

                loadVehiclesToMap();

                if (!mInitialZoomPerformed) {
                    zoomToSelectedTarget();
                }

            } else if (!mInitialZoomPerformed) {
                // A broadcast without new situations still triggers the initial zoom to the stored
                // camera if nothing has positioned the map yet.
                initialZoom();
            }
        }
    }

    /**
     * Applies the result of a point creation or deletion started from a dialog, updating the
     * shared configuration, the markers and the shared log list.
     */
    private class PointServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any broadcast without a success flag and a point is reported as a failed operation.
            if (intent != null && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false)
                    && intent.hasExtra("cz.quadelia.mft.EXTRA_POI") ) {

                PointDto pointDto = intent.getParcelableExtra("cz.quadelia.mft.EXTRA_POI");

                if (pointDto != null && Singleton.getInstance().getConfig() != null) {

                    // The operation code defaults to 1, so a result without an operation code is
                    // treated as a new point.
                    if (intent.getIntExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1) == 1) {

                        // update config in ram
                        Singleton.getInstance().getConfig().points.add(pointDto);

                        // add marker to the map
                        addPointMarker(pointDto);

                        // move camera
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pointDto.lat, pointDto.lon), INDIVIDUAL_POINT_ZOOM));

                        // add to logs
                        Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), getString(R.string.new_poi)));

                    } else if (intent.getIntExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1) == 9) {

                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while scanning, and the loop stops after the first point with the same
                        // id.
                        for (Iterator<PointDto> it = Singleton.getInstance().getConfig().points.iterator(); it.hasNext(); ) {
                            PointDto pointDtoDeleting = it.next();
                            if (pointDtoDeleting.idPoi.equals(pointDto.idPoi)) {
                                it.remove();

                                // remove map marker
                                removePointMarker(pointDto);

                                // add to logs
                                Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), getString(R.string.poi_deleted)));

                                break;
                            }
                        }

                    }


                }
            } else {
                // Shown for any result not marked as done, whatever operation was requested.
                Toast.makeText(getContext(), R.string.cannot_perform_operation, Toast.LENGTH_LONG).show();
            }
        }
    }

}
