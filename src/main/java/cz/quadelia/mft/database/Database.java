package cz.quadelia.mft.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

/**
 * This class is responsible for creating the database and handling db upgrades
 */
public class Database extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "mft.db3";

    public Database(Context context) {
        // Bumping DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, and
        // that drops and recreates both tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Drop and create all tables
    public void createDatabase(SQLiteDatabase db) {
        // Create situation table
        SituationDataSource.initTable(db);
        // Create trip table
        TripDataSource.initTable(db);
    }

    // Creating new DB
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    // Upgrading DB
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change empties both tables, because no rows are carried over between
        // schema versions.
        Timber.i("Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // Recreate all tables
        createDatabase(db);
    }
}
