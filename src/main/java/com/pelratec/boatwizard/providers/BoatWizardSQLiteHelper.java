/*
 * Opens the recents SQLite database at version 1 and creates its single table the first time the
 * database is opened, with columns named by RecentColumns. The content provider holds one instance
 * and gets its writable database from it.
 */
package com.pelratec.boatwizard.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the recents Content Provider
 *
 */
public class BoatWizardSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "boatwizard.db";
    private static final int DB_VERSION = 1;

    public BoatWizardSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Positional placeholders fill in the table name and then the columns in order; every
        // column but _id is NOT NULL, which is why the provider's insert supplies defaults for
        // missing values.
        String recentsTableCreate = String.format("CREATE table %1$s (%2$s INTEGER primary key, %3$s INTEGER not null, %4$s TEXT not null, %5$s TEXT not null, %6$s TEXT not null, %7$s TEXT not null, %8$s TEXT not null, %9$s REAL not null)",
                RecentColumns.TABLE_NAME,
                RecentColumns._ID,
                RecentColumns.TIMESTAMP,
                RecentColumns.IDENTIFIER,
                RecentColumns.TITLE,
                RecentColumns.LOCATION,
                RecentColumns.THUMBNAIL,
                RecentColumns.CURRENCY,
                RecentColumns.PRICE);

        db.execSQL(recentsTableCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same CREATE statement used for a fresh database.
        onCreate(db);
    }
}
