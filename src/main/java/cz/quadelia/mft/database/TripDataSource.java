package cz.quadelia.mft.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

import cz.quadelia.mft.dto.TripDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is responsible for saving trips in the local database
 */
public class TripDataSource {
    // DB table name
    private static final String TABLE_NAME = "trip";
    // DB columns
    private static final String COL_ID = "_id";
    private static final String COL_ID_TRIP = "idTrip";
    private static final String COL_START_TIME = "startTime";
    private static final String COL_START_LOCATION = "startLocation";
    private static final String COL_START_LOCATION_LAT = "startLocationLat";
    private static final String COL_START_LOCATION_LON = "startLocationLon";
    private static final String COL_START_TIME_SENT = "startTimeSent";
    private static final String COL_END_TIME = "endTime";
    private static final String COL_END_LOCATION = "endLocation";
    private static final String COL_END_LOCATION_LAT = "endLocationLat";
    private static final String COL_END_LOCATION_LON = "endLocationLon";
    private static final String COL_END_TIME_SENT = "endTimeSent";
    private static final String COL_TYPE = "type";
    private static final String COL_NAME = "name";
    private static final String COL_ID_VEHICLE = "idVeh";
    private static final String COL_DEVICE_ROLE = "deviceRole";
    private static final String COL_PRIVATE_DISTANCE = "privateDistance";
    private static final String COL_BUSINESS_DISTANCE = "businessDistance";
    private static final String COL_UPDATE_TIME = "update_time";
    // Create table SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + ", " + COL_ID_TRIP + " INTEGER"
            + ", " + COL_START_TIME + " INTEGER"
            + ", " + COL_START_LOCATION + " TEXT"
            + ", " + COL_START_LOCATION_LAT + " REAL"
            + ", " + COL_START_LOCATION_LON + " REAL"
            + ", " + COL_START_TIME_SENT + " INTEGER"
            + ", " + COL_END_TIME + " INTEGER"
            + ", " + COL_END_LOCATION + " TEXT"
            + ", " + COL_END_LOCATION_LAT + " REAL"
            + ", " + COL_END_LOCATION_LON + " REAL"
            + ", " + COL_END_TIME_SENT + " INTEGER"
            + ", " + COL_TYPE + " INTEGER"
            + ", " + COL_NAME + " TEXT"
            + ", " + COL_ID_VEHICLE + " INTEGER"
            + ", " + COL_DEVICE_ROLE + " INTEGER"
            + ", " + COL_PRIVATE_DISTANCE + " INTEGER"
            + ", " + COL_BUSINESS_DISTANCE + " INTEGER"
            + ", " + COL_UPDATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ");";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    // Database fields
    private Database dbHelper;
    /**
     * The position of each name here is the cursor index that cursorToTrip reads.
     */
    private String[] allColumns = {COL_ID, COL_ID_TRIP, COL_START_TIME, COL_START_LOCATION,
            COL_START_LOCATION_LAT, COL_START_LOCATION_LON, COL_START_TIME_SENT, COL_END_TIME,
            COL_END_LOCATION, COL_END_LOCATION_LAT, COL_END_LOCATION_LON, COL_END_TIME_SENT,
            COL_TYPE, COL_NAME, COL_ID_VEHICLE, COL_DEVICE_ROLE, COL_PRIVATE_DISTANCE,
            COL_BUSINESS_DISTANCE, COL_UPDATE_TIME};

    // Create accessor for SQLiteHelper
    public TripDataSource(Context context) {
        // Each data source has its own helper on the same database file.
        dbHelper = new Database(context);
    }

    // Convert trip to values
    private ContentValues getContent(TripDto trip) {
        ContentValues values = new ContentValues();
        values.put(COL_ID_TRIP, trip.idTri);
        // A null start time leaves the column NULL on insert. It is read back as 0 and left unset
        // in the DTO.
        if (trip.startTime != null) {
            // Date in SQLite database is in milliseconds
            values.put(COL_START_TIME, trip.startTime.getTime());
        }
        if (trip.startTimeSent != null) {
            values.put(COL_START_TIME_SENT, trip.startTimeSent);
        }
        values.put(COL_START_LOCATION, trip.startLocation);
        if (trip.startLocationLat != null) {
            values.put(COL_START_LOCATION_LAT, trip.startLocationLat);
        } else {
            // A missing coordinate is stored as 0, which cursorToTrip treats as unset. A null
            // latitude is saved as 0.0 and read back as null.
            values.put(COL_START_LOCATION_LAT, 0);
        }
        if (trip.startLocationLon != null) {
            values.put(COL_START_LOCATION_LON, trip.startLocationLon);
        } else {
            values.put(COL_START_LOCATION_LON, 0);
        }
        if (trip.endTime != null) {
            // Date in SQLite database is in milliseconds
            values.put(COL_END_TIME, trip.endTime.getTime());
        }
        values.put(COL_END_LOCATION, trip.endLocation);
        if (trip.endLocationLat != null) {
            values.put(COL_END_LOCATION_LAT, trip.endLocationLat);
        } else {
            values.put(COL_END_LOCATION_LAT, 0);
        }
        if (trip.endLocationLon != null) {
            values.put(COL_END_LOCATION_LON, trip.endLocationLon);
        } else {
            values.put(COL_END_LOCATION_LON, 0);
        }
        if (trip.endTimeSent != null) {
            values.put(COL_END_TIME_SENT, trip.endTimeSent);
        }
        values.put(COL_TYPE, trip.type);
        values.put(COL_NAME, trip.name);
        // -1 marks a missing vehicle, and cursorToTrip only sets idVeh for stored values above -1.
        values.put(COL_ID_VEHICLE, trip.idVeh != null ? trip.idVeh : -1);
        // A null role is saved as 0, and cursorToTrip always sets it, so it comes back as 0 and
        // not null.
        values.put(COL_DEVICE_ROLE, trip.deviceRole != null ? trip.deviceRole : 0);
        // -1 marks a missing distance. A null privateDistance is saved as -1 and read back as
        // null.
        values.put(COL_PRIVATE_DISTANCE, trip.privateDistance != null ? trip.privateDistance : -1);
        values.put(COL_BUSINESS_DISTANCE, trip.businessDistance != null ? trip.businessDistance : -1);
        // Don't set update time we want to use current timestamp from database
        return values;
    }

    /**
     * Init table in database
     *
     * @param db Database for init
     */
    public static void initTable(SQLiteDatabase db) {
        // Drop old table if exists
        db.execSQL(DROP_TABLE_SQL);

        // Creating new table
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Get all trips from database
     *
     * @return List of trips
     */
    public List<TripDto> getAllTrips() {
        List<TripDto> trips = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME,
                    allColumns, null, null,
                    null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TripDto trip = cursorToTrip(cursor);
                trips.add(trip);
                cursor.moveToNext();
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            // Errors are only logged, so the list holds the rows read before the failure, possibly
            // none.
            Timber.e(e, "Cannot read trips");
        }
        return trips;
    }

    /**
     * Get all trips from database that weren't sent to server
     *
     * @return List of trips
     */
    public List<TripDto> getAllNotSendedTrips() {
        List<TripDto> trips = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // A trip is returned while either sent column is still NULL. getContent only writes
            // these columns once the TripDto field is non-null.
            Cursor cursor = db.query(TABLE_NAME, allColumns, COL_START_TIME_SENT + " IS NULL OR "
                            + COL_END_TIME_SENT + " IS NULL",
                    null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TripDto trip = cursorToTrip(cursor);
                trips.add(trip);
                cursor.moveToNext();
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot read trips");
        }
        return trips;
    }

    /**
     * Get all trips without end time, newest first
     *
     * @return List of trips where end is null
     */
    public List<TripDto> getAllUnfinishedTrips() {
        List<TripDto> trips = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // SQLite sorts NULL below any value, so in descending order trips with no start time
            // come last.
            Cursor cursor = db.query(TABLE_NAME, allColumns, COL_END_TIME + " IS NULL",
                    null, null, null, COL_START_TIME + " DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TripDto trip = cursorToTrip(cursor);
                trips.add(trip);
                cursor.moveToNext();
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot read trips");
        }
        return trips;
    }

    /**
     * Insert new trip into database
     *
     * @param trip New trip to db
     * @return Long inserted trip id
     */
    public Long insertTrip(TripDto trip) {
        long insertId = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert returns -1 on failure, and that -1 is still written to trip.dbId. If an
            // exception is thrown, dbId keeps its previous value.
            insertId = db.insert(TABLE_NAME, null, getContent(trip));
            dbHelper.close();
            // Insert id to the DTO for reference
            trip.dbId = insertId;
        } catch (Exception e) {
            Timber.e(e, "Cannot create trip");
        }
        return insertId;
    }

    /**
     * Update trip in database
     *
     * @param trip Update trip
     * @return int Number of updated rows
     */
    public int updateTrip(TripDto trip) {
        int updateCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // getContent skips start/end times and their sent values when they are null, so those
            // columns keep their stored values. An update cannot clear them back to NULL.
            updateCount = db.update(TABLE_NAME, getContent(trip), COL_ID + "=" +
                    trip.dbId, null);
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot update trip");
        }
        return updateCount;
    }

    /**
     * Delete trip from db
     *
     * @param tripId Database id of the trip to delete
     * @return Number of deleted rows
     */
    public int deleteTrip(Long tripId) {
        int deletecount = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Rows are matched on the local _id (TripDto.dbId), not on idTrip.
            deletecount = db.delete(TABLE_NAME, COL_ID + "=" + tripId, null);
        } catch (Exception e) {
            Timber.e(e, "Can't delete row");
        }
        return deletecount;
    }

    /**
     * Drop and recreate the trip table
     */
    public void eraseTable() {
        // Dropping and recreating the table also discards its AUTOINCREMENT counter, so new _id
        // values start again.
        initTable(dbHelper.getWritableDatabase());
        dbHelper.close();
    }

    /**
     * Finish all opened trips with endTime
     *
     * @param curTime End time of trip
     * @return int Number of updated rows
     */
    public int finishAllTrips(Date curTime) {
        int updateCount = 0;
        try {
            ContentValues values = new ContentValues();
            // Date in SQLite database is in milliseconds
            values.put(COL_END_TIME, curTime.getTime());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Every open trip gets the same end time. After this, getAllUnfinishedTrips finds
            // nothing until a trip without an end is stored again.
            updateCount = db.update(TABLE_NAME, values, COL_END_TIME + " IS NULL", null);
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot update trips");
        }
        return updateCount;
    }

    /**
     * Convert cursor on to trip
     *
     * @param cursor Cursor to convert
     * @return Trip DTO
     */
    private TripDto cursorToTrip(Cursor cursor) {
        // Columns are read by position, so this order must match allColumns. update_time is the
        // last column and is never read.
        TripDto trip = new TripDto();
        int i = 0;
        trip.dbId = cursor.getLong(i++);               // id row database
        // dbId is the local row key, while idTri holds the trip id stored in the idTrip column.
        trip.idTri = cursor.getLong(i++);              // id trip from server
        // Start time, convert it from milliseconds
        Long start = cursor.getLong(i++);
        // A NULL start time reads as 0 here and so stays null in the DTO.
        if (start > 0) {
            trip.startTime = new Date(start);
        }
        trip.startLocation = cursor.getString(i++);    // Start location
        // Zero values are left unset; negative coordinates are real (south and west)
        Double startLat = cursor.getDouble(i++);
        if (startLat != 0) {
            trip.startLocationLat = startLat;
        }
        Double startLon = cursor.getDouble(i++);
        if (startLon != 0) {
            trip.startLocationLon = startLon;
        }
        Long startTimeSent = cursor.getLong(i++);
        if (startTimeSent > 0) {
            trip.startTimeSent = startTimeSent;
        }
        // End time, convert it from milliseconds
        Long end = cursor.getLong(i++);
        if (end > 0) {
            trip.endTime = new Date(end);
        }
        trip.endLocation = cursor.getString(i++);    // End location
        Double endLat = cursor.getDouble(i++);
        if (endLat != 0) {
            trip.endLocationLat = endLat;
        }
        Double endLon = cursor.getDouble(i++);
        if (endLon != 0) {
            trip.endLocationLon = endLon;
        }
        Long endTimeSent = cursor.getLong(i++);
        if (endTimeSent > 0) {
            trip.endTimeSent = endTimeSent;
        }
        trip.type = cursor.getInt(i++);                // Trip type
        trip.name = cursor.getString(i++);             // Trip name
        Long tripIdVeh = cursor.getLong(i++);
        // Only values above the -1 marker are real vehicle ids.
        if (tripIdVeh > -1) {
            trip.idVeh = tripIdVeh;
        }
        // Read without a marker check, so a stored 0 always becomes role 0.
        trip.deviceRole = cursor.getInt(i++);
        Integer privateDistance = cursor.getInt(i++);
        if (privateDistance > -1) {
            trip.privateDistance = privateDistance;
        }
        Integer businessDistance = cursor.getInt(i++);
        if (businessDistance > -1) {
            trip.businessDistance = businessDistance;
        }
        return trip;
    }
}
