/*
 * Starts and finishes trips, which live both in a local trip database and in the shared current
 * trip held by Singleton. Both public calls first close every unfinished trip row. They then log
 * the event to the shared log list, signal it through a local broadcast and start
 * TripSenderAsyncTask with the same data source. Nothing happens when Singleton holds no config.
 * Starting a trip reuses or creates the current trip object and inserts it as a new row, whose id
 * decides the boolean result.
 */
package cz.quadelia.mft.localization;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.asynctask.TripSenderAsyncTask;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.database.TripDataSource;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.TripDto;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TripManager {

    /**
     * Gives every unfinished trip row an end time and saves it. It does nothing when Singleton has
     * no current trip. The first end time is the location's time, or now if location is null. Each
     * row after that ends at the previous row's start time: with rows started at 10:00 and 9:00
     * and a location time of 11:00, the first ends at 11:00 and the second at 10:00. With
     * setCurrentTripData, the first row also receives the current trip's name, vehicle, role,
     * distances and locations.
     */
    private static void finishAllPreviousTripsInDb(Context context, TripDataSource tdatasource, Location location, boolean setCurrentTripData){
        if (tdatasource == null) {
            tdatasource = new TripDataSource(context);
        }
        TripDto currentTrip = Singleton.getInstance().getCurrentTrip();
        if(null != currentTrip) {
            //Finish unfinished trips in db
            Date endDateTime;
            if(null==location) {
                // A Date is an instant, so the GMT calendar yields the current moment, the same as
                // any other zone would.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                endDateTime = calendar.getTime();
            } else {
                endDateTime = new Date(location.getTime());
            }

            List<TripDto> tripList = tdatasource.getAllUnfinishedTrips();
            boolean isFirst = true;
            for (TripDto dto : tripList) {
                dto.endTime = endDateTime;

                // In case of finalizing the current trip
                if (setCurrentTripData && isFirst && currentTrip != null) {
                    dto.name = currentTrip.name;
                    dto.idVeh = currentTrip.idVeh;
                    dto.deviceRole = currentTrip.deviceRole;
                    dto.privateDistance = currentTrip.privateDistance;
                    dto.businessDistance = currentTrip.businessDistance;
                    dto.startLocation = currentTrip.startLocation;
                    dto.startLocationLat = currentTrip.startLocationLat;
                    dto.startLocationLon = currentTrip.startLocationLon;
                    dto.endLocation = currentTrip.endLocation;
                    // End coordinates come from the given location, not from the current trip, and
                    // are null without one.
                    dto.endLocationLat = location != null ? location.getLatitude() : null;
                    dto.endLocationLon = location != null ? location.getLongitude() : null;
                    isFirst = false;
                }
                tdatasource.updateTrip(dto);
                endDateTime = dto.startTime;
                Timber.d("Trip %d finished in db", dto.idTri);
            }
        }
    }

    public static void finishCurrentTrip(Context context, Location location) {
        if (Singleton.getInstance().getConfig() == null) {
            return;
        }

        Timber.d("Trip finishing");
        // The finished entry is logged only for a trip that has started and has no end time.
        // Entries go in at index 0, so the log list is newest first.
        if(null!=Singleton.getInstance().getCurrentTrip()
                && null!=Singleton.getInstance().getCurrentTrip().startTime
                && null==Singleton.getInstance().getCurrentTrip().endTime) {
            Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), context.getString(R.string.trip_finished)));
        }

        // The intent carries no extras; it only signals by its action.
        Intent localIntent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        TripDataSource tdatasource = new TripDataSource(context);
        // Passing true copies the in-memory current trip into the first unfinished row before it
        // is saved.
        finishAllPreviousTripsInDb(context, tdatasource,location, true);

        new TripSenderAsyncTask(context, tdatasource).execute();
    }

    public static boolean startNewTrip(Context context, Location location) {
        if (Singleton.getInstance().getConfig() == null) {
            return false;
        }
        boolean result = false;
        TripDataSource tdatasource = new TripDataSource(context);
        // Passing false gives leftover rows end times only, without copying the current trip into
        // any of them, before the new row is inserted.
        finishAllPreviousTripsInDb(context, tdatasource,location, false);

        Timber.d("Start of trip");
        // An existing current trip object is reused. Only the distances, the start data, the
        // device and the id are set here. Without a location the trip starts now, at no position.
        if(Singleton.getInstance().getCurrentTrip() == null) {
            Singleton.getInstance().setCurrentTrip(new TripDto());
        }
        Singleton.getInstance().getCurrentTrip().businessDistance = 0;
        Singleton.getInstance().getCurrentTrip().privateDistance = 0;
        if(null!=location) {
            Singleton.getInstance().getCurrentTrip().startTime = new Date(location.getTime());
            Singleton.getInstance().getCurrentTrip().startLocationLat = location.getLatitude();
            Singleton.getInstance().getCurrentTrip().startLocationLon = location.getLongitude();
        } else {
            Singleton.getInstance().getCurrentTrip().startTime = Calendar.getInstance().getTime();
            Singleton.getInstance().getCurrentTrip().startLocationLat = null;
            Singleton.getInstance().getCurrentTrip().startLocationLon = null;
        }
        Singleton.getInstance().getCurrentTrip().idDev = Singleton.getInstance().getConfig().device.idDev;
        // The id returned by insertTrip is stored on the current trip. A value of 0 or below makes
        // the method return false, but the log entry, broadcast and sender task still run first.
        Singleton.getInstance().getCurrentTrip().idTri = tdatasource.insertTrip(Singleton.getInstance().getCurrentTrip());
        Timber.d("Trip saved to local db with id %d", Singleton.getInstance().getCurrentTrip().idTri);
        Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), context.getString(R.string.trip_started)));

        Intent localIntent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        new TripSenderAsyncTask(context, tdatasource).execute();

        if(Singleton.getInstance().getCurrentTrip().idTri > 0) {
            result = true;
        }
        return result;
    }

}
