/*
 * Stores up to five recently viewed boats in SQLite and exposes them through a content provider.
 * The static methods are the app-facing path: they go through the ContentResolver, which routes to
 * this class's query, insert, update and delete overrides, and those reach the database through
 * the helper built in onCreate. Reads default to newest first by timestamp. Adding a boat either
 * refreshes an existing row's timestamp or inserts a row and then trims the list back to five.
 * Each change notifies its URI so cursors registered in query learn of it.
 */
package com.pelratec.boatwizard.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.RecentlyViewedBoat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The ContentProvider for access to the recently viewed boats data.
 * <p>
 * The structure of this data is based in a single table called "recents" in a
 * SQLite DB named "boatwizard.db" and can contain the following fields:
 * <ul>
 * <li>_id</li>
 * <li>timestamp</li>
 * <li>identifier</li>
 * <li>title</li>
 * <li>location</li>
 * <li>price</li>
 * <li>currency</li>
 * <li>thumbnail</li>
 * </ul>
 * </p>
 *
 */
public class RecentsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pelratec.boatwizard.providers.recents";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RecentColumns.TABLE_NAME);
    /**
     * The cap is applied both when reading the list and when trimming after an insert.
     */
    public static final int MAXIMUM_RECENTS = 5;

    private static final int RECENTS = 1;
    private static final int RECENT = 2;

    private static final UriMatcher uriMatcher;
    private static final Map<String, String> projectionMap;

    static {
        // The table path maps to RECENTS and the table path followed by a numeric segment ("#")
        // maps to RECENT; anything else gives NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, RecentColumns.TABLE_NAME, RECENTS);
        uriMatcher.addURI(AUTHORITY, RecentColumns.TABLE_NAME + "/#", RECENT);

        // Maps each exposed column to itself, so the query builder accepts only these column
        // names.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(RecentColumns._ID, RecentColumns._ID);
        projectionMap.put(RecentColumns.CURRENCY, RecentColumns.CURRENCY);
        projectionMap.put(RecentColumns.TIMESTAMP, RecentColumns.TIMESTAMP);
        projectionMap.put(RecentColumns.TITLE, RecentColumns.TITLE);
        projectionMap.put(RecentColumns.PRICE, RecentColumns.PRICE);
        projectionMap.put(RecentColumns.THUMBNAIL, RecentColumns.THUMBNAIL);
        projectionMap.put(RecentColumns.LOCATION, RecentColumns.LOCATION);
        projectionMap.put(RecentColumns.IDENTIFIER, RecentColumns.IDENTIFIER);
    }

    /**
     * Retrieve the recently viewed boats data into a handy RecentlyViewedBoat object
     *
     * @param context the context for content provider interaction
     * @return an array of RecentlyViewedBoat objects
     */
    public static RecentlyViewedBoat[] getRecentlyViewedBoats(Context context) {
        ArrayList<RecentlyViewedBoat> boats = new ArrayList<RecentlyViewedBoat>();
        final String[] PROJECTION = {RecentColumns._ID, RecentColumns.IDENTIFIER, RecentColumns.TITLE, RecentColumns.THUMBNAIL, RecentColumns.PRICE, RecentColumns.CURRENCY, RecentColumns.LOCATION};

        // Column indexes read below follow PROJECTION order: 1 identifier, 2 title, 3 thumbnail, 4
        // price, 5 currency, 6 location.
        Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, RecentColumns.SORT_DEFAULT);
        int count = 0;
        // moveToNext runs before the count test, and the post-increment lets counts 0 through 4
        // pass, so at most five rows are read even if more are stored.
        while(c.moveToNext() && count++ < RecentsContentProvider.MAXIMUM_RECENTS) {
            RecentlyViewedBoat boat = new RecentlyViewedBoat();

            boat.identifier = c.getString(1);
            boat.title = c.getString(2);
            boat.thumbnailUrl = c.getString(3);
            
            try {
                // The price is read as text and parsed; text that does not parse becomes 0.
                boat.convertedPrice = Double.parseDouble(c.getString(4));
            } catch (NumberFormatException e) {
                boat.convertedPrice = 0.00D;
            }
            boat.convertedCurrency = c.getString(5);
            boat.location = c.getString(6);

            boats.add(boat);
        }
        c.close();

        // An empty table yields an empty array.
        return boats.toArray(new RecentlyViewedBoat[]{});
    }

    /**
     * Add a recently viewed boat with the given parameters
     * @param context the context for content provider interaction
     * @param boat a standard domain.Boat object to be added to the recently viewed list
     */
    public static void addRecentlyViewedBoat(Context context, Boat boat) {
        final String[] PROJECTION = {RecentColumns._ID, RecentColumns.IDENTIFIER};

        // Does nothing without a context, a boat or a non-empty identifier, since the identifier
        // is the key for finding an existing row.
        if(context != null && boat != null && !TextUtils.isEmpty(boat.identifier)) {
            // Check to see if that boat is already in there, and if so, update it!
            Cursor c = context
                    .getContentResolver()
                    .query(
                            CONTENT_URI,
                            PROJECTION,
                            String.format(" %s = ? ", RecentColumns.IDENTIFIER),
                            new String[]{boat.identifier},
                            RecentColumns.SORT_DEFAULT);
            // For a boat already stored, only the timestamp changes, which moves it to the front
            // under the default order; title, price and the other stored values keep their earlier
            // contents.
            if(c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(RecentColumns.TIMESTAMP, System.currentTimeMillis());
                // The update override matches rows by the IDENTIFIER selection rather than by the
                // id in the URI, so every row with this identifier gets the new timestamp.
                context.getContentResolver().update(
                        ContentUris.withAppendedId(CONTENT_URI, c.getLong(0)),
                        values,
                        RecentColumns.IDENTIFIER + "=?",
                        new String[]{boat.identifier});
                c.close();
            } else {
                c.close();
                ContentValues values = new ContentValues();
                values.put(RecentColumns.TIMESTAMP, System.currentTimeMillis());
                values.put(RecentColumns.PRICE, boat.convertedPrice);
                values.put(RecentColumns.CURRENCY, boat.convertedCurrency);
                values.put(RecentColumns.LOCATION, boat.location);
                // A null thumbnail is stored as an empty string because the column is NOT NULL.
                values.put(RecentColumns.THUMBNAIL, boat.thumbnailUrl == null ? "" : boat.thumbnailUrl);
                values.put(RecentColumns.TITLE, boat.getDisplayName());
                values.put(RecentColumns.IDENTIFIER, boat.identifier);

                // The provider's insert fills any absent column with a default before writing.
                context.getContentResolver().insert(CONTENT_URI, values);

                // If there is anything after the fifth line, get rid of it!
                c = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, RecentColumns.SORT_DEFAULT);
                // From before the first row, move(5) lands on the fifth newest row and returns
                // false when fewer than five exist; each later row is then deleted by its id.
                // Example: with six rows after the insert, only the oldest row is deleted.
                if(c.move(RecentsContentProvider.MAXIMUM_RECENTS)) {
                    while(c.moveToNext()) {
                        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, c.getLong(0)), null, null);
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Clear all of the recently viewed boats.
     *
     * @param context the context of the calling Activity
     */
    public static void clearRecentlyViewedBoats(Context context) {
        if(context != null) {
            // Passing no selection removes every row.
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }

    /**
     * Created in onCreate; all database access in the overrides goes through it.
     */
    private BoatWizardSQLiteHelper helper;

    public RecentsContentProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        helper = new BoatWizardSQLiteHelper(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = null;

        // An unmatched URI leaves mimeType null.
        switch(uriMatcher.match(uri)) {
            case RECENTS:
                mimeType = String.format("vnd.android.cursor.dir/vnd.%s.%s", AUTHORITY, RecentColumns.TABLE_NAME);
                break;
            case RECENT:
                mimeType = String.format("vnd.android.cursor.item/vnd.%s.%s", AUTHORITY, RecentColumns.TABLE_NAME);
                break;
        }

        return mimeType;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = helper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case RECENTS:
                rowsDeleted = db.delete(RecentColumns.TABLE_NAME, selection, selectionArgs);
                break;
            case RECENT:
                // For RECENT with no selection, the row is chosen by the id in the last path
                // segment; when a selection is given, the id in the URI is not used.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(RecentColumns.TABLE_NAME, String.format("%s=?", RecentColumns._ID), new String[] { uri.getLastPathSegment() });
                } else {
                    rowsDeleted = db.delete(RecentColumns.TABLE_NAME, selection, selectionArgs);
                }
        }
        // The notification is sent whatever the URI matched, including when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts, and the values must be non-null and non-empty.
        if(uri == null || uriMatcher.match(uri) != RECENTS || (values == null || values.size() == 0)) {
            throw new IllegalArgumentException("Null/empty URI or values used for insert!");
        }

        // Make sure that we have at least RecentColumns.IDENTIFIER, and if we don't have a timestamp or price/currency, we put one in
        if(!values.containsKey(RecentColumns.IDENTIFIER)) {
            throw new IllegalArgumentException("We need an IMT Identifier for the boat you are trying to add to the recently viewed list!");
        }
        // Defaults fill every NOT NULL column except IDENTIFIER, which the caller must supply, so
        // a missing value never fails the insert.
        if(!values.containsKey(RecentColumns.TIMESTAMP)) {
            values.put(RecentColumns.TIMESTAMP, System.currentTimeMillis());
        }
        if(!values.containsKey(RecentColumns.CURRENCY)) {
            values.put(RecentColumns.CURRENCY, "USD");
        }
        if(!values.containsKey(RecentColumns.PRICE)) {
            values.put(RecentColumns.PRICE, "0.00");
        }
        for (String field : new String[]{RecentColumns.LOCATION, RecentColumns.THUMBNAIL, RecentColumns.TITLE}) {
            if (!values.containsKey(field)) {
                values.put(field, "");
            }
        }

        // SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException.
        long rowId = helper.getWritableDatabase().insert(RecentColumns.TABLE_NAME, null, values);
        if (rowId == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // The returned URI carries the new row id and is the one notified.
        Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String sortByClause = RecentColumns.SORT_DEFAULT;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch(uriMatcher.match(uri)) {
            case RECENTS:
            case RECENT:
                // The caller's sort order is used only when it is non-empty; otherwise rows come
                // newest first.
                if(!TextUtils.isEmpty(sortOrder)) {
                    sortByClause = sortOrder;
                }

                queryBuilder.setTables(RecentColumns.TABLE_NAME);
                queryBuilder.setProjectionMap(projectionMap);
                // Both URI forms query the whole table with the caller's selection; the id in a
                // RECENT URI is not added to the WHERE clause.
                c = queryBuilder.query(helper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortByClause);

                // Registers the cursor against this URI so the notifyChange calls in insert,
                // update and delete signal it to reload.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                // An unmatched URI is rejected here, unlike delete and update, which return 0.
                throw new IllegalArgumentException(String.format("%s is not a known URI!", uri));
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedRecords = 0;
        SQLiteDatabase db = helper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case RECENTS:
            case RECENT:
                // Both URI forms update by the selection only; an unmatched URI leaves the count
                // at 0.
                updatedRecords = db.update(RecentColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
        }

        // Notifies even when nothing matched or changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return updatedRecords;
    }

}
