/*
 * Turns device locations into situation records and sends them to a server as UDP datagrams,
 * keeping undelivered ones in a local database for the next attempt. SituationSender reads the
 * device and organisation identifiers from the shared configuration and stamps them and the
 * current state onto each situation. It then hands the situation to SendSituationsTask, an
 * AsyncTask that first drains the stored backlog. Send requests report back through
 * ILocationService.onLocationProcessingFinished: null when nothing was attempted, otherwise the
 * task's delivery result.
 */
package cz.quadelia.mft.service.localization;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.database.SituationDataSource;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.localization.AvlMessageHelper;
import cz.quadelia.mft.service.configuration.ConfigurationJsonConverter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SituationSender {
    protected final Context mContext;
    protected final SharedPreferences mSharedPref;
    Context mApplicationContext;

    private Long mDeviceIdentifier;
    private String mOrganizationIdentifier;
    private String mAccessKey;

    /**
     * Loads the stored JSON configuration into the Singleton only when none is loaded yet, then
     * caches the identifiers and access key for later sends. If no configuration is available, the
     * identifiers stay null.
     */
    public SituationSender(Context context) {
        mContext = context;
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Load device, organisation and password
        if (Singleton.getInstance().getConfig() == null && mSharedPref.contains("pref_config")) {
            // If config not loaded yet and a stored configuration exists => load the stored configuration
            ConfigurationJsonConverter.ConfigurationJsonResponse response = ConfigurationJsonConverter.convert(mSharedPref.getString("pref_config", ""));
            // A null result from the converter leaves the Singleton without a configuration.
            if (response != null) {
                Singleton.getInstance().setConfig(response.data);
                Timber.i("Configuration loaded");
            }
        }

        if (Singleton.getInstance().getConfig() != null) {
            mDeviceIdentifier = Singleton.getInstance().getConfig().device.idDev;
            mOrganizationIdentifier = Singleton.getInstance().getConfig().device.idOrg;
        }

        // The security key is passed to AvlMessageHelper when each datagram is built.
        mAccessKey = mSharedPref.getString("pref_security_key", "");
    }

    /**
     * A null situation sends only the stored backlog. The target comes from the system property
     * mft.relay, or else the built-in default, and must have both a host and an explicit port; a
     * URI without a port reports -1 and is rejected. The synchronized lock covers only validation
     * and launching, because the sending runs later on the AsyncTask.
     */
    private synchronized void sendSituationsToServer(SituationDto sitution, ILocationService service) {
        // Checking the incoming data
        URI uri = null;
        try {
            String mServerUri = System.getProperty("mft.relay", "my://gps-relay.example:40003");
            uri = new URI(mServerUri);
        } catch (URISyntaxException ex) {
            Timber.e(ex, "Bad URI:gps-relay.example:40003" );
        }
        if (null == uri || uri.getHost() == null || uri.getPort() == -1) {
            Timber.e("Bad URI:gps-relay.example:40003");
            service.onLocationProcessingFinished(null);
            return;
        }

        // Without the INTERNET permission nothing is queued, and the current situation is not
        // stored for later.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            new SendSituationsTask(mContext, uri, service).execute(sitution);
        } else {
            Timber.e("Missing permisions INTERNET for sending situation");
            service.onLocationProcessingFinished(null);
        }
    }

    /**
     * Builds the situation from the location and stamps the organisation, the device and, when a
     * known state is stored, its state id. It records the situation as the last one before any
     * send outcome is known.
     */
    public void sendLocationToServer(Location location, ILocationService service) {
        Timber.d("sendLocationToServer");
        SituationDto situation;

        if (Singleton.getInstance().getConfig() != null) {
            situation = new SituationDto(location);
            situation.setIdOrg(mOrganizationIdentifier);
            // The device id is narrowed from Long to int here.
            situation.setIdDevice(mDeviceIdentifier.intValue());

            if (mSharedPref.contains("pref_current_state_id")) {
                // An unknown stored state id yields null, which leaves the status unset.
                StateDto currentState = Singleton.getInstance().getConfig().getStateById(mSharedPref.getLong("pref_current_state_id", 1L));
                if (currentState != null) {
                    situation.setIdStatus(currentState.idSta.intValue());
                }
            }
            Singleton.getInstance().setMyLastSituation(situation);
            sendSituationsToServer(situation, service);
        } else {
            service.onLocationProcessingFinished(null);
        }

    }

    public void sendRemainingSituationsToServer(ILocationService service) {
        sendSituationsToServer(null, service);
    }

    /**
     * Works on one snapshot of the backlog: the database table is emptied once its rows are
     * loaded, and whatever is still queued when sending stops is written back. Each situation
     * therefore ends up either sent or stored again.
     */
    public class SendSituationsTask extends AsyncTask<SituationDto, Void, Boolean> {
        Context mContext;
        int mPort;
        String mHost;
        ILocationService mService;

        ConcurrentLinkedQueue<SituationDto> mAcceptedSituations;
        SituationDataSource dataSource;
        private InetSocketAddress mSocketAddress;

        public SendSituationsTask(Context context, URI uri, ILocationService service) {
            mContext = context;
            mService = service;
            mHost = uri.getHost();
            mPort = uri.getPort();

            dataSource = new SituationDataSource(mContext);
        }

        @Override
        protected Boolean doInBackground(SituationDto... params) {
            Timber.d("SendSituationsTask:doInBackground");
            boolean ok = true;
            mAcceptedSituations = new ConcurrentLinkedQueue<>();

            try {
                // Load stored situations and erase storage in database
                mAcceptedSituations.addAll(dataSource.getAllSituations());
                // The table is erased only when rows were loaded; if loading throws, the rows stay
                // in the database.
                if(mAcceptedSituations.size()>0){
                    dataSource.eraseTable();
                }

                // Add current situation
                if (params != null && params.length > 0 && params[0] != null) {
                    mAcceptedSituations.add(params[0]);
                }

                // Prepare network helper and socket address
                NetworkHelper networkHelper = new NetworkHelper(mContext);
                // When the network is down nothing is sent, and the whole queue, including the new
                // situation, is written back below.
                if (networkHelper.isNetworkOnline()) {
                    mSocketAddress = new InetSocketAddress(InetAddress.getByName(mHost), mPort);
                    // try to send all qued situations
                    for (SituationDto situation : mAcceptedSituations) {
                        // Connectivity is checked again before each datagram; losing it ends the
                        // loop and leaves the rest queued.
                        if (networkHelper.isNetworkOnline()) {
                            mSocketAddress = new InetSocketAddress(InetAddress.getByName(mHost), mPort);

                            byte[] avlmess = AvlMessageHelper.createAvlMessage(situation, mAccessKey);
                            DatagramPacket datagramPacket = new DatagramPacket(avlmess, avlmess.length, mSocketAddress);
                            // A fresh socket is used for each datagram. UDP gives no delivery
                            // receipt, so a situation counts as sent once send returns.
                            DatagramSocket datagramSocket = new DatagramSocket();
                            datagramSocket.send(datagramPacket);
                            datagramSocket.close();

                            // Iteration runs from the head and each pass removes the head, so this
                            // is the situation just sent. If send throws first, the situation
                            // stays queued and is saved again.
                            SituationDto sentSituation = mAcceptedSituations.remove();
                            sendSituationSentBroadcast(sentSituation);
                            // Inserting at index 0 keeps the shared log list newest first.
                            Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), mContext.getString(R.string.log_position_sent)));
                            Intent logBroadcastIntent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
                            // notifies listeners about the new log entry
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(logBroadcastIntent);
                            Timber.d("Situation sent to server: " + sentSituation.toString());
                        } else {
                            sendNotInternetBroadCast();
                            Timber.w("Cannot connect to server: '" + mHost + ":" + mPort +"'");
                            break;
                        }
                    }
                } else {
                    sendNotInternetBroadCast();
                    Timber.w("Cannot connect to server: '" + mHost + ":" + mPort +"'");
                }

            } catch (UnknownHostException ex) {
                // A failed lookup, a timeout or any other exception abandons the rest of the
                // batch, and the unsent situations fall through to the storing step.
                Timber.d(ex,"Can't find out IP of host " + mHost );
            } catch (SocketTimeoutException ex) {
                Timber.e(ex, "Connection timeout!");
            } catch (Exception ex){
                Timber.e(ex, "Positions sending error");
            }

            // Store the situations not sent for later sending
            if(!mAcceptedSituations.isEmpty() && dataSource !=null) {
                ok = false;
                for (SituationDto situation : mAcceptedSituations) {
                    dataSource.saveSituation(situation);
                    Timber.d("Position stored for later sending: " + situation.toString());
                }
            }

            return ok;
        }


        /**
         * Runs on the main thread and hands the delivery result to the service, if one was given.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (!result) {
                Timber.d(mContext.getString(R.string.situations_not_send));
            }

            if (mService != null) {
                mService.onLocationProcessingFinished(result);
            }
        }

        /**
         * Tells local listeners that the network was unavailable; the server is not contacted.
         */
        private void sendNotInternetBroadCast() {
            Timber.d("sendNotInternetBroadcast");
            Intent notInternetBroadcastIntent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
            notInternetBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_FAILED");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(notInternetBroadcastIntent);
        }

        /**
         * Reports one sent situation and marks both network and GPS as working, with the situation
         * attached.
         */
        private void sendSituationSentBroadcast(SituationDto sentSituation) {
            Timber.d("sendSituationSentBroadcast");
            Intent situationSentBroadcastIntent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
            situationSentBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_OK");
            situationSentBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_GPS_STATUS", "cz.quadelia.mft.EXTRA_GPS_OK");

            situationSentBroadcastIntent.putExtra("cz.quadelia.mft.BROADCAST_SITUATION_SENT", sentSituation);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(situationSentBroadcastIntent);
        }

    }
}
