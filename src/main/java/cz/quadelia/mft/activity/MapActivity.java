/*
 * Hosts a GoogleMapFragment and answers its callbacks by opening message dialogs, the phone dialer
 * or a navigation app. Each action also logs a click event to the analytics tracker. In onCreate
 * the activity either adds a new fragment, passing the launching intent's extras as its arguments,
 * or takes back the one stored by onSaveInstanceState under the fragment's class name. Device
 * callbacks look up a DeviceDto by the situation's device id in the shared Singleton config.
 * Toolbar items for switching the map and adding a POI are passed on to the fragment.
 */
package cz.quadelia.mft.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import cz.quadelia.mft.MftApplication;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.fragment.GoogleMapFragment;
import cz.quadelia.mft.messaging.FCMMessageSender;

import java.util.List;

public class MapActivity extends AppCompatActivity implements GoogleMapFragment.MapInteractionListener {
    private Tracker mTracker;
    private SharedPreferences mSharedPrefs;
    private GoogleMapFragment googleMapFragment;

    /**
     * Send message with preloaded dialog
     * @param deviceDto target device
     */
    private void sendMessageWithDialog(DeviceDto deviceDto){
        // A message can only be sent when the device has a non-empty msgToken. A null device, as
        // returned by a failed lookup in onSituationDeviceMessage, ends in the toast instead.
        if(deviceDto != null && deviceDto.msgToken != null && !deviceDto.msgToken.isEmpty()) {
            FCMMessageSender messageSender = new FCMMessageSender();
            messageSender.showDialogForMessage(deviceDto.msgToken, deviceDto.name, MapActivity.this);
        }
        else{
            Toast.makeText(this, R.string.cannot_send_message, Toast.LENGTH_LONG).show();
        }
        // Sent after either branch, so the click is counted even when no dialog could be shown.
        mTracker.send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("message to device")
                        .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Obtained before the fragment can call back, because the click handlers call
        // mTracker.send without a null check.
        mTracker = ((MftApplication)this.getApplication()).getDefaultTracker();
        mTracker.setScreenName("MapActivity");

        // toolbar
        Toolbar toolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // check if we don't have to keep screen on
        mSharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to false. The flag is only added here and never cleared, so a
        // change to the preference applies from the next creation of the activity.
        if(mSharedPrefs.getBoolean("pref_screen_on", false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // After recreation the fragment manager has already restored the fragment. Adding a new
        // one would put a second map into the placeholder, so the saved instance is fetched under
        // the key written in onSaveInstanceState.
        if(savedInstanceState != null) {
            // restore map fragment saved content
            googleMapFragment = (GoogleMapFragment) getSupportFragmentManager().getFragment(savedInstanceState, GoogleMapFragment.class.getName());
        }
        else {
            // instantiate "map" fragment
            googleMapFragment = new GoogleMapFragment();
            // pass arguments
            googleMapFragment.setArguments(getIntent().getExtras());
            // add map fragment
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, googleMapFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu
        getMenuInflater().inflate(R.menu.menu_map, menu);

        return true;
    }

    @Override
    public void onLocationRequestMessage(DownloadSituationDto downloadSituationDto) {
        // Without a loaded config nothing is looked up and no toast is shown, but the click is
        // still tracked below.
        if(Singleton.getInstance().getConfig()!= null){
            DeviceDto deviceDto = Singleton.getInstance().getConfig().getDeviceById(downloadSituationDto.idDev);
            if(deviceDto != null && deviceDto.msgToken != null && !deviceDto.msgToken.isEmpty()) {
                FCMMessageSender messageSender = new FCMMessageSender();
                messageSender.showDialogForLocationRequest(deviceDto.msgToken, this);
            }
            else{
                Toast.makeText(this, R.string.cannot_send_request, Toast.LENGTH_LONG).show();
            }
        }
        mTracker.send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("request device location")
                        .build());

    }

    @Override
    public void onNavigateToCoord(Double latitude, Double longitude) {
        // ask other application to start navigation
        String geoUri = "geo:" + latitude  + "," + longitude;
        // Double concatenation gives a URI such as "geo:50.08,14.42" for latitude 50.08 and
        // longitude 14.42. Any app that handles geo URIs can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(intent);

        mTracker.send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("navigate to coordinates")
                        .build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // home
                onBackPressed();
                return true;
            // Both map actions are no-ops while googleMapFragment is null.
            case R.id.map_switch:
                // invoke map switch
                if(googleMapFragment != null)
                    googleMapFragment.switchMap();
                return true;
            case R.id.add_poi:
                // add POI
                if(googleMapFragment != null)
                    googleMapFragment.addPoi();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // forward the result to all fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each non-null attached fragment receives the same request code and results, so a
        // fragment must ignore codes it did not issue.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if(fragment!= null){
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate, or the restored activity would not find its
        // map fragment.
        super.onSaveInstanceState(outState);
        // save map fragment until stopping activity
        getSupportFragmentManager().putFragment(outState, GoogleMapFragment.class.getName(), googleMapFragment);
    }

    @Override
    public void onSituationDeviceDial(DownloadSituationDto downloadSituationDto) {
        // Dialing needs the config, the situation and a device with a phone number. If any is
        // missing nothing opens, but the event is still sent.
        if(Singleton.getInstance().getConfig()!= null && downloadSituationDto != null){
            DeviceDto deviceDto = Singleton.getInstance().getConfig().getDeviceById(downloadSituationDto.idDev);
            if(deviceDto != null && deviceDto.phoneNumber != null) {
                // create and start intent
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + deviceDto.phoneNumber));
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                startActivity(intent);
            }
        }

        mTracker.send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("dial device")
                        .build());
    }

    @Override
    public void onSituationDeviceMessage(DownloadSituationDto downloadSituationDto) {
        // message dialog
        if(Singleton.getInstance().getConfig()!= null){
            // getDeviceById may return null, which sendMessageWithDialog turns into the
            // cannot-send toast.
            sendMessageWithDialog(Singleton.getInstance().getConfig().getDeviceById(downloadSituationDto.idDev));
        }
        else{
            // This path shows the toast without sending an analytics event, unlike the path
            // through sendMessageWithDialog.
            Toast.makeText(this, R.string.cannot_send_message, Toast.LENGTH_LONG).show();
        }
    }
}
