/*
 * Stores GPS situation records in a local SQLite table and reads them back as SituationDto
 * objects. Each instance opens the database through its own Database helper, and the read and
 * insert methods open a connection, run one query or insert, then close the helper. Reads go
 * through cursorToSituation, which maps columns by position, so the order of allColumns must match
 * the getters it calls. Read and insert failures are logged and become an empty list, null or -1
 * instead of being thrown. The static initTable is called by Database on create and upgrade, and
 * it drops any existing rows.
 */
package cz.quadelia.mft.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

import cz.quadelia.mft.dto.SituationDto;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for saving GPS situations in the local database
 */
public class SituationDataSource {
    // DB table name
    private static final String TABLE_NAME = "situation";
    // DB columns
    private static final String COL_ID = "_id";
    private static final String COL_ID_ORG = "idOrg";
    private static final String COL_ID_DEVICE = "idDevice";
    private static final String COL_ID_VEHICLE = "idVeh";
    private static final String COL_ID_STATUS = "idStatus";
    private static final String COL_GPS_TIME = "gpsTime";
    private static final String COL_GPS_FIX = "gpsFix";
    private static final String COL_LAT = "lat";
    private static final String COL_LON = "lon";
    private static final String COL_ALT = "alt";
    private static final String COL_SPEED = "speed";
    private static final String COL_BEARING = "bearing";
    private static final String COL_ACCURACY = "accuracy";
    private static final String COL_UPDATE_TIME = "update_time";
    // DB indexes
    private static final String IDX_ID = "id_idx";
    // Create table SQL
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + ", " + COL_ID_ORG + " TEXT"
            + ", " + COL_ID_DEVICE + " INTEGER"
            + ", " + COL_ID_VEHICLE + " INTEGER"
            + ", " + COL_ID_STATUS + " INTEGER"
            + ", " + COL_GPS_TIME + " INTEGER"
            + ", " + COL_GPS_FIX + " INTEGER"
            + ", " + COL_LAT + " REAL"
            + ", " + COL_LON + " REAL"
            + ", " + COL_ALT + " REAL"
            + ", " + COL_SPEED + " REAL"
            + ", " + COL_BEARING + " REAL"
            + ", " + COL_ACCURACY + " REAL"
            + ", " + COL_UPDATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
            + ");";
    /**
     * IF EXISTS lets initTable run on a fresh database where the table has never been created.
     */
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    /**
     * With no WHERE clause every row is removed, but the table and its schema stay. Because of
     * AUTOINCREMENT, new ids keep rising past the deleted ones.
     */
    public static final String DELETE_TABLE_SQL = "DELETE FROM " + TABLE_NAME;

    // Database fields
    private Database dbHelper;
    /**
     * The position of each name sets the cursor index that cursorToSituation reads, from _id at
     * index 0 to accuracy at index 12.
     */
    private String[] allColumns = {COL_ID, COL_ID_ORG, COL_ID_DEVICE, COL_ID_VEHICLE,
            COL_ID_STATUS, COL_GPS_TIME, COL_GPS_FIX, COL_LAT, COL_LON, COL_ALT, COL_SPEED,
            COL_BEARING, COL_ACCURACY, COL_UPDATE_TIME};

    // Create accessor for SQLiteHelper
    public SituationDataSource(Context context) {
        // Each data source has its own helper, so closing it here does not affect another data
        // source's connection.
        dbHelper = new Database(context);
    }

    // Get positions from DB
    public List<SituationDto> getAllSituations() {
        List<SituationDto> situations = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Null selection, grouping and ordering return every row in whatever order SQLite
            // gives.
            Cursor cursor = db.query(TABLE_NAME,
                    allColumns, null, null, null, null, null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SituationDto position = cursorToSituation(cursor);
                situations.add(position);
                cursor.moveToNext();
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            // The rows collected before the exception are still returned.
            Timber.e(e, "Cannot read all situations");
        }
        return situations;
    }

    // Get last situation
    public SituationDto getLast() {
        SituationDto position = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Ordering by _id descending with a limit of "1" gives the most recently inserted row,
            // because AUTOINCREMENT ids only increase.
            Cursor cursor = db.query(TABLE_NAME,
                    allColumns, null, null, null, null, COL_ID + " DESC", "1");
            // On an empty table the cursor has no row, so position stays null. Callers get null
            // when nothing has been saved yet.
            if (cursor.moveToFirst())
                position = cursorToSituation(cursor);
            
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot get last situation");
        }
        return position;
    }

    // Add new situation to database
    public Long saveSituation(SituationDto pos) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so callers see the same value
        // for a failed insert and for an exception.
        long insertId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(COL_ID_ORG, pos.getIdOrg());
            values.put(COL_ID_DEVICE, pos.getIdDevice());
            values.put(COL_ID_VEHICLE, pos.getIdVehicle());
            values.put(COL_ID_STATUS, pos.getIdStatus());
            values.put(COL_GPS_TIME, pos.getGpsTime());
            // The boolean is stored as 1 or 0. On read, only 1 maps back to true.
            values.put(COL_GPS_FIX, pos.getGpsFix() ? 1 : 0);
            values.put(COL_LAT, pos.getLat());
            values.put(COL_LON, pos.getLon());
            values.put(COL_ALT, pos.getAlt());
            values.put(COL_SPEED, pos.getSpeed());
            values.put(COL_BEARING, pos.getBearing());
            values.put(COL_ACCURACY, pos.getAccuracy());
            // update_time is not put, so the column default CURRENT_TIMESTAMP fills it in.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert returns the new row's _id, or -1 if the row was rejected.
            insertId = db.insert(TABLE_NAME, null, values);
            dbHelper.close();
        } catch (Exception e) {
            Timber.e(e, "Cannot crate situation");
        }
        // The long is boxed into a Long here, so the result is never null.
        return insertId;
    }

    // Convert cursor on to situation
    private SituationDto cursorToSituation(Cursor cursor) {
        SituationDto situation = new SituationDto();
        // i moves forward once per read, so each getter takes the next column in allColumns order.
        // The last read uses plain i because no later column is read.
        int i = 0;
        situation.setId(cursor.getLong(i++));                      // _id
        situation.setIdOrg(cursor.getString(i++));                 // idOrg
        situation.setIdDevice(cursor.getInt(i++));                 // idDevice
        situation.setIdVehicle(cursor.getInt(i++));                // idVeh
        situation.setIdStatus(cursor.getInt(i++));                 // idStatus
        situation.setGpsTime(cursor.getLong(i++));                 // gpsTime
        // Any stored value other than 1, including NULL read as 0, gives false.
        situation.setGpsFix((cursor.getInt(i++) == 1));   // gpsFix
        situation.setLat(cursor.getDouble(i++));                   // lat
        situation.setLon(cursor.getDouble(i++));                   // lon
        situation.setAlt(cursor.getDouble(i++));                   // alt
        situation.setSpeed(cursor.getShort(i++));                 // speed
        situation.setBearing(cursor.getShort(i++));               // bearing
        situation.setAccuracy(cursor.getFloat(i));                 // accuracy
        return situation;
    }

    // Init table in database
    public static void initTable(SQLiteDatabase db) {
        // Drop old table if exists
        db.execSQL(DROP_TABLE_SQL);

        // Creating new table
        db.execSQL(CREATE_TABLE_SQL);
    }

    // erase all data in the table
    public void eraseTable() {
        // No try block here, so a failed open or delete is thrown to the caller.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL(DELETE_TABLE_SQL);
    }
}
